package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    SessionData helper = new SessionData();

    public DatabaseHelper(Context context) {
        // Changing this version number makes SQLiteOpenHelper run its upgrade or downgrade
        // callbacks on existing installs.
        super(context, "studentdb", null, 12); // 12 is the DB version no.
    }

    /**
     * The loop keeps the value from the last row, so the table is expected to hold a single
     * counter row. If it has no rows, or the value fails to parse, 0 is returned.
     */
    public int getOfflineLoginCount() {

        int OfflineLoginCount = 0;
        Cursor c = null;
        SQLiteDatabase db;

        try {

            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT OfflineLoginCount FROM student_offline_login_count;", null);

            if (c.moveToFirst()) {

                do {

                    OfflineLoginCount = Integer.parseInt(c.getString(0));

                } while (c.moveToNext());

            }

        }

        catch (Exception ex) {

            // Failures are only logged, so callers get the default value and cannot tell an error
            // apart from an empty table.
            Log.i("DB Exception", ex.getMessage());

        }

        return OfflineLoginCount;

    }

    /**
     * Returns a comma-separated list such as "10 Standard,9 Standard (Active)", highest StandardID
     * first. Any FromScreen other than 1, 2 or 3 leaves the query empty, the exception is logged,
     * and "" is returned.
     */
    public String getStandardNames(int FromScreen) {

        String StandardNames = "";
        String whereQuery = "";

        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (FromScreen == 1) {

                whereQuery = "SELECT StandardID, StandardName, StandardRandomName   FROM standard_master  WHERE StandardID NOT IN (101,102)  GROUP BY StandardID  " +
                        "ORDER BY StandardID DESC;";

            }

            else if (FromScreen == 2) {

                // The join only matches active packages, and GROUP BY collapses a standard with
                // several active rows into one line. PackageActive and ExpiryDate then come from
                // the row SQLite keeps for that group.
                whereQuery = " SELECT A.StandardID, A.StandardName, A.StandardRandomName, B.PackageActive, B.ExpiryDate   FROM standard_master AS A " +
                        " LEFT OUTER JOIN student_subscription_master AS B" +
                        " ON B.StandardID = A.StandardID AND (B.PackageActive = 1) " +
                        " WHERE A.StandardID NOT IN (101,102)  GROUP BY A.StandardID " +
                        " ORDER BY A.StandardID DESC; ";

            }

            else if (FromScreen == 3) {

                // This lists standards with no active, dated subscription. IDs 101 and 102 are
                // left out in all three screens.
                whereQuery = " SELECT StandardID, StandardName, StandardRandomName FROM standard_master  WHERE (StandardID NOT IN" +
                        " (SELECT StandardID FROM student_subscription_master WHERE (PackageActive = 1) AND (ExpiryDate <> '')))  " +
                        "  AND StandardID NOT IN (101,102) GROUP BY StandardID  ORDER BY StandardID DESC; ";

            }

            db = this.getWritableDatabase();
            c = db.rawQuery(whereQuery, null);

            if (c.moveToFirst()) {

                do {

                    String RenewDate = "";

                    if (FromScreen == 2) {

                        RenewDate = " (Active)";

                        // The " (Active)" tag is dropped when no active subscription joined
                        // (column 3 null) or when the expiry date is empty.
                        if (c.isNull(3) || c.getString(4).equals("") || c.getString(3) == "0"){

                            RenewDate = "";

                        }

                    }

                    if (StandardNames == "") {

                        StandardNames = c.getString(1) + " Standard" + RenewDate;

                    }
                    else
                    {
                        StandardNames = StandardNames + "," + c.getString(1) + " Standard" + RenewDate;
                    }

                } while (c.moveToNext());

            }

        }

        catch (Exception ex) {

            Log.i("DB Exception", ex.getMessage());

        }

        return StandardNames;

    }

    /**
     * FromScreen 1 looks up a standard and FromScreen 2 looks up a subject. Any other value runs
     * no query and returns "". If several rows match, the last one wins.
     */
    public String getRandomName(int FromScreen, int ID) {

        String RandName = "";
        String whereQry = "";

        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (FromScreen == 1) {

                whereQry = "SELECT StandardRandomName FROM standard_master WHERE StandardID = " + ID + ";";

            }
            else if (FromScreen == 2) {

                whereQry = "SELECT SubjectRandomName FROM subject_master WHERE SubjectID = " + ID + ";";

            }

            if(!whereQry.equals("")) {

                db = this.getWritableDatabase();
                c = db.rawQuery(whereQry, null);

                if (c.moveToFirst()) {

                    do {

                        RandName = c.getString(0);

                    } while (c.moveToNext());

                }

            }

        }

        catch (Exception ex) {

            Log.i("DB Exception", ex.getMessage());

        }

        return RandName;

    }

    //Test Status for Exercise (Ques.Id, Ans.Ids, Total Ques Cnt.)

    public String getTestStatus (int TestStatusId, int QuesNo, int Pageno, int TestType) {

        String QuesFullData = "";
        String AnsFullData = "";
        String TotalQuesCount = "0";

        Cursor c = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            if (TestType == 0) {

                int QuesId = 0, ChapterId = 0;

                //Get Test Status Ques Details -- Start

                String QuerytoGetTestStatusData = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, " +
                        "C.QuestionTypeID, C.QuestionDescription, D.ChapterName, E.SubjectName, D.ChapterID " +
                        " FROM chapter_test_status AS A " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                        " WHERE (A.ChapterTestStatusID = " + TestStatusId + ") AND (B.QuestionNumber = " + QuesNo + "); ";

                c = db.rawQuery(QuerytoGetTestStatusData, null);

                if (c.moveToFirst()) {

                    do {

                        QuesId = Integer.parseInt(c.getString(3));
                        ChapterId = Integer.parseInt(c.getString(10));

                        // Ten fields are joined by "###" in column order. If several rows match,
                        // only the last row is kept. ChapterID (column 10) is read but not added
                        // to the string.
                        QuesFullData = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2) + "###" + c.getString(3) + "###" + c.getString(4) + "###" + c.getString(5) + "###" +
                                c.getString(6) + "###" + c.getString(7) + "###" + c.getString(8) + "###" + c.getString(9);

                    } while (c.moveToNext());

                }

                //Get Test Status Ques Details -- End

                //Get Ans Details -- Start

                if (QuesId > 0) {

                    // Answers are ordered by ChapterAnswerID so that the flat list
                    // "id###text###id###text" keeps a stable option order. Pairs must be read two
                    // fields at a time.
                    String QuerytoGetChapterAnswersData = "SELECT ChapterAnswerID, AnswerDescription FROM test_answers  WHERE (ChapterQuestionID = " + QuesId + ")  ORDER BY ChapterAnswerID; ";

                    c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                    if (c.moveToFirst()) {

                        do {

                            if (AnsFullData == "") {

                                AnsFullData = c.getString(0) + "###" + c.getString(1);

                            }

                            else {

                                AnsFullData = AnsFullData + "###" + c.getString(0) + "###" + c.getString(1);

                            }

                        } while (c.moveToNext());
                    }

                }

                //Get Ans Details -- End

                //Get Total Ques

                String QuerytoGetChapterAnswersData = " SELECT COUNT(ChapterQuestionID) AS QuestionCount  FROM test_questions  WHERE (ChapterID = " + ChapterId + ") ;";

                c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                if (c.moveToFirst()) {

                    do {

                        TotalQuesCount = c.getString(0);

                    } while (c.moveToNext());
                }

            }
            else if (TestType == 1) {

                //Get Test Status QuesNo Details

                String ChapterName = "", ChapterIds = "";

                //Get ChapterIds
                String QuerytoGetQuaterlyTestStatusData = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + TestStatusId + ") ;";
                c = db.rawQuery(QuerytoGetQuaterlyTestStatusData, null);

                if (c.moveToFirst()) {

                    do {

                        ChapterIds = c.getString(0);

                    } while (c.moveToNext());

                }

                //Get Chapter Names By ChapterIds

                String QuerytoGetChapterNamesData = " SELECT ChapterName FROM chapter_master_test WHERE ChapterID IN (" + ChapterIds + ") ;";

                c = db.rawQuery(QuerytoGetChapterNamesData, null);

                if (c.moveToFirst()) {

                    do {

                        if(ChapterName.equals("")){

                            ChapterName = c.getString(0);

                        }
                        else {

                            ChapterName = ChapterName + ", " + c.getString(0);

                        }

                    } while (c.moveToNext());

                }

                // When no chapter list was found, question, answer and count lookups are skipped
                // entirely, and TotalQuesCount stays "0".
                if (!ChapterIds.equals("")) {

                    //Get QuesId
                    int QuesId = 0;
                    String QuerytoGetTestStatusData = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, " +
                            "C.QuestionTypeID, C.QuestionDescription, E.SubjectName " +
                            " FROM quaterly_test_status AS A " +
                            " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                            " WHERE (A.QuaterlyTestStatusID = " + TestStatusId + ") AND (B.QuestionNumber = " + QuesNo + "); ";

                    c = db.rawQuery(QuerytoGetTestStatusData, null);

                    if (c.moveToFirst()) {

                        do {

                            QuesId = Integer.parseInt(c.getString(3));
                            // This chapter-test layout has eleven fields. The chapter-name list
                            // goes in the ninth slot and the raw ChapterIds list is added at the
                            // end, so callers must tell the two test types apart by TestType.
                            QuesFullData = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2) + "###" + c.getString(3) + "###" + c.getString(4) + "###" + c.getString(5) + "###" +
                                    c.getString(6) + "###" + c.getString(7) + "###" + ChapterName + "###" + c.getString(8) + "###" + ChapterIds;

                        } while (c.moveToNext());

                    }

                    //Get Ans Details -- Start

                    if (QuesId > 0) {

                        String QuerytoGetChapterAnswersData = "SELECT ChapterAnswerID, AnswerDescription FROM test_answers  WHERE (ChapterQuestionID = " + QuesId + ")  ORDER BY ChapterAnswerID; ";

                        c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                        if (c.moveToFirst()) {

                            do {

                                if (AnsFullData == "") {

                                    AnsFullData = c.getString(0) + "###" + c.getString(1);

                                } else {

                                    AnsFullData = AnsFullData + "###" + c.getString(0) + "###" + c.getString(1);

                                }

                            } while (c.moveToNext());
                        }

                    }

                    //Get Ans Details -- End

                    //Get Total Ques

                    String QuerytoGetChapterAnswersData = " SELECT B.NoOfQuestionsInQuaterlyTest  FROM quaterly_test_status AS A  INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  WHERE (A.QuaterlyTestStatusID = " + TestStatusId + ") ;";
                    c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                    if (c.moveToFirst()) {

                        do {

                            TotalQuesCount = c.getString(0);
                        } while (c.moveToNext());

                    }

                }

            }


        }
        catch (Exception e) {

            Log.i("DB Exception", e.getMessage());

        }

        // The result always has three sections split by "@@@@@": question fields, answer fields
        // and total question count. If nothing matches, it is "@@@@@@@@@@0".
        return QuesFullData + "@@@@@" + AnsFullData + "@@@@@" + TotalQuesCount;

    }

    /**
     * RequestType 1 returns up to 100 oldest log rows, and RequestType 3 inserts one row. Other
     * values do nothing and return "".
     */
    public String videoPlayLogs(int RequestType, int VideoId, int StudentId, int Type, int TotalVideoDuration, int PlayedDuration, String DateAndTime,
                                String UpdatedOnline, int StandardId, int UniqueActNo, String VersionNo, String AndroidId) {

        String videoLogsData = "";
        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (RequestType == 1) {

                db = this.getWritableDatabase();

                // Logs are read oldest first and capped at 100 rows per call, so a large backlog
                // is returned over several calls.
                c = db.rawQuery("SELECT ID, VideoID, StudentID, Type, TotalVideoDuration, PlayedDuration, DateAndTime, StandardID, UniqueActNo, VersionNo, AndroidID " +
                        "    FROM video_play_logs " +
                        " ORDER BY DateAndTime " +
                        " LIMIT 100; ", null);

                if (c.moveToFirst()) {

                    do {

                        if (videoLogsData == "") {

                            // Each row adds 11 fields, and rows are joined with the same comma as
                            // the fields. The receiver must split the result into groups of 11,
                            // e.g. 22 values means two rows.
                            videoLogsData = c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9) + "," + c.getString(10);

                        }
                        else {

                            videoLogsData = videoLogsData + "," + c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9) + "," + c.getString(10);

                        }

                    } while (c.moveToNext());

                }

            }

            else if (RequestType == 3) {

                db = this.getWritableDatabase();

                // New rows always start with UpdatedOnline = 0, whatever the UpdatedOnline
                // argument holds.
                String msq = "INSERT INTO video_play_logs (VideoID, StudentID, Type, TotalVideoDuration, PlayedDuration, DateAndTime, UpdatedOnline, StandardID, UniqueActNo, " +
                        "VersionNo, AndroidID) VALUES (" + VideoId + ", " + StudentId + ", " + Type + ", " + TotalVideoDuration + ", " + PlayedDuration + ", ?, 0, " +
                        "" + StandardId + ", " + UniqueActNo + ", ?, ?)";

                // text values are bound, not concatenated into the SQL
                db.execSQL(msq, new Object[]{DateAndTime, VersionNo, AndroidId});

            }

        }

        catch (Exception ex) {

            Log.i("DB Exception", ex.getMessage());

        }

        return videoLogsData;

    }

}
