package in.lantevio.www.smartlearningin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// Manages the local SQLite database.
// These methods query and update subjects, chapters, test status,
// app version, last access time and random folders.
public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Builds a flat comma-separated list of subjects for one standard, four fields per subject:
     * ID, name, folder name and type. Callers have to split it in groups of four, so no field may
     * contain a comma. On any exception it logs and returns whatever it had built so far, which
     * may be "".
     */
    public String getSubjectsForStandard(int standardID) {
        String subjectsData = "";
        String mathWorksheetRandomFolderName = "";
        String scienceWorksheetRandomFolderName = "";
        String EVSWorksheetRandomFolderName = "";
        String query = "";
        int mathWorksheetId = 0;
        int scienceWorksheetId = 0;
        int EVSWorksheetId = 0;
        String grammarSubjects = "";
        String type1MathName = "";
        String type1MathRandomFolderName = "";
        int type1MathId = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if(standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                grammarSubjects = "OR ((StandardID = 1) AND (SubjectName IN ('English Reading and Writing Section', 'Grammar Section', 'Hindi Grammar Section', 'Hindi Reading and Writing Section', 'Vedic Mathematics')))";
            } else if(standardID == 204) {
                grammarSubjects = "OR ((StandardID = 1) AND (SubjectName IN ('Hindi Grammar Section', 'Hindi Reading and Writing Section')))";
            }
            query = "";
            // Subjects from the requested standard come first in a fixed order, since the CASE
            // maps each listed name to a rank from 0 to 14. A name missing from the CASE gets
            // NULL, and SQLite sorts NULL before every rank, so such a subject lands ahead of
            // Math. The grammarSubjects clause can add standard 1 rows to the result.
            query = query + "SELECT SubjectID, SubjectName, SubjectRandomName, SubjectType  FROM subject_master WHERE (StandardID = " + standardID + ") " + grammarSubjects + " ORDER BY  CASE SubjectName  WHEN 'Math' THEN 0  WHEN 'Science' THEN 1  WHEN 'Environmental Studies' THEN 2  WHEN 'History' THEN 3  WHEN 'Geography' THEN 4  WHEN 'Civics' THEN 5  WHEN 'Economics' THEN 6  WHEN 'English Reading and Writing Section' THEN 7  WHEN 'Grammar Section' THEN 8  WHEN 'English Poems' THEN 9  WHEN 'Hindi Grammar Section' THEN 10  WHEN 'Hindi Reading and Writing Section' THEN 11  WHEN 'Math Olympiad' THEN 12  WHEN 'Vedic Mathematics' THEN 13  WHEN 'Sanskrit Grammar' THEN 14  END; ";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(1).equals("Math") && cursor.getString(3).equals("3")){
                        mathWorksheetId = Integer.parseInt(cursor.getString(0));
                        mathWorksheetRandomFolderName = cursor.getString(2);
                    };
                    if(cursor.getString(1).equals("Math") && cursor.getString(3).equals("3")){
                    };

                    if(cursor.getString(1).equals("Science") && cursor.getString(3).equals("3")){
                        scienceWorksheetId = Integer.parseInt(cursor.getString(0));
                        scienceWorksheetRandomFolderName = cursor.getString(2);
                    };
                    if(cursor.getString(1).equals("Environmental Studies") && cursor.getString(3).equals("3")){
                        EVSWorksheetId = Integer.parseInt(cursor.getString(0));
                        EVSWorksheetRandomFolderName = cursor.getString(2);
                    };

                    if(cursor.getString(3).equals("1") && cursor.getString(1).equals("Math")) {
                        type1MathId = Integer.parseInt(cursor.getString(0));
                        type1MathName = cursor.getString(1);
                        type1MathRandomFolderName = cursor.getString(2);
                    }

                    // Only type 3 subjects, and type 1 rows named Math Olympiad, go into the main
                    // list. Other type 1 Math rows are held back and added at the front later.
                    if(cursor.getString(3).equals("3") || (cursor.getString(3).equals("1") && cursor.getString(1).equals("Math Olympiad"))) {
                        // The == comparison works here because subjectsData still refers to the ""
                        // literal until the first append.
                        if(subjectsData=="") {
                            subjectsData = cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3);
                        }else{
                            subjectsData = subjectsData + "," + cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3);
                        }
                    }

                } while (cursor.moveToNext());

                // The worksheet entries reuse the real subject ID and folder under a new display
                // name. Each is added only when a matching type 3 row was found, which the > 0
                // check shows.
                if (standardID == 202 || standardID == 203|| standardID == 204|| standardID == 205|| standardID == 206|| standardID == 207|| standardID == 208) {
                    if(mathWorksheetId > 0) {
                        subjectsData = subjectsData + "," + mathWorksheetId + ",Math Worksheets," + mathWorksheetRandomFolderName + ",3";
                    }
                    if(scienceWorksheetId > 0) {
                        subjectsData = subjectsData + "," + scienceWorksheetId + ",Science Worksheets," + scienceWorksheetRandomFolderName + ",3";
                    }
                    if(EVSWorksheetId > 0) {
                        subjectsData = subjectsData + "," + EVSWorksheetId + ",EVS Worksheets," + EVSWorksheetRandomFolderName + ",3";
                    }

                }

                // Each entry is prepended, so the last one added comes first. For standard 2 with
                // a type 1 Math subject the final order is: that Math entry, AIOTS, Ask Questions,
                // Question Bank, Sample & Practice Papers, then the queried subjects. This assumes
                // the 101/102 query below finds nothing.
                if (standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                    subjectsData = "1004,Sample & Practice Papers,AToZ1To9SToR,3" + "," + subjectsData;
                    subjectsData = "1003,Question Bank,AToZ1To9QToP,3" + "," + subjectsData;
                }
                // When the main query returned subjects but none matched the filter, subjectsData
                // is still "" here. The prepend then leaves a trailing comma, and a split will not
                // produce an empty fifth field.
                subjectsData = "1002,Ask Questions,AToZ1To9YToZ,3" + "," + subjectsData;
                if (standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                    subjectsData = "1001,AIOTS,AToZ1To9PToQ,1" + "," + subjectsData;
                }
                if (type1MathId > 0) {
                    subjectsData = type1MathId + "," + type1MathName + "," + type1MathRandomFolderName + ",1" + "," + subjectsData;
                }
            }
            query = "";
            // The 101/102 query runs even when the first query returned no rows. StandardID 101 is
            // chosen before 102 because of ORDER BY and LIMIT 1.
            query = query + "SELECT SubjectID, SubjectName, SubjectRandomName  FROM subject_master WHERE StandardID IN (101,102) AND (SubjectName = 'Math') ORDER BY StandardID LIMIT 1; ";
            cursor = db.rawQuery(query, null);
            int subjectID = 0;
            String subjectName = "";
            String subjectRandomName = "";
            if (cursor.moveToFirst()) {
                do {
                    subjectID = Integer.parseInt(cursor.getString(0));
                    subjectName = cursor.getString(1);
                    subjectRandomName = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            // This entry is given type 2 and is added last, so it ends up first in the list. When
            // the first query found no rows, subjectsData is "" and the result ends with a
            // trailing comma.
            if ((standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) && subjectID > 0) {
                subjectsData = subjectID + "," + subjectName + "," + subjectRandomName + ",2" + "," + subjectsData;
            }
        } catch (Exception e){
            // e.getMessage() can be null, and Log.i throws on a null message, which would escape
            // from this catch block.
            Log.i("DB Exception", e.getMessage());
        }
        return subjectsData;
    }

    /**
     * mode 1 reads the Enable value for the standard, and when several rows match the last one
     * wins. Any other mode writes enable and returns "". A missing row gives "" on read and
     * changes nothing on update.
     */
    public String askQuestionFacility(int mode, int standardID, int enable) {
        String askQuestionData = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (mode == 1) { // to get
                String query = "";
                query = query + "SELECT Enable   FROM ask_question_facility  WHERE StandardID = " + standardID + "; ";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        askQuestionData = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            } else {
                    try {
                        db.execSQL("UPDATE ask_question_facility  SET Enable = " + enable + " WHERE StandardID = " + standardID + "; ");
                    } catch (Exception e) {
                        Log.i("Error Exception", e.getMessage());
                    }
                }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return askQuestionData;
    }

    /**
     * Returns the stored time first and only then overwrites it, so the caller gets the previous
     * access time. An empty argument makes this a read only.
     */
    public String lastAccessDateTime(String localDateAndTime) {
        String queryLastAccessDateTime = "";
        try {
                SQLiteDatabase db = this.getWritableDatabase();
                String query = "";
                query = query + "SELECT LocalDateAndTime FROM last_access_date_time; ";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        queryLastAccessDateTime = cursor.getString(0);
                    } while (cursor.moveToNext());
                }

                if(!localDateAndTime.equals("")){
                    // There is no WHERE clause, so every row in last_access_date_time is set to
                    // the same value.
                    db.execSQL("UPDATE last_access_date_time  SET LocalDateAndTime = ?; ", new Object[]{localDateAndTime});
                }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return queryLastAccessDateTime;
    }

    /**
     * Returns "" when the standard has no Math subject.
     */
    public String getMathSubjectId(int standardID) {
        String subjectID = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "";
            query = query + "SELECT SubjectID  FROM subject_master WHERE StandardID = " + standardID + " AND (SubjectName = 'Math') LIMIT 1; ";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    subjectID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return subjectID;
    }

    /**
     * mode 1 returns "AppVersion,AppVersionCompulsory" from the last row read. Any other mode
     * updates every row, stamps the current date and returns "".
     */
    public String appVersion(int mode, int appVersion, int appVersionCompulsory) {
        String appVersionDBData = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (mode == 1) { // to get
                String query = "";
                query = query + "SELECT AppVersion, AppVersionCompulsory  FROM app_version_new ";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        appVersionDBData = cursor.getString(0) + "," + cursor.getString(1);
                    } while (cursor.moveToNext());
                }
            } else { // to update
                try {
                    // date('now') stores a date only, in UTC, with no time part.
                    db.execSQL("UPDATE app_version_new SET AppVersion = " + appVersion + ",AppVersionCompulsory = " + appVersionCompulsory + ", DateAndTime = date('now') ");
                } catch (Exception e) {
                    Log.i("Error Exception", e.getMessage());
                }
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return appVersionDBData;
    }

    /**
     * Records are separated by '#', and each one holds four fields: ID, number, name and subject
     * name. A chapter name containing '#' would shift every field after it.
     */
    public String getChapterList(int subject_id) {
        String chapterList = ""; // to print all chapters names
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "";
            query = query + "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, SubjectName  FROM chapter_master_test AS A";
            // Only chapters of type 1 subjects are listed.
            query = query + "  INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  WHERE (A.SubjectID = '" + subject_id + "') AND (B.SubjectType = 1) ORDER BY A.ChapterNumber;";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) { // for printing all chapter names in chapter
                do {
                    if(chapterList==""){
                        chapterList = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3);
                    }else{
                        chapterList = chapterList + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return chapterList;
    }

    /**
     * modes 10, 13 and 14 return eight '#' fields per chapter. Any other mode leaves query as "",
     * the rawQuery call fails and is caught, and the method returns "".
     */
    public String chapterTestStatus(int mode, int subject_id, int studentID) {
        String chapterList = ""; // to print all chapters names
        String query = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (mode == 10 || mode == 13 || mode == 14) { // for chapter list
                String paperType = "";
                if (mode == 13) { // for practice paper
                    paperType = " AND (A.ChapterName LIKE '%Practice Test%')";
                } else if (mode == 14) { // sample paper
                    paperType = " AND (A.ChapterName LIKE '%Sample Paper%')";
                }
                query = "";
                query = query + "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, A.ChapterRandomName, C.ChapterTestStatusID, C.TestStatus, C.NumberofPauses, A.ChapterRandomPassword  FROM chapter_master_test AS A ";
                // The LEFT JOIN keeps chapters that this student has no status row for. In that
                // case fields 4 to 6 are null, and concatenation turns them into the text "null".
                query = query + " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  LEFT OUTER JOIN chapter_test_status AS C ON C.ChapterID = A.ChapterID AND C.StudentID = " + studentID + " WHERE (A.SubjectID = '" + subject_id + "')";
                query = query + " AND (B.SubjectType = 1)" + paperType + " ORDER BY A.ChapterNumber;";
            } else if (mode == 12) { // for quaterly test
                query = "";
                query = query + "SELECT A.QuaterlyTestStatusID, A.TestStatus  FROM quaterly_test_status AS A ";
                query = query + " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  WHERE (A.SubjectID = '" + subject_id + "') AND (A.StudentID = " + studentID + ") AND (B.SubjectType = 1) ";
                query = query + " ORDER BY A.StartingDateandTime ";
            }
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) { // for printing all chapter names in chapter
                do {
                    if(mode==10 || mode==13 || mode==14) {
                        if (chapterList == "") {
                            chapterList = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7);
                        } else {
                            chapterList = chapterList + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7);
                        }
                    } else if(mode==12){
                        if (chapterList == "") {
                            chapterList = cursor.getString(0) + "#" + cursor.getString(1);
                        } else {
                            chapterList = chapterList + "#" + cursor.getString(0) + "#" + cursor.getString(1);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return chapterList;
    }

    /**
     * mode 1 returns every folder name and mode 2 returns one picked at random, separated by
     * commas. Any other mode runs an empty query, the error is caught, and the result is "".
     */
    public String getRandomFolders(int mode) {
        String randomFolders = ""; // to print all random names
        String query = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (mode == 1) { // get all random folders
                query = "SELECT FolderName FROM random_folders; ";
            } else if(mode == 2){
                query = "SELECT FolderName FROM random_folders ORDER BY RANDOM() LIMIT 1; ";
            }
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    if (randomFolders == "") {
                        randomFolders = cursor.getString(0);
                    } else {
                        randomFolders = randomFolders + "," +  cursor.getString(0);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return randomFolders;
    }

}
