package in.lantevio.www.smartlearningin;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Starts, resumes or restarts a chapter test inside one transaction. Returns the
     * ChapterTestStatusID as a string, or "0" when nothing was started or the work failed.
     * Question IDs are gathered as one "#"-joined string and then split into an array.
     */
    public String startChapterTest(int intChapterID, int intStudentID, int intChapterTestStatusID) {
        String strChapterTestStatusID = "0";
        String strChapterQuestionIDs = "";
        String[] strArrQuestionIDs = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            String selectQuery = "";
            Cursor cursor = null;

            // An ID of 0 means start a fresh attempt. Any other ID means resume or restart that
            // attempt, but only if it belongs to this chapter and student.
            if (intChapterTestStatusID == 0) {
                selectQuery = "SELECT ChapterTestStatusID, TestStatus FROM chapter_test_status WHERE (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + ");";
                cursor = db.rawQuery(selectQuery, null);
                int intCheckChapterTestStatusID = 0;
                if (cursor.moveToFirst()) {
                    do {
                        intCheckChapterTestStatusID = Integer.parseInt(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                // A new attempt is created only when no row exists for this chapter and student.
                // If one exists, the method returns "0" and changes nothing, even when that row is
                // finished.
                if (cursor.getCount() == 0) {
                    selectQuery = "SELECT ChapterQuestionID FROM test_questions WHERE (ChapterID = " + intChapterID + ") ORDER BY RANDOM()";
                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            // This comparison checks identity, not content. It is true only while
                            // the variable still holds the literal it started with, which marks
                            // the first row.
                            if (strChapterQuestionIDs == "") {
                                strChapterQuestionIDs = cursor.getString(0);
                            } else {
                                strChapterQuestionIDs = strChapterQuestionIDs + "#" + cursor.getString(0);
                            }
                        } while (cursor.moveToNext());
                    }

                    if (!strChapterQuestionIDs.equals("")) {
                        strArrQuestionIDs = strChapterQuestionIDs.split("#");
                    }

                    //New Chapter Test Start
                    db.execSQL("INSERT INTO chapter_test_status (ChapterID, StudentID, StartingDateandTime, EndingDateandTime, TimeLeft, LastPausedDateandTime, TestStatus, NumberofPauses, Uploaded) VALUES (" + intChapterID + ", " + intStudentID + ", datetime('now', 'localtime'), '', '" + (strArrQuestionIDs.length * 60) + "', '', 1,0,0)");
                    int intCurrentChapterTestStatusID = 0;
                    // The new row's ID is read back by taking the latest StartingDateandTime for
                    // this chapter and student. The count check at line 32 means this pair had no
                    // earlier row, so the newest one is the row just inserted.
                    selectQuery = "SELECT ChapterTestStatusID FROM chapter_test_status WHERE (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + ") ORDER BY StartingDateandTime DESC LIMIT 1;";
                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            intCurrentChapterTestStatusID = Integer.parseInt(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }

                    if (intCurrentChapterTestStatusID > 0) {
                        int intCounter = 0;
                        for (String strChapterQuestionID : strArrQuestionIDs) {
                            intCounter++;
                            // QuestionNumber follows the random order from line 33, starting at 1,
                            // so each attempt shows the chapter's questions in its own shuffled
                            // order.
                            db.execSQL("INSERT INTO chapter_test_status_questions (ChapterTestStatusID, ChapterQuestionID, StudentAnswerID, QuestionNumber, IsQuestionForReview) VALUES (" + intCurrentChapterTestStatusID + ", " + strChapterQuestionID + ", 0, " + intCounter + ", 0)");
                        }
                    }

                    int intCheckQuestionCount = 0;
                    selectQuery = "SELECT ChapterQuestionID FROM chapter_test_status_questions WHERE (ChapterTestStatusID = " + intCurrentChapterTestStatusID + ");";
                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            intCheckQuestionCount++;
                        } while (cursor.moveToNext());
                    }

                    // The new attempt's ID is returned only when every shuffled question got its
                    // own row. For example, 12 IDs read but only 11 rows found gives "0", though
                    // the rows already written stay in the transaction.
                    if (intCheckQuestionCount == strArrQuestionIDs.length) {
                        strChapterTestStatusID = String.valueOf(intCurrentChapterTestStatusID);
                    } else {
                        strChapterTestStatusID = "0";
                    }
                }
            } else {
                // The ID, chapter and student must all match. If not, no row is read, the status
                // stays 0, no branch below runs, and the method returns "0".
                selectQuery = "SELECT ChapterTestStatusID, TestStatus, NumberofPauses  FROM chapter_test_status  WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") AND (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + "); ";
                cursor = db.rawQuery(selectQuery, null);
                int intCheckChapterTestStatusID = 0;
                int intCheckTestStatusID = 0;
                int intCheckNumberofPauses = 0;
                if (cursor.moveToFirst()) {
                    do {
                        intCheckChapterTestStatusID = Integer.parseInt(cursor.getString(0));
                        intCheckTestStatusID = Integer.parseInt(cursor.getString(1));
                        intCheckNumberofPauses = Integer.parseInt(cursor.getString(2));
                    } while (cursor.moveToNext());
                }

                // Status 1 or 2 resumes the attempt. Its status is set back to 1, and answers,
                // timer and pause count are left as they are.
                if (intCheckTestStatusID == 1 || intCheckTestStatusID == 2) {
                    if (intCheckChapterTestStatusID > 0) {
                        db.execSQL(" UPDATE chapter_test_status  SET TestStatus = 1  WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") AND (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + "); ");
                        strChapterTestStatusID = String.valueOf(intCheckChapterTestStatusID);
                    } else {
                        strChapterTestStatusID = "0";
                    } // ENDS : if(intCheckChapterTestStatusID > 0){
                } else if (intCheckTestStatusID == 3) {
                    if (intCheckChapterTestStatusID > 0) {
                        selectQuery = "SELECT ChapterQuestionID FROM test_questions WHERE (ChapterID = " + intChapterID + ") ORDER BY RANDOM()";
                        cursor = db.rawQuery(selectQuery, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (strChapterQuestionIDs == "") {
                                    strChapterQuestionIDs = cursor.getString(0);
                                } else {
                                    strChapterQuestionIDs = strChapterQuestionIDs + "#" + cursor.getString(0);
                                }
                            } while (cursor.moveToNext());
                        }

                        if (!strChapterQuestionIDs.equals("")) {
                            strArrQuestionIDs = strChapterQuestionIDs.split("#");
                        }

                        db.execSQL(" UPDATE chapter_test_status " +
                                " SET TestStatus = 1, " +
                                " NumberofPauses = 0, " +
                                " StartingDateandTime = datetime('now', 'localtime'), " +
                                " EndingDateandTime = '', " +
                                " TimeLeft = '" + (strArrQuestionIDs.length * 60) + "', " +
                                " LastPausedDateandTime = '' " +
                                " WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") AND (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + "); ");
                        db.execSQL(" UPDATE chapter_test_status_questions " +
                                " SET StudentAnswerID = 0, " +
                                " IsQuestionForReview = 0 " +
                                " WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") ; ");
                        strChapterTestStatusID = String.valueOf(intCheckChapterTestStatusID);
                    } else {
                        strChapterTestStatusID = "0";
                    } // ENDS : if(intCheckChapterTestStatusID > 0){
                }

            } // ENDS : if(intChapterTestStatusID == 0){
            // Reached only when every step above ran without throwing. From here on, the new or
            // reset attempt and its question rows are committed together.
            db.setTransactionSuccessful();
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        } finally {
            // Any exception thrown before setTransactionSuccessful skips that call, so ending the
            // transaction here rolls back every insert and update made in this call, and the
            // method returns "0".
            db.endTransaction();
        }
        return strChapterTestStatusID;
    }

    /**
     * Type 1 returns every folder name, comma-joined. Type 2 returns one at random. Any other type
     * runs an empty query, which fails inside the try block, so the method returns "".
     */
    public String getRandomFolderNames(int intTestType) {
        String strFolderNames = "";
        try {
            String selectQuery = "";
            if (intTestType == 1) {
                selectQuery = "SELECT FolderName FROM more_random_folders; ";
            } else if (intTestType == 2) {
                selectQuery = "SELECT FolderName FROM more_random_folders ORDER BY RANDOM() LIMIT 1; ";
            }

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    if (strFolderNames == "") {
                        strFolderNames = cursor.getString(0);
                    } else {
                        strFolderNames = strFolderNames + "," + cursor.getString(0);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        }
        return strFolderNames;
    }

    /**
     * Type 0 writes to the chapter test table and type 1 to the quarterly test table. Any other
     * type returns without touching the database. Errors are only logged.
     */
    public void updateTimeLeft(int intTestStatusID, int intSeconds, int intTestType) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "";
            if (intTestType == 0) {
                updateQuery = "UPDATE chapter_test_status  SET TimeLeft = " + intSeconds + " WHERE (ChapterTestStatusID = " + intTestStatusID + "); ";
            } else if (intTestType == 1) {
                updateQuery = "UPDATE quaterly_test_status  SET TimeLeft = " + intSeconds + " WHERE (QuaterlyTestStatusID = " + intTestStatusID + "); ";
            } else {
                return;
            }

            db.execSQL(updateQuery);
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        }
    }

    /**
     * Returns each row's columns flattened into one "#"-joined string, with no row separator. A
     * reader must know the column count for the type: 11 for type 4, 10 for type 15, 7 for type 1,
     * and 6 for all others. An unlisted type runs an empty query and returns "".
     */
    public String getMaterialList(int intMaterialType, int intChapterID, int intSubjectID) {
        String strIDs = "";
        String strSubjectIDs = "";
        try {
            String selectQuery = "";
            if (intMaterialType == 1) {
                // animations of type 1, with the chapter's subject
                selectQuery = "SELECT A.AnimationID, A.AnimationType, A.AnimationNumber, A.AnimationName, A.AnimationRandomName, A.AnimationRandomPassword, B.SubjectID  FROM animation_master AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') AND (A.AnimationType = 1) ORDER BY A.AnimationNumber;";
            } else if (intMaterialType == 6) {
                // animations of type 2
                selectQuery = "SELECT A.AnimationID, A.AnimationType, A.AnimationNumber, A.AnimationName, A.AnimationRandomName, A.AnimationRandomPassword  FROM animation_master AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') AND (A.AnimationType = 2) ORDER BY A.AnimationNumber;";
            } else if (intMaterialType == 2) {
                // activities of the subject
                selectQuery = "SELECT A.ActivityID, 0 AS Type, A.ActivityNumber, A.ActivityName, A.ActivityRandomName, A.ActivityRandomPassword  FROM math_acitivity_master AS A  INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  WHERE (B.SubjectID = " + intSubjectID + ") ORDER BY A.ActivityNumber;";
            } else if (intMaterialType == 9) {
                // worksheets
                selectQuery = "SELECT A.WorkSheetID, A.WorkSheetType, A.WorkSheetNumber, A.WorkSheetName, A.RandomName, A.RandomPassword  FROM worksheet_master AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') ORDER BY A.WorkSheetNumber;";
            } else if (intMaterialType == 4) {
                // sums with their exercises
                selectQuery = "SELECT A.SumID, A.ExerciseID, A.SumNumber, A.SumName, A.SumRandomName, A.SumRandomPassword, A.IsHavingConstSteps, B.ExerciseNumber, B.ExerciseName, A.ConstRandomName, A.ConstRandomPassword  FROM math_sum_master AS A  INNER JOIN math_exercise_master AS B ON B.ExerciseID = A.ExerciseID INNER JOIN chapter_master AS C ON C.ChapterID = B.ChapterID  WHERE (C.ChapterID = '" + intChapterID + "')  ORDER BY B.ExerciseNumber, A.SumNumber;";
            } else if (intMaterialType == 5) {
                // practice sums
                selectQuery = "SELECT A.PracticeSumID, 0 AS Type, A.PracticeSumNumber, '' AS PSName, A.PracticeSumRandomName, A.PracticeSumRandomPassword  FROM math_practice_sums_master AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') ORDER BY A.PracticeSumNumber;";
            } else if (intMaterialType == 3) {
                // animations of type 3
                selectQuery = "SELECT A.AnimationID, A.AnimationType, A.AnimationNumber, A.AnimationName, A.AnimationRandomName, A.AnimationRandomPassword  FROM animation_master AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') AND (A.AnimationType = 3) ORDER BY A.AnimationNumber;";
            } else if (intMaterialType == 11) {
                // skills
                selectQuery = "SELECT SkillID, FileType, SkillsNumber, SkillName, SkillRandomName, SkillPassword  FROM skills_master  ORDER BY SkillsNumber;";
            } else if (intMaterialType == 7 || intMaterialType == 8) {
                // NCERT and extra solutions
                selectQuery = "SELECT A.SolutionID, A.SolutionType, A.SolutionNumber, A.SolutionName, A.NCERTRandomName, A.NCERTRandomPassword  FROM ncert_extra_solutions AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  WHERE (B.ChapterID = '" + intChapterID + "') ORDER BY A.SolutionNumber;";
            } else if (intMaterialType == 15) {
                // live videos of the subject
                selectQuery = "SELECT A.LiveVideoID, A.LiveVideoType, A.LiveVideoNumber, A.LiveVideoName, A.LiveVideoRandomName, A.LiveVideoRandomPassword, B.SubjectID, B.ChapterID, B.ChapterNumber, B.ChapterName  FROM live_video_master_new_2 AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  INNER JOIN subject_master AS C ON C.SubjectID = B.SubjectID  WHERE (B.SubjectID = '" + intSubjectID + "') AND (C.StandardID IN (101,102))  GROUP BY A.LiveVideoID  ORDER BY B.ChapterNumber, A.LiveVideoNumber; ";
            }

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                String strSubSums = "";
                do {
                    // For type 4, an exercise name is added to the second list each time it
                    // differs from the previous row's name. Because rows are ordered by exercise
                    // number, each exercise is normally listed once.
                    if (intMaterialType == 4) {
                        // collect each exercise name once
                        if (!strSubSums.equals(cursor.getString(8))) {
                            strSubSums = cursor.getString(8);
                            if (strSubjectIDs.equals("")) {
                                strSubjectIDs = cursor.getString(8);
                            } else {
                                strSubjectIDs = strSubjectIDs + "#" + cursor.getString(8);
                            }
                        }

                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9) + "#" + cursor.getString(10);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9) + "#" + cursor.getString(10);
                        }
                    } else if (intMaterialType == 15) {
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9);
                        }
                    } else if (intMaterialType == 1) {
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6);
                        }
                    } else {
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The row list and the exercise list are joined with "@". Callers split on "@" first
            // and then on "#".
            if (!strSubjectIDs.equals("")) {
                strIDs = strIDs + "@" + strSubjectIDs;
            }

            // For live videos, a second "@" part lists each chapter's number and name once,
            // grouped by chapter. This part is added after the main list.
            if (intMaterialType == 15) {
                selectQuery = "SELECT B.ChapterNumber, B.ChapterName  FROM live_video_master_new_2 AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  INNER JOIN subject_master AS C ON C.SubjectID = B.SubjectID  WHERE (B.SubjectID = '" + intSubjectID + "') AND (C.StandardID IN (101,102))  GROUP BY B.ChapterID  ORDER BY B.ChapterNumber, A.LiveVideoNumber; ";

                db = this.getWritableDatabase();
                cursor = db.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {
                    // The earlier list is cleared only when chapters are found. Since
                    // strSubjectIDs is only filled for type 4, it is empty here anyway.
                    strSubjectIDs = "";
                    do {
                        if (strSubjectIDs.equals("")) {
                            strSubjectIDs = cursor.getString(0) + "#" + cursor.getString(1);
                        } else {
                            strSubjectIDs = strSubjectIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1);
                        }
                    } while (cursor.moveToNext());
                }
                if (!strSubjectIDs.equals("")) {
                    strIDs = strIDs + "@" + strSubjectIDs;
                }
            }
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        }

        return strIDs;
    }
	
}
