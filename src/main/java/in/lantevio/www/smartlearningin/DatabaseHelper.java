/*
 * Keeps all of the app's offline data in one SQLite database named "studentdb". The database is
 * built from two raw resources the first time it opens, and rebuilt from them whenever the version
 * number rises. Each public method opens the database on demand, runs its queries and flattens the
 * rows into a delimited string ("#", "###" or "," inside a row, "@" or "@@@@@" between sections),
 * which callers split by position, so the column order of each SELECT is part of its contract.
 * Errors are caught and logged inside each method, which then returns whatever it had built so
 * far. A test is created or reset by startChapterTest or startTest, read through getTestStatus and
 * getTestStatusDetails, updated by saveStudentAnswer and updateTimeLeft, and summarised by
 * getTestReport once its TestStatus is 3.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

// DB access class for the app's SQLite queries
// Manages the local SQLite database.
// These methods query and update subjects, chapters, test status,
// app version, last access time and random folders.
public class DatabaseHelper extends SQLiteOpenHelper {

    SessionData helper = new SessionData();

    /**
     * Kept so that readRaw can open the raw resources inside onCreate. SQLiteOpenHelper runs
     * onCreate lazily, on the first getWritableDatabase call, which can come long after
     * construction.
     */
    private final Context context;

    /**
     * No file is opened here. SQLiteOpenHelper creates or upgrades the database only when a method
     * below first calls getWritableDatabase.
     */
    public DatabaseHelper(Context context) {
        // When an installed database has a lower version than this one, onUpgrade runs. It drops
        // every table and refills them from the resources, so rows written at runtime do not
        // survive a version bump.
        super(context, "studentdb", null, 12); // 12 is the DB version no.
        this.context = context;
    }

    /**
     * Creates the tables of res/raw/schema.sql and fills them from res/raw/catalogue.txt, where a
     * line "@table<TAB>column<TAB>..." starts a table, each following line is one row of
     * tab-separated values in that column order, and "#" lines are comments.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements are found by splitting on ";", so no statement in schema.sql may contain a
        // semicolon in its own text, such as inside a string literal or a trigger body, or it
        // would be cut in two.
        for (String statement : readRaw(R.raw.schema).split(";")) {
            // Skips the empty or whitespace-only pieces, such as the text after the last ";",
            // which execSQL cannot run.
            if (!statement.trim().equals("")) {
                db.execSQL(statement);
            }
        }
        // Holds the INSERT built from the most recent "@" header. Every data row reuses it, so
        // each header must come before the rows of its table.
        String insert = "";
        // Lines are split on "\n" only. With CRLF line endings the "\r" would stay attached to the
        // last value of each row.
        for (String line : readRaw(R.raw.catalogue).split("\n")) {
            // A limit of -1 keeps trailing empty fields. For example "a\tb\t" gives ["a","b",""],
            // so a row whose last column is blank still supplies one value per header column.
            String[] values = line.split("\t", -1);
            if (line.startsWith("@")) {
                // Example: for "@subject_master\tSubjectID\tSubjectName", values[0] is
                // "@subject_master" (15 chars). substring(16) gives "SubjectID\tSubjectName",
                // which becomes "SubjectID,SubjectName".
                String columns = line.substring(values[0].length() + 1).replace('\t', ',');
                // For that example the table name drops the "@", and values.length - 1 = 2
                // placeholders follow. The result is "INSERT INTO subject_master
                // (SubjectID,SubjectName) VALUES (?,?)".
                insert = "INSERT INTO " + values[0].substring(1) + " (" + columns + ") VALUES ("
                        + TextUtils.join(",", Collections.nCopies(values.length - 1, "?")) + ")";
            } else if (!line.trim().equals("") && !line.startsWith("#")) {
                // Every value is bound as text, and SQLite converts it according to each column's
                // affinity. onCreate has no catch, and SQLiteOpenHelper runs it in a transaction,
                // so a failing row aborts the whole open and nothing is kept.
                db.execSQL(insert, values);
            }
        }
    }

    /**
     * No older layout is carried over: every table is dropped and the database built afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Table names are copied into a list, and the cursor is closed before any DROP runs. The
        // scan of sqlite_master therefore finishes before the set of tables starts to change.
        List<String> tables = new ArrayList<>();
        // Excludes SQLite's own sqlite_ tables and android_metadata, which Android itself keeps
        // for the locale. Only the app's tables are dropped.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE " + table);
        }
        // Rebuilds schema and catalogue inside the same transaction SQLiteOpenHelper opened for
        // the upgrade, so a failure there leaves the old tables in place.
        onCreate(db);
    }

    private String readRaw(int id) {
        // The "\A" delimiter matches only at the start of the input, so one next() call returns
        // the whole resource as a single string.
        Scanner scanner = new Scanner(context.getResources().openRawResource(id), "UTF-8").useDelimiter("\\A");
        // An empty resource has no token, and "" is returned, which the split loops in onCreate
        // then skip.
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Returns the OfflineLoginCount of the last row the query yields, or 0 when the table is empty
     * or the read fails.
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

                    // Each row overwrites the previous value, so with several rows only the last
                    // one counts. A NULL or non-numeric value throws here and ends the loop with
                    // the value read so far.
                    OfflineLoginCount = Integer.parseInt(c.getString(0));

                } while (c.moveToNext());

            }

        }

        catch (Exception ex) {

            Log.i("DB Exception", ex.getMessage());

        }

        return OfflineLoginCount;

    }

    /**
     * Builds a comma list of "<StandardName> Standard" entries, in descending StandardID order,
     * skipping IDs 101 and 102. FromScreen chooses the variant: 1 lists all standards; 2 tags
     * those with an active package; 3 leaves out standards with an active dated package. Any other
     * value leaves the query empty, and "" comes back.
     */
    public String getStandardNames(int FromScreen) {

        String StandardNames = "";
        String whereQuery = "";

        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (FromScreen == 1) {

                // GROUP BY StandardID yields one entry per ID, even if standard_master holds
                // duplicate rows for it.
                whereQuery = "SELECT StandardID, StandardName, StandardRandomName   FROM standard_master  WHERE StandardID NOT IN (101,102)  GROUP BY StandardID  " +
                        "ORDER BY StandardID DESC;";

            }

            else if (FromScreen == 2) {

                // The join condition itself requires PackageActive = 1, so a standard with no
                // active package still appears, with B's columns NULL. Several active packages for
                // one standard collapse into one row through the GROUP BY.
                whereQuery = " SELECT A.StandardID, A.StandardName, A.StandardRandomName, B.PackageActive, B.ExpiryDate   FROM standard_master AS A " +
                        " LEFT OUTER JOIN student_subscription_master AS B" +
                        " ON B.StandardID = A.StandardID AND (B.PackageActive = 1) " +
                        " WHERE A.StandardID NOT IN (101,102)  GROUP BY A.StandardID " +
                        " ORDER BY A.StandardID DESC; ";

            }

            else if (FromScreen == 3) {

                // Drops a standard only when it has an active subscription with a non-empty
                // ExpiryDate. The blank-expiry row that checkSubscription inserts does not hide a
                // standard from this list.
                whereQuery = " SELECT StandardID, StandardName, StandardRandomName FROM standard_master  WHERE (StandardID NOT IN" +
                        " (SELECT StandardID FROM student_subscription_master WHERE (PackageActive = 1) AND (ExpiryDate <> '')))  " +
                        "  AND StandardID NOT IN (101,102) GROUP BY StandardID  ORDER BY StandardID DESC; ";

            }

            db = this.getWritableDatabase();
            c = db.rawQuery(whereQuery, null);

            if (c.moveToFirst()) {

                do {

                    String ActiveTag = "";

                    // Only screen 2 selects the subscription columns at positions 3 and 4, so the
                    // tag is limited to that screen.
                    if (FromScreen == 2) {

                        ActiveTag = " (Active)";

                        // The tag is dropped when the join found nothing (column 3 NULL) or
                        // ExpiryDate is empty. For example, a standard named "8" with an active
                        // dated package becomes "8 Standard (Active)", and one without becomes "8
                        // Standard".
                        if (c.isNull(3) || c.getString(4).equals("") || c.getString(3) == "0"){

                            ActiveTag = "";

                        }

                    }

                    // The first entry is written without a leading comma and later ones are
                    // prefixed with one. Two standards give for example "9 Standard,8 Standard
                    // (Active)".
                    if (StandardNames == "") {

                        StandardNames = c.getString(1) + " Standard" + ActiveTag;

                    }
                    else
                    {
                        StandardNames = StandardNames + "," + c.getString(1) + " Standard" + ActiveTag;
                    }

                } while (c.moveToNext());

            }

        }

        catch (Exception ex) {

            Log.i("DB Exception", ex.getMessage());

        }

        // On an error part-way through, the names gathered before the failure are returned.
        return StandardNames;

    }

    /** The name of the standard with this ID, for example "8" for 201; "" when there is none. */
    public String getStandardName(int standardID) {
        String standardName = "";
        try {
            Cursor c = this.getWritableDatabase().rawQuery("SELECT StandardName FROM standard_master WHERE StandardID = ?;",
                    new String[]{String.valueOf(standardID)});
            // If several rows share the ID, the first one the query returns is used.
            if (c.moveToFirst())
                standardName = c.getString(0);
            // The cursor is closed only on the success path. An exception skips straight to the
            // catch.
            c.close();
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
        return standardName;
    }

    /**
     * FromScreen 1 reads the StandardRandomName of a standard and 2 the SubjectRandomName of a
     * subject. Other values run no query and return "".
     */
    public String getRandomName(int FromScreen, int ID) {

        String RandName = "";
        String whereQry = "";

        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (FromScreen == 1) {

                // ID is an int, so only a number is spliced into the SQL text.
                whereQry = "SELECT StandardRandomName FROM standard_master WHERE StandardID = " + ID + ";";

            }
            else if (FromScreen == 2) {

                whereQry = "SELECT SubjectRandomName FROM subject_master WHERE SubjectID = " + ID + ";";

            }

            // Prevents running an empty query when FromScreen matched neither branch.
            if(!whereQry.equals("")) {

                db = this.getWritableDatabase();
                c = db.rawQuery(whereQry, null);

                if (c.moveToFirst()) {

                    do {

                        // Later rows overwrite earlier ones, so with duplicate IDs the last row's
                        // name is returned.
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

        // Returns three sections joined by "@@@@@": the question, its answers, and the test's
        // total question count. For TestType 0 the question section has ten "###" fields:
        // TestStatus, TimeLeft, NumberofPauses, ChapterQuestionID, StudentAnswerID,
        // IsQuestionForReview, QuestionTypeID, QuestionDescription, ChapterName, SubjectName. For
        // TestType 1 it has eleven: the same first eight, then the joined chapter names,
        // SubjectName, and the raw chapter-ID list. Answers alternate ChapterAnswerID and
        // AnswerDescription, for example "11###Yes###12###No".
        String QuesFullData = "";
        String AnsFullData = "";
        // Starts as "0" so that the last section is never empty. Then splitting the result on
        // "@@@@@" still yields three parts, because String.split drops only trailing empty
        // strings.
        String TotalQuesCount = "0";

        Cursor c = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            // TestType 0 is a chapter test, read from chapter_test_status and its question rows.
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

                // QuestionNumber is the 1-based position startChapterTest gave each question in
                // its shuffled order. QuesNo therefore picks a position in the attempt, not a
                // question ID.
                c = db.rawQuery(QuerytoGetTestStatusData, null);

                if (c.moveToFirst()) {

                    do {

                        // These two IDs drive the answer and count queries below. Both stay 0 when
                        // no row matched, which skips the answer query and counts the questions of
                        // chapter 0.
                        QuesId = Integer.parseInt(c.getString(3));
                        ChapterId = Integer.parseInt(c.getString(10));

                        // A NULL column comes back from getString as null, and concatenation
                        // writes it as the text "null" in that field.
                        QuesFullData = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2) + "###" + c.getString(3) + "###" + c.getString(4) + "###" + c.getString(5) + "###" +
                                c.getString(6) + "###" + c.getString(7) + "###" + c.getString(8) + "###" + c.getString(9);

                    } while (c.moveToNext());

                }

                //Get Test Status Ques Details -- End

                //Get Ans Details -- Start

                if (QuesId > 0) {

                    // ORDER BY ChapterAnswerID keeps the options in the same order each time the
                    // question is shown.
                    String QuerytoGetChapterAnswersData = "SELECT ChapterAnswerID, AnswerDescription FROM test_answers  WHERE (ChapterQuestionID = " + QuesId + ")  ORDER BY ChapterAnswerID; ";

                    // The question cursor is closed before the variable is reused, so it is not
                    // left open when the next query replaces it.
                    c.close();
                    c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                    if (c.moveToFirst()) {

                        do {

                            // The first answer is written without a leading "###" and later pairs
                            // are prefixed with one, so the section always holds an even number of
                            // fields.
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

                // The total counts every question of the chapter. startChapterTest numbers all of
                // them, so this equals the attempt's length as long as test_questions has not
                // changed since the attempt started.
                c.close();
                c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                if (c.moveToFirst()) {

                    do {

                        // COUNT returns exactly one row, so this loop runs once, and a chapter
                        // with no questions yields "0".
                        TotalQuesCount = c.getString(0);

                    } while (c.moveToNext());
                }

            }
            else if (TestType == 1) {

                //Get Test Status QuesNo Details

                String ChapterName = "", ChapterIds = "";

                //Get ChapterIds
                String QuerytoGetQuaterlyTestStatusData = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + TestStatusId + ") ;";
                // Chapters holds the comma list of chapter IDs that startTest stored when it
                // created the row.
                c = db.rawQuery(QuerytoGetQuaterlyTestStatusData, null);

                if (c.moveToFirst()) {

                    do {

                        // With no matching row ChapterIds stays "". The IN () below is then empty,
                        // and SQLite treats an empty list as matching nothing.
                        ChapterIds = c.getString(0);

                    } while (c.moveToNext());

                }

                //Get Chapter Names By ChapterIds

                String QuerytoGetChapterNamesData = " SELECT ChapterName FROM chapter_master_test WHERE ChapterID IN (" + ChapterIds + ") ;";

                // The ID list is spliced into the IN clause as stored, for example "12,15,18".
                c.close();
                c = db.rawQuery(QuerytoGetChapterNamesData, null);

                if (c.moveToFirst()) {

                    do {

                        // The names are joined with ", " rather than "#", because the whole list
                        // becomes a single "###" field of the question section.
                        if(ChapterName.equals("")){

                            ChapterName = c.getString(0);

                        }
                        else {

                            ChapterName = ChapterName + ", " + c.getString(0);

                        }

                    } while (c.moveToNext());

                }

                // Without a stored chapter list, the question, answer and count queries are all
                // skipped, and the result is "@@@@@@@@@@0".
                if (!ChapterIds.equals("")) {

                    //Get QuesId
                    int QuesId = 0;
                    // Same shape as the chapter-test query, but the subject comes from the
                    // quarterly row itself, since the row may span several chapters.
                    String QuerytoGetTestStatusData = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, " +
                            "C.QuestionTypeID, C.QuestionDescription, E.SubjectName " +
                            " FROM quaterly_test_status AS A " +
                            " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                            " WHERE (A.QuaterlyTestStatusID = " + TestStatusId + ") AND (B.QuestionNumber = " + QuesNo + "); ";

                    c.close();
                    // Closes the chapter-name cursor before loading the question row.
                    c = db.rawQuery(QuerytoGetTestStatusData, null);

                    if (c.moveToFirst()) {

                        do {

                            // QuesId gates the answer query below, just as in the chapter-test
                            // branch.
                            QuesId = Integer.parseInt(c.getString(3));
                            // Here the chapter-name field holds all the test's chapter names, and
                            // the raw ID list is added as an eleventh field. This is why callers
                            // must split this type differently from TestType 0.
                            QuesFullData = c.getString(0) + "###" + c.getString(1) + "###" + c.getString(2) + "###" + c.getString(3) + "###" + c.getString(4) + "###" + c.getString(5) + "###" +
                                    c.getString(6) + "###" + c.getString(7) + "###" + ChapterName + "###" + c.getString(8) + "###" + ChapterIds;

                        } while (c.moveToNext());

                    }

                    //Get Ans Details -- Start

                    if (QuesId > 0) {

                        // Answers are read exactly as for a chapter test, since both kinds of test
                        // draw on test_questions and test_answers.
                        String QuerytoGetChapterAnswersData = "SELECT ChapterAnswerID, AnswerDescription FROM test_answers  WHERE (ChapterQuestionID = " + QuesId + ")  ORDER BY ChapterAnswerID; ";

                        c.close();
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
                    // The total is the subject's NoOfQuestionsInQuaterlyTest, the same number
                    // startTest uses as its LIMIT when it draws the questions.
                    c.close();
                    c = db.rawQuery(QuerytoGetChapterAnswersData, null);

                    if (c.moveToFirst()) {

                        do {

                            // Only one quarterly row has this ID, so this normally runs once.
                            TotalQuesCount = c.getString(0);
                        } while (c.moveToNext());

                    }

                }

            }


        }
        catch (Exception e) {

            Log.i("DB Exception", e.getMessage());

        }
        // Closes whichever cursor was opened last. Earlier ones were closed before their variable
        // was reused.
        if (c != null) c.close();

        // For example, a chapter test with two answers and 20 questions gives "<10
        // fields>@@@@@11###Yes###12###No@@@@@20".
        return QuesFullData + "@@@@@" + AnsFullData + "@@@@@" + TotalQuesCount;

    }

    /**
     * RequestType 1 returns up to 100 stored play logs, and RequestType 3 stores one new log. Any
     * other value does nothing, and "" is returned.
     */
    public String videoPlayLogs(int RequestType, int VideoId, int StudentId, int Type, int TotalVideoDuration, int PlayedDuration, String DateAndTime,
                                String UpdatedOnline, int StandardId, int UniqueActNo, String VersionNo, String AndroidId) {

        String videoLogsData = "";
        SQLiteDatabase db;
        Cursor c = null;

        try {

            if (RequestType == 1) {

                db = this.getWritableDatabase();

                // The rows are ordered by DateAndTime ascending, so the oldest 100 logs come first
                // in each batch. UpdatedOnline is not part of the output.
                c = db.rawQuery("SELECT ID, VideoID, StudentID, Type, TotalVideoDuration, PlayedDuration, DateAndTime, StandardID, UniqueActNo, VersionNo, AndroidID " +
                        "    FROM video_play_logs " +
                        " ORDER BY DateAndTime " +
                        " LIMIT 100; ", null);

                if (c.moveToFirst()) {

                    do {

                        // Each log adds 11 comma-separated values, with no quoting. Callers take
                        // every 11 values as one row, so a VersionNo or AndroidID containing a
                        // comma would shift all later fields.
                        if (videoLogsData == "") {

                            // A NULL column appears as the text "null" in its position.
                            videoLogsData = c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9) + "," + c.getString(10);

                        }
                        else {

                            videoLogsData = videoLogsData + "," + c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6) + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9) + "," + c.getString(10);

                        }

                    } while (c.moveToNext());

                }

            }

            else if (RequestType == 3) {

                // The database is opened here rather than up front, so an unknown RequestType
                // never opens it.
                db = this.getWritableDatabase();

                // The int arguments are spliced in as numbers, and UpdatedOnline is written as 0
                // for every new row.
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

        // The insert branch always returns "", so an empty result does not show whether the insert
        // succeeded.
        return videoLogsData;

    }


    // mode 0 creates a new quarterly test; otherwise mode is the existing QuaterlyTestStatusID to resume or restart.
    // Returns "<QuaterlyTestStatusID or 0>###<chapters>".
    public String startTest(int subjectID, int studentID, int mode , String chapterIDs){
        // All work runs in one transaction, and setTransactionSuccessful is reached only if
        // nothing threw. On an exception, endTransaction in finally rolls back every insert and
        // update made so far. The status row and its question rows are therefore stored together
        // or not at all.
        SQLiteDatabase db = null;
        // "0" is the failure value. It is still followed by "###" and the chapter list at the end,
        // for example "0###".
        String return_id = "0";
        Cursor c,c1,c3;
        String sql, questions="";
        String[] questionIDs;
        String chapters = "";
        int number_of_questions=0,testStatus=0,testStatusID=0,savedQuestions=0;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // Reads how many questions the subject's quarterly test draws. It stays 0 when the
            // subject is not found, and LIMIT 0 then selects no questions.
            c = db.rawQuery("SELECT NoOfQuestionsInQuaterlyTest FROM subject_master WHERE (SubjectID = "+subjectID+");", null);
            if (c.moveToFirst()){
                do {
                    number_of_questions = Integer.parseInt(c.getString(0));
                }while (c.moveToNext());
            }

            // Mode 0 creates a new attempt, and any other mode is the QuaterlyTestStatusID of an
            // existing attempt.
            if(mode == 0) {

                db.rawQuery("SELECT QuaterlyTestStatusID, TestStatus FROM quaterly_test_status " +
                        "WHERE (SubjectID = " + subjectID + ") AND (StudentID = " + studentID + ");", null);


                // chapterIDs is spliced into the IN clause, so it must be a comma list of numeric
                // IDs such as "12,15,18". RANDOM() ordering with LIMIT picks that many distinct
                // questions at random from those chapters.
                sql = "SELECT ChapterQuestionID FROM test_questions " +
                        " WHERE (ChapterID IN (" + chapterIDs + ")) " +
                        "ORDER BY RANDOM() LIMIT " + number_of_questions + "; ";
                c1 = db.rawQuery(sql, null);
                if (c1.moveToFirst()) {
                    do {
                        // The IDs are joined with "#" and split again into questionIDs, whose
                        // length sets TimeLeft and the question numbering.
                        if (questions == "") {
                            questions = c1.getString(0);
                        } else {
                            questions = questions + "#" + c1.getString(0);
                        }
                    } while (c1.moveToNext());
                }
                if (!questions.equals("")) {
                    questionIDs = questions.split("#");
                } else {
                    questionIDs = null;
                }


                // TimeLeft is 60 per drawn question, stored as text: 20 questions give '1200', in
                // the unit that updateTimeLeft later writes. TestStatus starts at 1 and the pause
                // count at 0. chapterIDs is kept in Chapters, so that getTestStatus, testChapters
                // and getTestReport can read the chapter list back.
                sql = "INSERT INTO quaterly_test_status (" +
                        "SubjectID, " +
                        "Chapters, " +
                        "StudentID, " +
                        "StartingDateandTime, " +
                        "EndingDateandTime, " +
                        "TimeLeft, " +
                        " LastPausedDateandTime, " +
                        "TestStatus, " +
                        "NumberofPauses, " +
                        "Uploaded) " +
                        " VALUES (" +
                        "" + subjectID + ", " +
                        "'" + chapterIDs + "', " +
                        "" + studentID + ", " +
                        "datetime('now', 'localtime'), " +
                        "'" + "" + "', " +
                        "'" + (questionIDs.length) * 60 + "', " +
                        "'" + "" + "', " +
                        "" + 1 + "," +
                        "0," +
                        "0)";
                db.execSQL(sql);


                // The new row's ID is read back as the latest StartingDateandTime among this
                // subject and student's rows. This relies on the row just inserted being the
                // newest for that pair.
                sql = "SELECT QuaterlyTestStatusID " +
                        "FROM quaterly_test_status WHERE (SubjectID = " + subjectID + ") AND (StudentID = " + studentID + ")" +
                        " ORDER BY StartingDateandTime DESC LIMIT 1;";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        testStatusID = Integer.parseInt(c.getString(0));


                    } while (c.moveToNext());
                }
                if (testStatusID > 0) {
                    // QuestionNumber is i + 1, so questions are numbered from 1 in the random
                    // order drawn above. That is the position getTestStatus selects with QuesNo.
                    for (int i = 0; i < questionIDs.length; i++) {

                        String questionID = questionIDs[i];

                        sql = "INSERT INTO quaterly_test_status_questions " +
                                "(QuaterlyTestStatusID, ChapterQuestionID, StudentAnswerID, QuestionNumber, IsQuestionForReview) VALUES (" +
                                "" + testStatusID + ", " +
                                "" + questionID + ", " +
                                "" + 0 + ", " +
                                "" + (i + 1) + ", " +
                                "" + 0 + ")";
                        db.execSQL(sql);
                    }


                }

                // Counts the question rows actually stored for the new ID, to check them against
                // the number drawn.
                sql = "SELECT ChapterQuestionID FROM quaterly_test_status_questions " +
                        "WHERE (QuaterlyTestStatusID = " + testStatusID + ");";
                c1 = db.rawQuery(sql, null);
                if (c1.moveToFirst()) {
                    do {
                        savedQuestions++;
                    } while (c1.moveToNext());
                }

                // The ID is returned only when every drawn question was stored. Otherwise the
                // caller sees "0", even though the transaction still commits.
                if (savedQuestions == questionIDs.length) {
                    return_id = String.valueOf(testStatusID);
                }
            }
            else {

                // The existing attempt must also belong to this subject and student. If it does
                // not, testStatus stays 0, neither branch below runs, and "0###" is returned.
                sql = "SELECT QuaterlyTestStatusID, TestStatus, NumberofPauses " +
                        " FROM quaterly_test_status  WHERE (QuaterlyTestStatusID = " + mode + ") " +
                        "AND (SubjectID = " + subjectID + ") " +
                        "AND (StudentID = " + studentID + "); ";
                c3 = db.rawQuery(sql, null);
                if (c3.moveToFirst()) {
                    do {
                        testStatusID = Integer.parseInt(c3.getString(0));
                        testStatus = Integer.parseInt(c3.getString(1));
                        Integer.parseInt(c3.getString(2));
                    } while (c3.moveToNext());
                }

                // Statuses 1 and 2 resume the attempt. TestStatus is set to 1, while the stored
                // answers, question order and TimeLeft are left as they were.
                if (testStatus == 2 || testStatus == 1) {
                    if (testStatusID > 0) {
                        sql = " UPDATE quaterly_test_status " +
                                " SET TestStatus = 1 " +
                                " WHERE (QuaterlyTestStatusID = " + mode + ") " +
                                "AND (SubjectID = " + subjectID + ") " +
                                "AND (StudentID = " + studentID + "); ";
                        db.execSQL(sql);

                        // The same ID comes back, so the caller continues with the existing
                        // question rows.
                        return_id = String.valueOf(testStatusID);
                    }
                }
                else if(testStatus == 3 && testStatusID > 0){


                    // For status 3 the attempt is restarted. The new draw covers every chapter of
                    // the subject, not the stored Chapters list. Only its length is used, to set
                    // TimeLeft. The stored question rows keep their earlier IDs and order.
                    sql = "SELECT ChapterQuestionID " +
                            " FROM test_questions  " +
                            "WHERE (ChapterID IN (SELECT ChapterID FROM chapter_master_test WHERE SubjectID  = " + subjectID + "))  " +
                            "ORDER BY RANDOM() LIMIT " + number_of_questions + "; ";
                    c1 = db.rawQuery(sql, null);
                    if (c1.moveToFirst()) {
                        do {
                            if (questions == "") {
                                questions = c1.getString(0);
                            } else {
                                questions = questions + "#" + c1.getString(0);
                            }

                        } while (c1.moveToNext());
                    }

                    if (!questions.equals("")) {
                        questionIDs = questions.split("#");
                    } else {
                        questionIDs = null;
                    }


                    // Resets the clock for the restart. The start time is now, the pause count is
                    // 0, and TimeLeft is 60 per drawn question, for example '1200' for 20.
                    sql = " UPDATE quaterly_test_status " +
                            " SET TestStatus = 1, " +
                            " NumberofPauses = 0, " +
                            " StartingDateandTime = datetime('now', 'localtime'), " +
                            " EndingDateandTime = '', " +
                            " TimeLeft = '" + (questionIDs.length) * 60 + "', " +
                            " LastPausedDateandTime = '' " +
                            " WHERE (QuaterlyTestStatusID = " + mode + ") " +
                            "AND (SubjectID = " + subjectID+ ") " +
                            "AND (StudentID = " + studentID + "); ";
                    db.execSQL(sql);

                    // Clears the answer and review flag of every question of this attempt, so the
                    // restart begins with nothing answered.
                    sql = " UPDATE quaterly_test_status_questions " +
                            " SET StudentAnswerID = 0, " +
                            " IsQuestionForReview = 0 " +
                            " WHERE (QuaterlyTestStatusID = " + mode + ") ; ";
                    db.execSQL(sql);

                    return_id = String.valueOf(testStatusID);
                }
            }
            // testStatusID is the new ID in mode 0, or the found ID when resuming. It is 0 when
            // nothing matched, which reads no row and leaves chapters "".
            sql = "SELECT Chapters FROM quaterly_test_status " +
                    "WHERE (QuaterlyTestStatusID = " + testStatusID + ");";
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    chapters = c.getString(0);
                } while (c.moveToNext());
            }

            // For example "37###12,15,18": the caller splits on "###" to get the ID and the
            // chapter list.
            return_id = return_id+"###"+chapters;

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        } finally {
            // Runs on both paths. Without the earlier setTransactionSuccessful it rolls back.
            db.endTransaction();
        }
        return return_id;
    }

    /**
     * Mode 1 returns "AppVersion,<second column>" from the last row of app_version. Any other mode
     * writes the given version and path.
     */
    public String appVersion(int mode, int appversionint, String path_for_playStore){


        String response = "";
        String sql;
        Cursor c;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            if(mode == 1) {
                sql = "SELECT AppVersion, AppPathForPlayStore " +
                        " FROM app_version ";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        response = c.getString(0) + "," + c.getString(1);
                    } while (c.moveToNext());
                }
            }
            else{
                try {
                    // The UPDATE has no WHERE clause, so every row of app_version gets the new
                    // values, and on an empty table nothing is stored. date('now') is SQLite's UTC
                    // date.
                    db.execSQL("UPDATE app_version " +
                            "SET AppVersion = "+appversionint+"," +
                            "AppPathForPlayStore = ?, " +
                            "DateAndTime = date('now') ", new Object[]{String.valueOf(path_for_playStore)});
                }catch (Exception e){
                    Log.i("Error Exception", e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  response;
    }



    /**
     * deleteStatus 1 stores a signup row. Any other value returns the StudentID from one row of
     * the subscription table and one of the signup table, joined by "#", for example "3#5". When
     * only one table has rows, that single ID is returned.
     */
    public String studentSignup(int studentid, int standardid, String name, int deleteStatus, int activateornot){

        String student_id = "";
        String sql;
        Cursor c;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (deleteStatus == 1) {
                sql = "INSERT INTO student_signup_master (StudentID, StandardID, Name, DateAndTime, ActivateOrLogin) " +
                        "VALUES (" + studentid + ", " + standardid + ",?, date('now'), " + activateornot + ")";
                // String.valueOf turns a null name into the text "null" before binding.
                // date('now') in the SQL stores the UTC date.
                db.execSQL(sql, new Object[]{String.valueOf(name)});
            } else {
                // LIMIT 1 without ORDER BY takes whichever row SQLite returns first, not
                // necessarily the newest.
                sql = "SELECT StudentID " +
                        "FROM student_subscription_master " +
                        "LIMIT 1;  ";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        student_id = c.getString(0);
                    } while (c.moveToNext());
                }
                // The signup ID is appended after a "#" only when a subscription ID was already
                // found. Otherwise it stands alone.
                sql = "SELECT StudentID " +
                        "FROM student_signup_master " +
                        "LIMIT 1; ";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        if (student_id.equals("")) {
                            student_id = c.getString(0);
                        } else {
                            student_id = student_id + "#" + c.getString(0);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  student_id;
    }



    // mode 1: unsent token, 5: any token, 4: status of a token, 2: store a token, 3: mark a token as sent
    public String gcmToken(int mode, String gcm_token){

        // Modes 1 and 5 return the token of the last row read: mode 1 among rows with Status 0,
        // mode 5 among all rows. Mode 4 returns the Status text of the given token, or "" when it
        // is unknown. Mode 2 sets the token and Status 1 on every row. Mode 3 sets Status 0 on the
        // matching row, after which mode 1 returns that token. Any other mode changes nothing.
        String response = "";
        String sql;
        Cursor c;

        try {
            if (mode == 1) {
                    sql = "SELECT GCMToken  " +
                        " FROM gcm_token " +
                            " WHERE Status = 0; ";
                    c = this.getWritableDatabase().rawQuery(sql, null);
                    if (c.moveToFirst()) {
                    do {
                        response = c.getString(0);
                    } while (c.moveToNext());
                    }

            } else if (mode == 5) {
                    sql = "SELECT GCMToken  " +
                        " FROM gcm_token; ";
                    c = this.getWritableDatabase().rawQuery(sql, null);
                    if (c.moveToFirst()) {
                    do {
                        response = c.getString(0);
                    } while (c.moveToNext());
                    }

            }
            else if (mode == 4) {
                sql = "SELECT Status  " +
                        " FROM gcm_token " +
                        " WHERE GCMToken = ?; ";
                // The token is bound as a parameter. A null argument becomes the text "null"
                // through String.valueOf.
                c = this.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(gcm_token)});
                if (c.moveToFirst()) {
                    do {
                        response = c.getString(0);
                    } while (c.moveToNext());
                }

            }
            else {
                SQLiteDatabase db = this.getWritableDatabase();
                if(mode == 2){
                    // There is no WHERE clause, so every row is overwritten. On an empty table the
                    // UPDATE stores nothing, because no row is inserted here.
                    sql = "UPDATE gcm_token " +
                            " SET GCMToken = ?, " +
                            " Status = 1; ";
                    db.execSQL(sql, new Object[]{String.valueOf(gcm_token)});
                }
                else if(mode == 3){
                    // Only the row holding exactly this token is changed.
                    sql = "UPDATE gcm_token " +
                            " SET Status = 0 " +
                            " WHERE GCMToken = ?; ";
                    db.execSQL(sql, new Object[]{String.valueOf(gcm_token)});
                }
            }

        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  response;
    }


    // mode 1: subjectID is a subject and chapters the chapter ids; mode 2: subjectID is a QuaterlyTestStatusID
    public String testChapters(int subjectID, String chapters,

                           int mode){
        // Returns four "#" fields per chapter: ChapterRandomName, ChapterNumber, ChapterName,
        // ChapterRandomPassword. Chapters are ordered by ChapterNumber and limited to subjects
        // with SubjectType 1. Two chapters give eight fields. A mode other than 1 or 2 leaves the
        // query empty, and "" is returned.
        SQLiteDatabase db = null;
        String response = "";
        Cursor c,c1;
        String chapters_from_database = "";

        String sql = "";

        try {
            db = this.getWritableDatabase();

            if( mode == 2){

                // In mode 2 the chapter list comes from the quarterly row's Chapters column
                // instead of the chapters argument.
                sql = " SELECT Chapters " +
                        "FROM quaterly_test_status " +
                        "WHERE (QuaterlyTestStatusID = " + subjectID + ") ;";
                c1 = db.rawQuery(sql, null);
                if (c1.moveToFirst()) {
                    do {
                        chapters_from_database = c1.getString(0);

                    } while (c1.moveToNext());

                }

            }

            if(mode == 1) {

                // Both the subject and chapters are spliced in, so chapters must be a comma list
                // of numeric IDs.
                sql = "SELECT A.ChapterRandomName, A.ChapterNumber, A.ChapterName, " +
                        "A.ChapterRandomPassword " +
                        " FROM chapter_master_test AS A " +
                        " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID " +
                        " WHERE (B.SubjectID = " + subjectID + ") " +
                        "AND (A.ChapterID IN (" + chapters + ")) " +
                        "AND (B.SubjectType = 1) " +
                        "ORDER BY A.ChapterNumber;";
            }
            else if(mode == 2){
                // Joining quarterly_test_status finds the attempt's subject, so only the attempt
                // ID is needed.
                sql = "SELECT A.ChapterRandomName, A.ChapterNumber, A.ChapterName, " +
                        "A.ChapterRandomPassword " +
                        " FROM chapter_master_test AS A " +
                        " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID " +
                        " INNER JOIN quaterly_test_status AS C ON C.SubjectID = B.SubjectID " +
                        " WHERE (C.QuaterlyTestStatusID = " + subjectID + ") " +
                        "AND (A.ChapterID IN (" + chapters_from_database + ")) " +
                        " AND (B.SubjectType = 1) " +
                        "ORDER BY A.ChapterNumber;";
            }



            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do{
                    // The first chapter's fields are written without a leading "#", so the whole
                    // result splits into groups of exactly four.
                    if (response == ""){
                        response = c.getString(0)+"#"+
                                c.getString(1)+"#"+c.getString(2)+"#"+c.getString(3);
                    }
                    else{
                        response = response+"#"+
                                c.getString(0)+"#"+
                                c.getString(1)+"#"+c.getString(2)+"#"+c.getString(3);
                    }
                } while(c.moveToNext());
            }


        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  response;
    }

    // mode 1 lists the latest messages; otherwise data ("title#message#ticker#priority#date") is stored
    public String gcmMessages(int mode,
                              String data,
                              String image,
                              String link){

        // In mode 1 each message takes ten "#" fields: MessageID, Title, Message, Ticker,
        // Priority, Date, LocalDateAndTime as dd-mm-yyyy, MessageRead, Image and Link. An empty
        // Image or Link is written as "NULL", so no message adds an empty field. Three messages
        // therefore split into 30 fields.
        String return_response = "";

        String sql;

        Cursor c;

        try {
            if (mode == 1) {
                    // Only the 100 newest messages by LocalDateAndTime are listed.
                    // strftime('%d-%m-%Y') yields NULL when the stored value is not a date SQLite
                    // can parse.
                    sql = "SELECT MessageID, Title, Message, Ticker, Priority, Date, " +
                            "strftime('%d-%m-%Y', LocalDateAndTime), MessageRead, Image, Link   " +
                            " FROM gcm_message_master " +
                            " ORDER BY LocalDateAndTime DESC LIMIT 100; ";
                    c = this.getWritableDatabase().rawQuery(sql, null);
                    if (c.moveToFirst()) {

                    do {
                        // The first message carries no leading "#", and each later one starts with
                        // "#", so messages are not separated by empty fields.
                        if(return_response.equals("")){
                            return_response = c.getString(0) + "#" +
                                    c.getString(1) + "#" +
                                    c.getString(2) + "#" +
                                    c.getString(3) + "#" +
                                    c.getString(4) + "#" +
                                    c.getString(5) + "#" +
                                    c.getString(6) + "#" +
                                    c.getString(7) + "#";


                            // MessageRead is followed by "#" before Image, and Image by "#" before
                            // Link, so Link always ends the record.
                            if (c.getString(8).equals("")){
                                return_response += "NULL";

                            }
                            else{
                                return_response += c.getString(8);
                            }
                            return_response += "#";
                            if (c.getString(9).equals("")){
                                return_response += "NULL";

                            }
                            else{
                                return_response += c.getString(9);

                            }




                        }
                        else{
                            // The later branch puts "#" before every field, including Image and
                            // Link, and produces the same ten-field layout.
                            return_response = return_response + "#" +
                                    c.getString(0) + "#" +
                                    c.getString(1) + "#" +
                                    c.getString(2) + "#" +
                                    c.getString(3) + "#" +
                                    c.getString(4) + "#" +
                                    c.getString(5) + "#" +
                                    c.getString(6) + "#" +
                                    c.getString(7);
                            if (c.getString(8).equals("")){
                                return_response += "#";
                                return_response += "NULL";

                            }
                            else{
                                return_response += "#";
                                return_response += c.getString(8);
                            }
                            if (c.getString(9).equals("")){
                                return_response += "#";
                                return_response += "NULL";

                            }
                            else{
                                return_response += "#";
                                return_response += c.getString(9);

                            }




                        }
                    }
                    while (c.moveToNext());
                    }


            } else {

                // An empty data string stores nothing, and the method returns "".
                if(data !="") {
                    // data must hold at least five "#" fields, such as "T#M#K#1#<date>". With
                    // fewer, reading data_arr[4] throws, the inner catch logs it, and no row is
                    // stored.
                    String[] data_arr = data.split("#");
                    SQLiteDatabase db = this.getWritableDatabase();
                    try {
                        sql = "INSERT INTO gcm_message_master " +
                                "(Title, Message, Ticker, Priority, " +
                                "Date, LocalDateAndTime, MessageRead, Image, Link)  VALUES (" +
                                "?," +
                                "?," +
                                "?," +
                                "?," +
                                "?, " +
                                "?, " +
                                "0," +
                                "?," +
                                "?); ";
                        // The fifth field is bound twice, so it fills both Date and
                        // LocalDateAndTime. The mode 1 listing sorts and formats by that value.
                        // MessageRead starts at 0, which getMessageCounts counts as unread.
                        db.execSQL(sql, new Object[]{
                                data_arr[0],
                                data_arr[1],
                                data_arr[2],
                                data_arr[3],
                                data_arr[4],
                                data_arr[4],
                                String.valueOf(image),
                                String.valueOf(link)});

                    }
                    catch (Exception e){
                        Log.i("Error Exception", e.getMessage());
                    }
                }

            }

        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  return_response;
    }

    /**
     * Returns one active subscription as six comma fields: StudentID, StandardID, ExpiryDate,
     * UniqueActNo, PackageMap, StandardName. With a name it looks only at that standard. With ""
     * it takes the highest StandardID. Among several candidates the greatest ExpiryDate text wins,
     * and an empty ExpiryDate sorts lowest. The result is "" when no active row matches.
     */
    public String studentSubscription(String standardName){

        String sql = "";
        String[] args = null;
        String return_response = "";
        Cursor c;

        try {

            if (standardName != ""){
                sql = "SELECT A.StudentID, A.StandardID, A.ExpiryDate, A.UniqueActNo, " +
                        "A.PackageMap, B.StandardName " +
                        "FROM student_subscription_master AS A " +
                        "INNER JOIN standard_master AS B ON B.StandardID = A.StandardID " +
                        "WHERE (B.StandardName = ?) " +
                        "AND (A.PackageActive = 1) " +
                        "ORDER BY A.StandardID DESC, A.ExpiryDate DESC LIMIT 1;";
                // Only the name is bound, so the query without a name passes args as null, with no
                // placeholders.
                args = new String[]{String.valueOf(standardName)};

            }
            else{
                sql = "SELECT A.StudentID, A.StandardID, A.ExpiryDate, A.UniqueActNo, " +
                        "A.PackageMap, B.StandardName " +
                        "FROM student_subscription_master AS A " +
                        "INNER JOIN standard_master AS B ON B.StandardID = A.StandardID " +
                        "WHERE (A.PackageActive = 1) " +
                        "ORDER BY A.StandardID DESC, A.ExpiryDate DESC LIMIT 1;";
            }

            // LIMIT 1 means the loop below runs at most once, and the "," branch is never reached.
            c = this.getWritableDatabase().rawQuery(sql, args);
            if (c.moveToFirst()) {
                do {
                    if(return_response == "") {
                        return_response = c.getString(0)+","+
                                c.getString(1)+","+c.getString(2)+","+
                                c.getString(3)+","+c.getString(4)+","+
                                c.getString(5);
                    }
                    else{
                        return_response = return_response+","+c.getString(0)+","+
                                c.getString(1)+","+c.getString(2)+","+
                                c.getString(3)+","+c.getString(4)+","+
                                c.getString(5);

                    }
                } while (c.moveToNext());
            }


        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        }
        return  return_response;
    }


    public String getLastStudentIds(String standard_name, int login_mode)
    {   // get last used student id, with the standard id when login_mode is not 1
        // Prefers the subscription table's highest StudentID, and falls back to the signup
        // table's. For example, with no subscription rows, signup maximum 42, login_mode 2 and a
        // standard whose ID is 201, the result is "42,201".
        String std_student_ids = "";
        int last_student_id_signup = 0;
        int last_student_id_subscription = 0;
        String sql_query = "";
        int last_standard_id = 0;
        Cursor crs;
        SQLiteDatabase d;

        try {
            // set query to get standard id for current standard
            sql_query = "SELECT StandardID FROM standard_master WHERE StandardName = ?; ";

            // get data
            d = this.getWritableDatabase();

            // last student id from signup table
            crs = d.rawQuery("SELECT StudentID FROM student_signup_master GROUP BY StudentID ORDER BY StudentID DESC LIMIT 1; ", null);
            // GROUP BY with ORDER BY StudentID DESC LIMIT 1 leaves only the largest StudentID, so
            // this loop runs at most once.
            if (crs.moveToFirst()) {
                do {
                    last_student_id_signup = Integer.parseInt(crs.getString(0));
                }
                while (crs.moveToNext());
            }

            // std id for current standard
            crs = d.rawQuery(sql_query, new String[]{String.valueOf(standard_name)});
            // An unknown standard name leaves last_standard_id at 0, and for login_mode other than
            // 1 the method then returns "".
            if (crs.moveToFirst()) {
                do {
                    last_standard_id = Integer.parseInt(crs.getString(0));
                }
                while (crs.moveToNext());
            }

            // last student id from subscription table
            crs = d.rawQuery("SELECT StudentID FROM student_subscription_master GROUP BY StudentID ORDER BY StudentID DESC LIMIT 1; ", null);
            if (crs.moveToFirst()) {
                do {
                    last_student_id_subscription = Integer.parseInt(crs.getString(0));
                }
                while (crs.moveToNext());
            }

            // prepare string
            if (login_mode==1)
            {
                // When login_mode is 1, only the student ID is returned, and the standard lookup
                // above has no effect on the result.
                if (last_student_id_subscription>0)
                    std_student_ids = String.valueOf(last_student_id_subscription);
                else if (last_student_id_signup>0)
                    std_student_ids = String.valueOf(last_student_id_signup);
            }
            else
            {
                // Both an ID above 0 and a known standard are needed. If either is missing the
                // result stays "".
                if (last_standard_id>0)
                {
                    if (last_student_id_subscription>0)
                        std_student_ids = String.valueOf(last_student_id_subscription) +","+ String.valueOf(last_standard_id);
                    else if (last_student_id_signup>0)
                        std_student_ids = String.valueOf(last_student_id_signup) +","+ String.valueOf(last_standard_id);
                }
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return std_student_ids;
    }

    public String getRelatedSubjects(String test_mode, int test_id, int subject_mode)
    {
        // Returns three "#" fields per subject: SubjectID, SubjectName, SubjectRandomName. The
        // subjects come from the same standard as test_id, with type 1 subjects normally or the
        // listed type 3 core subjects when subject_mode is 2. They keep to the Olympiad or
        // non-Olympiad group that test_id's own subject belongs to.
        String related_subjects = "";
        String tmp_test_name = "";
        String sql_query = "";
        String sql_query_test = "";
        Cursor crs;
        SQLiteDatabase d;

        try {
            // get data
            d = this.getWritableDatabase();

            // get test name
            sql_query_test = "SELECT SubjectName FROM subject_master WHERE (SubjectID = "+ test_id +");";
            // The subject's name decides the Olympiad filter. An unknown test_id leaves the name
            // "", which selects non-Olympiad subjects, but its standard subquery is then empty and
            // no rows come back.
            crs = d.rawQuery(sql_query_test, null);
            if (crs.moveToFirst()) {
                do {
                    tmp_test_name = crs.getString(0);
                }
                while (crs.moveToNext());
            }

            // set query: subject_mode 2 reads type 3 subjects, any other value type 1 subjects
            sql_query = "SELECT SubjectID, SubjectName, SubjectRandomName  " +
                    " FROM subject_master   " +
                    " WHERE " +
                    (subject_mode == 2 ? " (SubjectType = 3) AND (SubjectName IN ('Math','Science','Physics','Chemistry','Biology')) AND " : " (SubjectType = 1) AND ") +
                    " (StandardID IN (SELECT StandardID FROM subject_master WHERE (SubjectID = "+ test_id +")))" +
                    (tmp_test_name.contains("Olympiad") ? " AND ( SubjectName LIKE '%Olympiad%') " :  " AND ( SubjectName NOT LIKE '%Olympiad%') ") +
                    " ORDER BY  CASE SubjectName  " +
                    " WHEN 'Math' THEN 0  " +
                    " WHEN 'Science' THEN 1  " +
                    " WHEN 'Science Practicals' THEN 2  " +
                    " WHEN 'Environmental Studies' THEN 3  " +
                    " WHEN 'History' THEN 4  " +
                    " WHEN 'Geography' THEN 5  " +
                    " WHEN 'Civics' THEN 6  " +
                    " WHEN 'Economics' THEN 7  " +
                    " WHEN 'Math Olympiad' THEN 8  " +
                    " WHEN 'Science Olympiad' THEN 9  " +
                    " WHEN 'Physics' THEN 10  " +
                    " WHEN 'Chemistry' THEN 11  " +
                    " WHEN 'Biology' THEN 12  " +
                    " END; ";


            // get data
            crs = d.rawQuery(sql_query, null);
            // Subjects follow the CASE order. A name not listed there gets NULL, and SQLite sorts
            // NULL before every number, so such subjects come first.
            if (crs.moveToFirst()) {
                do {
                    // The first subject is written without a leading "#", so the result splits
                    // into groups of exactly three.
                    if (related_subjects.equals("")) related_subjects = crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2);
                    else related_subjects = related_subjects +"#"+ crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2);
                }
                while (crs.moveToNext());
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return related_subjects;
    }


    public String getChapters(String std_name, int sub_id, String sub_name, int test_mode)
    {   // test mode: 1 - chapters from chapter_master_test, otherwise from chapter_master
        // Returns seven "#" fields per chapter: ChapterID, ChapterNumber, ChapterName,
        // ChapterRandomName, SubjectID, SubjectName, SubjectRandomName. Rows are ordered by
        // subject and then ChapterNumber. When the subject changes, a separator group is inserted:
        // "-1#-1#----------##-1##", split on "#", gives exactly seven fields (-1, -1, dashes, "",
        // -1, "", ""), so every group stays seven fields long.
        String chapters = "";
        String last_sub_name = "";
        String new_std_name = std_name;
        String sql_query = "";  // this will be SQL query to use

        try {
            SQLiteDatabase d = this.getWritableDatabase();

            // set query
            if (test_mode == 1)
                sql_query = "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, A.ChapterRandomName, A.SubjectID, B.SubjectName, B.SubjectRandomName  "+
                        "FROM chapter_master_test AS A  " +
                        "INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  " +
                        "WHERE (A.SubjectID IN ("+ sub_id +")) AND (B.SubjectType = 1)  " +
                        "ORDER BY A.SubjectID, A.ChapterNumber;";
            else
            {
                // For ordinary subjects only the given ID is used. The section subjects below
                // replace it with a comma list of IDs.
                String sub_ids = String.valueOf(sub_id);

                // section subjects read the chapters of all subject ids of the standard
                if (sub_name.equals("English Reading and Writing Section") || sub_name.equals("Grammar Section"))
                {
                    // Standards 6th to 10th all read the 10th standard's English sections. For
                    // example, "Grammar Section" for "7th" looks up "10th".
                    if (new_std_name.equals("10th") || new_std_name.equals("9th")
                            || new_std_name.equals("8th") || new_std_name.equals("7th")
                            || new_std_name.equals("6th"))
                        new_std_name = "10th";
                    // This yields the IDs of both English section subjects of that standard, for
                    // example "31,32". If none are found the IN list is empty and no chapters come
                    // back.
                    sub_ids = getSubjectIdsForStandard(new_std_name, 1);
                }
                else if (sub_name.equals("Hindi Grammar Section") || sub_name.equals("Hindi Reading and Writing Section"))
                {
                    // For the Hindi sections the 5th standard is mapped to "10th" as well.
                    if (new_std_name.equals("10th") || new_std_name.equals("9th")
                            || new_std_name.equals("8th") || new_std_name.equals("7th")
                            || new_std_name.equals("6th") || new_std_name.equals("5th"))
                        new_std_name = "10th";
                    // Mode 2 of getSubjectIdsForStandard selects the two Hindi section subjects.
                    sub_ids = getSubjectIdsForStandard(new_std_name, 2);
                }

                // Only chapters whose subject has SubjectType 3 are read from chapter_master in
                // this branch.
                sql_query = "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, A.ChapterRandomName, A.SubjectID, B.SubjectName, B.SubjectRandomName  "+
                        "FROM chapter_master AS A " +
                        "INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  " +
                        "WHERE (A.SubjectID IN ("+ sub_ids +")) AND (B.SubjectType = 3)  " +
                        "ORDER BY A.SubjectID, A.ChapterNumber;";
            }

            // get chapters
            Cursor crs = d.rawQuery(sql_query, null);
            if (crs.moveToFirst()) {
                do {
                    // separator entry between subjects
                    if (!last_sub_name.equals("") && !last_sub_name.equals(crs.getString(5)) )
                        chapters = chapters +"#-1#-1#----------##-1##";

                    // Records the subject of this row, so the next row can tell whether a
                    // separator is due before it.
                    last_sub_name = crs.getString(5);

                    // The first group has no leading "#". A separator is never added before the
                    // first row because last_sub_name is still "" then.
                    if (chapters.equals("")) chapters = crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2) +"#"+ crs.getString(3) +"#"+ crs.getString(4) +"#"+ crs.getString(5) +"#"+ crs.getString(6);
                    else chapters = chapters +"#"+ crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2) +"#"+ crs.getString(3) +"#"+ crs.getString(4) +"#"+ crs.getString(5) +"#"+ crs.getString(6);
                } while(crs.moveToNext());
            }
        } catch (Exception e) { Log.i("DB Exception", e.getMessage()); }

        return chapters;
    }

    public void deactivatePackage(int student_id, int standard_id, int subscription_id)
    {   // deactivate package for given student_id and subscription id
        // Only rows matching all three IDs are switched off. They stay in the table with
        // PackageActive 0, so getStandardNames, studentSubscription and updatePackage no longer
        // treat them as active.
        SQLiteDatabase d;
        String query = "";

        try
        {
            d = this.getWritableDatabase();

            // query
            query = " UPDATE student_subscription_master " +
                    " SET PackageActive = 0 " +
                    " WHERE (StudentID = " + student_id + ") AND (StandardID = " + standard_id + ") " +
                    " AND (UniqueActNo = " + subscription_id + "); ";

            // execute query
            d.execSQL(query);
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
    }

    public void recordLoginLogout(int i_student_id, int i_standard_id, int i_unique_act_no,
                                  String date_time_login_logout, int i_login_logout,
                                  String version_no, String device_id)
    {   // keep record of all logins and logouts for time tracking
        // On login a new row is added. On logout, LogoutDateAndTime is set only on the latest
        // login row, by LoginDateAndTime, for this student, standard and UniqueActNo.
        SQLiteDatabase d;
        String query = "";
        Object[] args;

        try {
            // get data
            d = this.getWritableDatabase();

            // query
            if (i_login_logout == 1) // login
            {
                // The three text values are bound, and the IDs are spliced in as numbers.
                query = "INSERT INTO student_login_details(StudentID, StandardID, UniqueActNo, LoginDateAndTime, VersionNo, AndroidID) " +
                        "VALUES ("+ i_student_id + ", "+ i_standard_id + ", "+ i_unique_act_no + ", ?, ?, ?)";
                args = new Object[]{date_time_login_logout, version_no, device_id};
            }
            else // logout
            {
                // "Latest" is decided by the text order of LoginDateAndTime as the callers passed
                // it. When no login row matches, the subquery gives NULL, and no row is updated.
                query = "UPDATE student_login_details SET LogoutDateAndTime = ?  " +
                        "WHERE (ID = (SELECT ID FROM student_login_details WHERE " +
                        "(StudentID = " + i_student_id + ") AND (StandardID = "+ i_standard_id + ") " +
                        "AND (UniqueActNo = "+ i_unique_act_no +") " +
                        "ORDER BY LoginDateAndTime DESC LIMIT 1));";
                args = new Object[]{date_time_login_logout};
            }

            // execute query
            d.execSQL(query, args);
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
    }

    public void updatePackage(int student_id, int standard_id, int subscription_id,
                              String newPackageMap, String subjectNames)
    {   // update package for given standard
        // Only a row that is still active is changed. A package already switched off by
        // deactivatePackage keeps its old map and names.
        SQLiteDatabase d;
        String query = "";

        try
        {
            d = this.getWritableDatabase();

            // query
            query = " UPDATE student_subscription_master " +
                    " SET PackageMap = ?, SubjectNames = ? " +
                    " WHERE (StudentID = " + student_id + ") AND (StandardID = " + standard_id + ") " +
                    " AND (UniqueActNo = " + subscription_id + ") AND (PackageActive = 1); ";

            // execute query
            d.execSQL(query, new Object[]{newPackageMap, subjectNames});
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
    }

    public void insertSubscription(int student_id, int standard_id, int unique_act_no, String exp_date,
                                   String packageMap, String subjectNames)
    {   // make new entry in subscription table
        // Adds an active row (PackageActive 1). The method does not look for an existing row, so
        // repeated calls can leave several active rows for the same standard.
        SQLiteDatabase d;
        String query = "";

        try {
            d = this.getWritableDatabase();

            query = "INSERT INTO student_subscription_master (StudentID, StandardID, ExpiryDate, UniqueActNo, PackageMap, PackageActive, SubjectNames) " +
                    "VALUES ("+ student_id +", "+ standard_id +", ?, "+ unique_act_no +", ?, 1, ?)";

            // execute query
            d.execSQL(query, new Object[]{exp_date, packageMap, subjectNames});

        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
    }

    public String getLoginDetails(int i_limit)
    {   // get login, logout details
        // Returns up to 100 login rows, oldest first, with eight comma fields each: ID, StudentID,
        // StandardID, UniqueActNo, LoginDateAndTime, LogoutDateAndTime, VersionNo, AndroidID.
        // deleteStudentLogins expects this layout and takes the first of every eight values as the
        // ID to delete.
        String login_details = "";
        String query = "";
        SQLiteDatabase d;

        try {
            d = this.getWritableDatabase();

            query = "SELECT ID, StudentID, StandardID, UniqueActNo, LoginDateAndTime, LogoutDateAndTime, VersionNo, AndroidID " +
                    "  FROM student_login_details " +
                    " ORDER BY LoginDateAndTime " +
                    " LIMIT 100;";

            // get data
            Cursor crs = d.rawQuery(query, null);
            if (crs.moveToFirst()) {
                do {
                    // A session without a logout gives the text "null" in the sixth field, because
                    // getString returns null for NULL.
                    if (login_details == "")
                        login_details = crs.getString(0)+","+crs.getString(1)+","+crs.getString(2)+","+crs.getString(3)
                                +","+crs.getString(4)+","+crs.getString(5)+","+crs.getString(6)+","+crs.getString(7);
                    else login_details = login_details+","+crs.getString(0)+","+crs.getString(1)+","+crs.getString(2)+","+crs.getString(3)
                            +","+crs.getString(4)+","+crs.getString(5)+","+crs.getString(6)+","+crs.getString(7);
                }
                while (crs.moveToNext());
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return login_details;
    }

    public String getTestReport(int quaterly_test_status_id, int is_quaterly_test)
    {   // get test report
        // Returns nine "###" fields: start date and end date as dd-mm-yyyy, chapter name or names,
        // subject, total questions, correct answers, wrong answers, and start and end time as
        // HH:MM. Only attempts with TestStatus 3 are counted. Any is_quaterly_test other than 0 or
        // 1 returns "".
        String report_details = "";
        String sql_query = "";
        String sql_query_ch = "";
        String q_test_chapters = "";
        String q_test_chapter_names  = "";
        SQLiteDatabase d;

        try {
            // get data
            d = this.getWritableDatabase();

            // Chapter names are collected first because the quarterly query has no chapter column
            // of its own. It selects '' there, and that field is replaced by these names.
            if (is_quaterly_test == 1) // getting list of chapters for test
            {
                sql_query_ch = " SELECT Chapters " +
                        " FROM quaterly_test_status " +
                        " WHERE (QuaterlyTestStatusID = "+ quaterly_test_status_id +") ;";

                // get data
                Cursor crs = d.rawQuery(sql_query_ch, null);
                if (crs.moveToFirst()) {
                    do {
                        q_test_chapters = crs.getString(0);
                    } while (crs.moveToNext());
                }

                // The stored list is spliced into the IN clause. An empty list matches nothing,
                // and the names stay "".
                sql_query_ch = " SELECT ChapterName " +
                        " FROM chapter_master_test " +
                        " WHERE ChapterID IN ("+ q_test_chapters +") ;";

                // get data
                crs = d.rawQuery(sql_query_ch, null);
                if (crs.moveToFirst()) {
                    do {
                        if (q_test_chapter_names.equals(""))
                            q_test_chapter_names = crs.getString(0);
                        else q_test_chapter_names = q_test_chapter_names +", "+ crs.getString(0);
                    } while (crs.moveToNext());
                }
            }

            if (is_quaterly_test == 0) // for chapter test
            {   // set query
                // Each question row joins F only when the chosen answer is marked right, and G
                // only when it is marked wrong. An unanswered question (StudentAnswerID 0) matches
                // neither. For example 20 questions with 12 right and 5 wrong leave 3 unanswered.
                // Without a GROUP BY the aggregate always returns one row, so an unfinished or
                // unknown attempt gives "null###null###null###null###0###0###0###null###null"
                // rather than "".
                sql_query = " SELECT strftime('%d-%m-%Y', A.StartingDateandTime) AS SDate,  strftime('%d-%m-%Y', A.EndingDateandTime) AS EDate, D.ChapterName, E.SubjectName,  " +
                        " COUNT(B.ChapterQuestionID) AS TotalQuestions,  " +
                        " COUNT(DISTINCT F.ChapterQuestionID) AS CorrectAnswers,  " +
                        " COUNT(DISTINCT G.ChapterQuestionID) AS WrongAnswers,  " +
                        " strftime('%H:%M', A.StartingDateandTime) AS STime, strftime('%H:%M', A.EndingDateandTime) AS ETime  " +
                        " FROM chapter_test_status AS A  " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID  " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID  " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID  " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID  " +
                        " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.IsRightAnswer = 1) AND (F.ChapterAnswerID = B.StudentAnswerID)  " +
                        " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 0) AND (G.ChapterAnswerID = B.StudentAnswerID)  " +
                        " WHERE (A.ChapterTestStatusID = "+ quaterly_test_status_id +") AND (A.TestStatus = 3); ";

                // get data
                Cursor crs = d.rawQuery(sql_query, null);
                if (crs.moveToFirst()) {
                    do {
                        // The single aggregate row is written as is, so the counts arrive as text
                        // such as "20", "12" and "5".
                        report_details = crs.getString(0) +"###"+ crs.getString(1) +"###"+ crs.getString(2) +"###"
                                + crs.getString(3)  +"###"+ crs.getString(4) +"###"+ crs.getString(5)
                                +"###"+ crs.getString(6) +"###"+ crs.getString(7) +"###"+ crs.getString(8);
                    } while(crs.moveToNext());
                }
            }
            else if (is_quaterly_test == 1) // for quaterly test only
            {    // set query
                // Same counting as for a chapter test, but over the quarterly question rows. The
                // subject comes from the attempt itself.
                sql_query = " SELECT strftime('%d-%m-%Y', A.StartingDateandTime) AS SDate,  strftime('%d-%m-%Y', A.EndingDateandTime) AS EDate, '' AS ChapterName, E.SubjectName,  " +
                        " COUNT(B.ChapterQuestionID) AS TotalQuestions,  " +
                        " COUNT(DISTINCT F.ChapterQuestionID) AS CorrectAnswers,  " +
                        " COUNT(DISTINCT G.ChapterQuestionID) AS WrongAnswers,  " +
                        " strftime('%H:%M', A.StartingDateandTime) AS STime, strftime('%H:%M', A.EndingDateandTime) AS ETime  " +
                        " FROM quaterly_test_status AS A  " +
                        " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID  " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID  " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID  " +
                        " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.IsRightAnswer = 1) AND (F.ChapterAnswerID = B.StudentAnswerID)  " +
                        " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 0) AND (G.ChapterAnswerID = B.StudentAnswerID)  " +
                        " WHERE (A.QuaterlyTestStatusID = "+ quaterly_test_status_id +") AND (A.TestStatus = 3); ";

                // get data
                Cursor crs = d.rawQuery(sql_query, null);
                if (crs.moveToFirst()) {
                    do {
                        // Position 2 is filled with the chapter names gathered above instead of
                        // the query's empty column.
                        report_details = crs.getString(0) +"###"+ crs.getString(1) +"###"+ q_test_chapter_names +"###"
                                + crs.getString(3)  +"###"+ crs.getString(4) +"###"+ crs.getString(5)
                                +"###"+ crs.getString(6) +"###"+ crs.getString(7) +"###"+ crs.getString(8);
                    } while(crs.moveToNext());
                }
            }

        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return report_details;
    }

    public String checkSubscription(int login_mode, int student_id, int standard_id)
    {   // check if students has any subscription for given standard
        // With login_mode 1, returns the StudentID when a subscription row with an empty
        // ExpiryDate exists, else "". Any other mode stores such a blank row and returns "".
        String subscription = "";
        String sql_query = "";
        SQLiteDatabase d;

        try {
            if (login_mode == 1) {

                // set query
                sql_query = "SELECT StudentID " +
                        " FROM student_subscription_master " +
                        " WHERE (StudentID = " + student_id + ") AND (StandardID = " + standard_id + ") AND (ExpiryDate = ''); ";

                // get data
                d = this.getWritableDatabase();
                Cursor crs = d.rawQuery(sql_query, null);
                if (crs.moveToFirst()) {
                    do {
                        subscription = crs.getString(0);
                    } while (crs.moveToNext());
                }
            }
            else
            {   // insert blank subscription row
                d = this.getWritableDatabase();
                try {
                    // The blank row is active, with UniqueActNo 0 and empty ExpiryDate, PackageMap
                    // and SubjectNames. Its empty ExpiryDate keeps it out of
                    // checkOrDeleteSubscription, which only touches dated rows.
                    d.execSQL("INSERT INTO student_subscription_master (StudentID, StandardID, ExpiryDate, UniqueActNo, PackageMap, PackageActive, SubjectNames) " +
                            "VALUES ("+ student_id +", "+ standard_id +",'', 0, '', 1, '')");
                } catch (Exception e) {Log.i("Error Exception", e.getMessage()); }
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return subscription;
    }


    // LVStatus 1 returns the latest launch time; LVStatus 2 upserts records of 16 '#'-separated fields each
    public String fetchOrSyncLiveVideos(int LVStatus, String LVData) {

        // Each record's 16 fields are, by index: 0 StandardID, 1 StandardName, 2
        // StandardRandomName, 3 SubjectID, 4 SubjectName, 5 SubjectRandomName, 6 ChapterID, 7
        // ChapterNumber, 8 ChapterName, 9 ChapterRandomName, 10 LiveVideoID, 11 LiveVideoNumber,
        // 12 LiveVideoName, 13 LiveVideoRandomName, 14 LiveVideoRandomPassword, 15
        // LaunchedDateAndTime.
        String output = "";

        try {

            if (LVStatus == 1) {
                SQLiteDatabase db = this.getWritableDatabase();
                // The caller can pass this latest launch time back to fetch only newer records. On
                // an empty table MAX yields NULL, and the method returns null rather than "".
                Cursor cursor = db.rawQuery("SELECT  MAX(LaunchedDateAndTime) FROM live_video_master_new_2 ", null);
                if (cursor.moveToFirst()) {
                    do {
                        output = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else if (LVStatus == 2) {

                int Exists;

                // An empty LVData string writes nothing.
                if(!LVData.equals("")){

                    SQLiteDatabase db = this.getWritableDatabase();

                    // String.split drops trailing empty strings. If the last record ends in empty
                    // fields, the array is shorter and that record falls outside the division by
                    // 16.
                    String[] arrayStringReturn = LVData.split("#");

                    // Only whole records are read. For example 35 fields give two records, and the
                    // last three fields are ignored. No transaction wraps the loop, so records
                    // handled before an error stay written.
                    for(int i=0;i<arrayStringReturn.length/16;i++){

                        Exists = 0;

                        // Each level is written before the next, in the order standard, subject,
                        // chapter, video, so a new row's parent already exists when it is
                        // inserted.
                        Cursor cursor = db.rawQuery("SELECT  StandardID FROM standard_master WHERE StandardID = ?; ", new String[]{arrayStringReturn[i*16+0]});
                        if (cursor.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        // An existing standard gets only its name updated. The random name in
                        // field 2 is written only when the row is first inserted.
                        if(Exists > 0){
                            db.execSQL("UPDATE standard_master SET StandardName = ? WHERE StandardID = ?;",
                                    new Object[]{arrayStringReturn[i*16+1], arrayStringReturn[i*16+0]});
                        }
                        else{
                            db.execSQL("INSERT INTO standard_master(StandardID, StandardName, StandardRandomName)   VALUES (?, ?, ?); ",
                                    new Object[]{arrayStringReturn[i*16+0], arrayStringReturn[i*16+1], arrayStringReturn[i*16+2]});
                        }

                        Exists = 0;

                        // A subject ID found in the table counts as existing. Otherwise a new
                        // subject is created with SubjectType 3 under the record's standard.
                        Cursor cursor2 = db.rawQuery("SELECT  SubjectID FROM subject_master WHERE SubjectID = ?; ", new String[]{arrayStringReturn[i*16+3]});
                        if (cursor2.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor2.getString(0));
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();

                        if(Exists > 0){
                            db.execSQL("UPDATE subject_master SET SubjectName = ? WHERE SubjectID = ?;",
                                    new Object[]{arrayStringReturn[i*16+4], arrayStringReturn[i*16+3]});
                        }
                        else{
                            // The subject's random name (field 5) is stored only on insert, and a
                            // later sync changes just its name.
                            db.execSQL("INSERT INTO subject_master(SubjectID, StandardID, SubjectName, SubjectRandomName, SubjectType)   VALUES (?, ?, ?, ?, 3); ",
                                    new Object[]{arrayStringReturn[i*16+3], arrayStringReturn[i*16+0], arrayStringReturn[i*16+4], arrayStringReturn[i*16+5]});
                        }

                        Exists = 0;

                        // The chapter is matched on field 6. Only its name is refreshed when
                        // found, and its number and random name are written only on insert.
                        Cursor cursor3 = db.rawQuery("SELECT  ChapterID FROM chapter_master WHERE ChapterID = ?; ", new String[]{arrayStringReturn[i*16+6]});
                        if (cursor3.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor3.getString(0));
                            } while (cursor3.moveToNext());
                        }
                        cursor3.close();

                        if(Exists > 0){
                            db.execSQL("UPDATE chapter_master SET ChapterName = ? WHERE ChapterID = ?;",
                                    new Object[]{arrayStringReturn[i*16+8], arrayStringReturn[i*16+6]});
                        }
                        else{
                            db.execSQL("INSERT INTO chapter_master(ChapterID, SubjectID, ChapterNumber, ChapterName, ChapterRandomName)   VALUES (?, ?, ?, ?, ?); ",
                                    new Object[]{arrayStringReturn[i*16+6], arrayStringReturn[i*16+3], arrayStringReturn[i*16+7], arrayStringReturn[i*16+8], arrayStringReturn[i*16+9]});
                        }

                        Exists = 0;

                        // The video row is matched on field 10. When it exists, its number, name
                        // and launch time are refreshed, while the random name and password keep
                        // their first values.
                        Cursor cursor4 = db.rawQuery("SELECT  LiveVideoID FROM live_video_master_new_2 WHERE LiveVideoID = ?; ", new String[]{arrayStringReturn[i*16+10]});
                        if (cursor4.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor4.getString(0));
                            } while (cursor4.moveToNext());
                        }
                        cursor4.close();

                        if(Exists > 0){
                            db.execSQL("UPDATE live_video_master_new_2 SET LiveVideoNumber = ?, LiveVideoName = ?, LaunchedDateAndTime = ? WHERE (LiveVideoID = ?);",
                                    new Object[]{arrayStringReturn[i*16+11], arrayStringReturn[i*16+12], arrayStringReturn[i*16+15], arrayStringReturn[i*16+10]});
                        }
                        else{
                            // New videos always get LiveVideoType 1 and are linked to the chapter
                            // in field 6.
                            db.execSQL("INSERT INTO live_video_master_new_2(LiveVideoID,ChapterID,LiveVideoType,LiveVideoNumber,LiveVideoName,LiveVideoRandomName,LiveVideoRandomPassword,LaunchedDateAndTime) " +
                                    "  VALUES (?,?, 1,?,?,?,?,?) ",
                                    new Object[]{arrayStringReturn[i*16+10], arrayStringReturn[i*16+6], arrayStringReturn[i*16+11], arrayStringReturn[i*16+12], arrayStringReturn[i*16+13], arrayStringReturn[i*16+14], arrayStringReturn[i*16+15]});
                        }
                    }

                }
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }

    public String getSubjectIdsForStandard(String Standard, int IsForSubjectIds) {

        // Returns a comma list of the subject IDs whose names match the chosen pair, for example
        // "31,32", ready to splice into an SQL IN clause as getChapters does.
        String SubjectSplit = "";
        String output = "";

        try {

            // IsForSubjectIds 1 selects the two English section subjects, and 2 the two Hindi
            // ones. Any other value leaves the IN list empty, which matches nothing and returns
            // "".
            if(IsForSubjectIds == 1){
                SubjectSplit = "'English Reading and Writing Section', 'Grammar Section'";
            } else if (IsForSubjectIds == 2){
                SubjectSplit = "'Hindi Reading and Writing Section', 'Hindi Grammar Section'";
            }

            String query = " SELECT A.SubjectID " +
                    " FROM subject_master AS A" +
                    " INNER JOIN standard_master AS B ON B.StandardID = A.StandardID " +
                    " WHERE (A.SubjectName IN (" + SubjectSplit + ")) AND (B.StandardName = ?);";

            SQLiteDatabase db = this.getWritableDatabase();
            // The standard name is bound as a parameter. A null becomes the text "null" and
            // matches no standard.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Standard)});

            if (cursor.moveToFirst()) {
                do {
                    if(output.equals("")){
                        output = cursor.getString(0);
                    }
                    else{
                        output = output + "," + cursor.getString(0);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }

    public void markAllMessagesRead() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // No WHERE clause: every message is marked read, so getMessageCounts then reports 0
            // unread.
            db.execSQL(" UPDATE gcm_message_master  SET MessageRead = 1");
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
    }

    public void saveStudentAnswer(int _TestStatusID, int _ChapterQuestionID, int _StudentAnswerID, int _TestType) {

        // The answer is written only when the attempt really contains the question. The lookup
        // below must find the pair first. Otherwise nothing is changed. TestType 0 writes to
        // chapter tests, 1 to quarterly tests, and any other value writes nothing.
        int TestStatusID = 0, ChapterQuestionID = 0;

        try {

            if (_TestType == 0) {

                // The inner joins also require the question, its chapter and its subject to exist,
                // so a question left without its test_questions row cannot be answered.
                String query = " SELECT A.ChapterTestStatusID, B.ChapterQuestionID " +
                        " FROM chapter_test_status AS A " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                        " WHERE (A.ChapterTestStatusID = " + _TestStatusID + ") AND (B.ChapterQuestionID = " + _ChapterQuestionID + "); ";


                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        TestStatusID = Integer.parseInt(cursor.getString(0));
                        ChapterQuestionID = Integer.parseInt(cursor.getString(1));
                    } while (cursor.moveToNext());
                }

                // Both IDs above 0 show the lookup found the pair. The answer ID itself is not
                // checked against test_answers. Writing 0 returns the question to its unanswered
                // start value, which getTestReport counts as neither right nor wrong.
                if (ChapterQuestionID > 0 && TestStatusID > 0) {
                    db.execSQL(" UPDATE chapter_test_status_questions " +
                            "  SET StudentAnswerID = " + _StudentAnswerID + " " +
                            " WHERE (ChapterTestStatusID = " + _TestStatusID + ") AND (ChapterQuestionID = " + _ChapterQuestionID + "); ");
                }
            } else if (_TestType == 1) {
                // The quarterly check has no chapter join, because a quarterly attempt links to
                // its subject directly.
                String query = " SELECT A.QuaterlyTestStatusID, B.ChapterQuestionID " +
                        " FROM quaterly_test_status AS A " +
                        " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " WHERE (A.QuaterlyTestStatusID = " + _TestStatusID + ") AND (B.ChapterQuestionID = " + _ChapterQuestionID + "); ";

                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        TestStatusID = Integer.parseInt(cursor.getString(0));
                        ChapterQuestionID = Integer.parseInt(cursor.getString(1));
                    } while (cursor.moveToNext());
                }

                if (ChapterQuestionID > 0 && TestStatusID > 0) {
                    db.execSQL(" UPDATE quaterly_test_status_questions " +
                            "  SET StudentAnswerID = " + _StudentAnswerID + " " +
                            " WHERE (QuaterlyTestStatusID = " + _TestStatusID + ") AND (ChapterQuestionID = " + _ChapterQuestionID + "); ");
                }
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

    }

    // Every 8th comma-separated value, starting at the first, is a login ID to delete
    public void deleteStudentLogins(String _IDs) {

        // Example: the 16 values "5,1,201,3,...,6,1,201,3,..." hold two rows, so indexes 0 and 8
        // give IDs 5 and 6, and the statement becomes DELETE ... WHERE ID IN (?,?). Fewer than
        // eight values delete nothing.
        String query;
        String LoginIDs = "";
        String[] arrayStringReturn;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            // String.split drops trailing empty strings, so a last row whose final fields are
            // empty shortens the array, and integer division by 8 can leave that row out.
            arrayStringReturn = _IDs.split(",");

            // One bound argument per full row. Input from getLoginDetails holds at most 100 rows,
            // well within SQLite's limit on bound parameters.
            Object[] LoginIDArgs = new Object[arrayStringReturn.length / 8];

            for (int j = 0; j < arrayStringReturn.length / 8; j++) {
                if (LoginIDs == "") {
                    LoginIDs = "?";
                } else {
                    LoginIDs = LoginIDs + ",?";
                }
                // Only the first value of each eight-value group is taken. The other seven are
                // skipped.
                LoginIDArgs[j] = arrayStringReturn[j * 8];
            }

            // With no full row, no DELETE is run at all.
            if (LoginIDs != "") {
                query = "DELETE FROM student_login_details WHERE ID IN (" + LoginIDs + ");";
                db.execSQL(query, LoginIDArgs);
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

    }

    public String getMessageCounts() {

        // Returns "total#unread", for example "12#4". An empty table gives "0#0".
        String output = "";

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT MessageID, MessageRead  FROM gcm_message_master ", null);

            int TotalMessages = 0, UnreadMessages = 0;

            if (cursor.moveToFirst()) {
                do {
                    TotalMessages = TotalMessages + 1;
                    // Only a MessageRead stored as exactly "0" counts as unread. Messages stored
                    // by gcmMessages start at 0.
                    if (cursor.getString(1).equals("0")) {
                        UnreadMessages = UnreadMessages + 1;
                    }
                } while (cursor.moveToNext());
            }

            output = String.valueOf(TotalMessages) + "#" + String.valueOf(UnreadMessages);
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }

    public String getTestStatusDetails(int _TestStatusID, int _TestType)
    {
        /*
        TestType: 0 - Chapter Test, 1 - Quaterly Test

        Return String Format:
        TestStatus###TimeLeft###NumberofPauses###ChapterName###SubjectName@@@@@QuestionNumber1###ChapterQuestionID1###StudentAnswerID1###IsQuestionForReview1###QuestionDescription1###QuestionNumber2###...
        */

        String query;
        // outputType1 holds the header section and outputType2 the question list. They stay
        // separate until the finally block joins them.
        String output = "", outputType1 = "", outputType2 = "";

        String Chapters = "", ChapterNames = "";

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            // Quarterly tests have no single chapter, so the names of all chapters in the stored
            // list are joined with ", " and stand in for the chapter field.
            if(_TestType == 1){
                query = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + _TestStatusID + ") ;";
                Cursor cursor2 = db.rawQuery(query, null);
                if (cursor2.moveToFirst()) {
                    do {
                        Chapters = cursor2.getString(0);
                    } while (cursor2.moveToNext());
                }

                // An empty Chapters value gives an empty IN list, which matches nothing and leaves
                // ChapterNames "".
                query = " SELECT ChapterName FROM chapter_master_test WHERE ChapterID IN (" + Chapters + ") ;";
                Cursor cursor3 = db.rawQuery(query, null);
                if (cursor3.moveToFirst()) {
                    do {
                        if(ChapterNames.equals("")){
                            ChapterNames = cursor3.getString(0);
                        } else{
                            ChapterNames = ChapterNames + ", " + cursor3.getString(0);
                        }
                    } while (cursor3.moveToNext());
                }
            }

            if (_TestType == 0) {
                // Rows are ordered by QuestionNumber, so the question list follows the numbering
                // that startChapterTest gave.
                query = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, D.ChapterName, E.SubjectName, B.QuestionNumber, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, C.QuestionDescription " +
                        " FROM chapter_test_status AS A " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                        " WHERE (A.ChapterTestStatusID = " + _TestStatusID + ") " +
                        " ORDER BY B.QuestionNumber; ";

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        // The header is rewritten on every row. Its columns come from the attempt,
                        // its chapter and its subject, which are the same on every row, so the
                        // last write holds the same values as the first.
                        outputType1 = cursor.getString(0) + "###" + cursor.getString(1) + "###" + cursor.getString(2) + "###" + cursor.getString(3) + "###" + cursor.getString(4);
                        if (outputType2.equals("")) {
                            outputType2 = cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        } else {
                            outputType2 = outputType2 + "###" + cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        }
                    } while (cursor.moveToNext());
                }
            } else if (_TestType == 1) {
                // The quarterly query selects '' for the chapter field, and the joined names from
                // above are put in its place.
                query = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, '' AS ChapterName, E.SubjectName, B.QuestionNumber, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, C.QuestionDescription " +
                        " FROM quaterly_test_status AS A " +
                        " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                        " WHERE (A.QuaterlyTestStatusID = " + _TestStatusID + ") " +
                        " ORDER BY B.QuestionNumber; ";

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Position 3 of the header takes ChapterNames instead of the empty column
                        // 3 of the query.
                        outputType1 = cursor.getString(0) + "###" + cursor.getString(1) + "###" + cursor.getString(2) + "###" + ChapterNames + "###" + cursor.getString(4);
                        if (outputType2.equals("")) {
                            outputType2 = cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        } else {
                            outputType2 = outputType2 + "###" + cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        } finally {
            // Built in finally, so the result always contains "@@@@@", even after an error. An
            // unknown attempt ID gives just "@@@@@".
            output = outputType1 + "@@@@@" + outputType2;
        }

        return output;
    }

    public String checkOrDeleteSubscription(int _Task, int _StudentID, int _StandardID) {

        // Task => 1. Check for Subscription, otherwise Delete Subscription

        String query = "";
        // Returns the StudentID when a dated subscription (non-empty ExpiryDate) exists for the
        // student and standard, or "" when none does. The delete task removes only dated rows and
        // always returns "".
        String output = "";

        try {

            if(_Task == 1){

                query = "SELECT StudentID  FROM student_subscription_master WHERE (StudentID = " + _StudentID + ") AND (StandardID = " + _StandardID + ") AND (ExpiryDate <> ''); ";

                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        output = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            else{
                // Blank-expiry rows inserted by checkSubscription survive this delete, because the
                // condition requires ExpiryDate <> ''.
                query = "DELETE FROM student_subscription_master WHERE (StudentID = " + _StudentID + ") AND (StandardID = " + _StandardID + ") AND (ExpiryDate <> '');";
                SQLiteDatabase db = this.getWritableDatabase();
                try {
                    db.execSQL(query);
                } catch (Exception ex){
                    Log.i("Error Exception", ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }


    public String getSubjectsForStandard(int standardID) {
        // Returns four comma fields per subject: SubjectID, name, random folder name, and type.
        // The order is: the Math subject of standard 101 or 102 with type 2, the type 1 Math
        // subject, the fixed entries 1001 to 1004 where they apply, the type 3 subjects and the
        // Math Olympiad subject in CASE order, and finally the worksheet entries.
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
            // Standards 2, 201, 202 and 203 also list standard 1's English and Hindi section
            // subjects and Vedic Mathematics.
            if(standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                grammarSubjects = "OR ((StandardID = 1) AND (SubjectName IN ('English Reading and Writing Section', 'Grammar Section', 'Hindi Grammar Section', 'Hindi Reading and Writing Section', 'Vedic Mathematics')))";
            } else if(standardID == 204) {
                // Standard 204 takes only the two Hindi sections from standard 1.
                grammarSubjects = "OR ((StandardID = 1) AND (SubjectName IN ('Hindi Grammar Section', 'Hindi Reading and Writing Section')))";
            }
            query = "";
            // The CASE gives unlisted subject names NULL, and SQLite sorts NULL ahead of every
            // number, so such subjects come before Math.
            query = query + "SELECT SubjectID, SubjectName, SubjectRandomName, SubjectType  FROM subject_master WHERE (StandardID = " + standardID + ") " + grammarSubjects + " ORDER BY  CASE SubjectName  WHEN 'Math' THEN 0  WHEN 'Science' THEN 1  WHEN 'Environmental Studies' THEN 2  WHEN 'History' THEN 3  WHEN 'Geography' THEN 4  WHEN 'Civics' THEN 5  WHEN 'Economics' THEN 6  WHEN 'English Reading and Writing Section' THEN 7  WHEN 'Grammar Section' THEN 8  WHEN 'English Poems' THEN 9  WHEN 'Hindi Grammar Section' THEN 10  WHEN 'Hindi Reading and Writing Section' THEN 11  WHEN 'Math Olympiad' THEN 12  WHEN 'Vedic Mathematics' THEN 13  WHEN 'Sanskrit Grammar' THEN 14  END; ";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The type 3 Math, Science and Environmental Studies subjects are remembered
                    // here. Their IDs and folders are reused below for the worksheet entries.
                    if(cursor.getString(1).equals("Math") && cursor.getString(3).equals("3")){
                        mathWorksheetId = Integer.parseInt(cursor.getString(0));
                        mathWorksheetRandomFolderName = cursor.getString(2);
                    };

                    if(cursor.getString(1).equals("Science") && cursor.getString(3).equals("3")){
                        scienceWorksheetId = Integer.parseInt(cursor.getString(0));
                        scienceWorksheetRandomFolderName = cursor.getString(2);
                    };
                    if(cursor.getString(1).equals("Environmental Studies") && cursor.getString(3).equals("3")){
                        EVSWorksheetId = Integer.parseInt(cursor.getString(0));
                        EVSWorksheetRandomFolderName = cursor.getString(2);
                    };

                    // The type 1 Math subject is not added to the list here. It is held back and
                    // put at the front once all rows are read.
                    if(cursor.getString(3).equals("1") && cursor.getString(1).equals("Math")) {
                        type1MathId = Integer.parseInt(cursor.getString(0));
                        type1MathName = cursor.getString(1);
                        type1MathRandomFolderName = cursor.getString(2);
                    }

                    // Only type 3 subjects and the type 1 Math Olympiad subject enter the main
                    // list. Other type 1 subjects are left out.
                    if(cursor.getString(3).equals("3") || (cursor.getString(3).equals("1") && cursor.getString(1).equals("Math Olympiad"))) {
                        if(subjectsData=="") {
                            subjectsData = cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3);
                        }else{
                            subjectsData = subjectsData + "," + cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3);
                        }
                    }

                } while (cursor.moveToNext());

                // For standards 202 to 208, each worksheet entry repeats the ID and folder of the
                // matching type 3 subject under a new name. The same ID then appears twice in the
                // list.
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

                // Each prefix is placed in front of the list, so the entry added last ends up
                // first. 1004 is added before 1003, and the list therefore begins 1003, 1004.
                if (standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                    subjectsData = "1004,Sample & Practice Papers,AToZ1To9SToR,3" + "," + subjectsData;
                    subjectsData = "1003,Question Bank,AToZ1To9QToP,3" + "," + subjectsData;
                }
                // The Ask Questions entry is added for every standard, but only when the first
                // query returned rows, since this code sits inside the moveToFirst block.
                subjectsData = "1002,Ask Questions,AToZ1To9YToZ,3" + "," + subjectsData;
                if (standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) {
                    // After this step the start of the list reads 1001, 1002, 1003, 1004 for
                    // standards 1, 2, 201, 202 and 203.
                    subjectsData = "1001,AIOTS,AToZ1To9PToQ,1" + "," + subjectsData;
                }
                if (type1MathId > 0) {
                    // Placed last, so the type 1 Math subject lands in front of the fixed entries.
                    subjectsData = type1MathId + "," + type1MathName + "," + type1MathRandomFolderName + ",1" + "," + subjectsData;
                }
            }
            query = "";
            // ORDER BY StandardID with LIMIT 1 picks standard 101's Math subject when both 101 and
            // 102 have one.
            query = query + "SELECT SubjectID, SubjectName, SubjectRandomName  FROM subject_master WHERE StandardID IN (101,102) AND (SubjectName = 'Math') ORDER BY StandardID LIMIT 1; ";
            cursor.close();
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
            cursor.close();
            // This runs even when the first query returned no rows. A standard with no subjects
            // can therefore still get this single entry.
            if ((standardID == 1 || standardID == 2 || standardID == 201 || standardID == 202 || standardID == 203) && subjectID > 0) {
                // Its type field is written as 2, whatever SubjectType the row holds, so callers
                // can tell this entry apart from the type 1 and type 3 ones.
                subjectsData = subjectID + "," + subjectName + "," + subjectRandomName + ",2" + "," + subjectsData;
            }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return subjectsData;
    }

    public String askQuestionFacility(int mode, int standardID, int enable) {
        // Mode 1 returns the Enable value stored for the standard, or "" when it has no row. Any
        // other mode writes the given value. An UPDATE for a standard with no row changes nothing.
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
                        // Both values are ints spliced in as numbers. Failures are logged under a
                        // separate tag from failures to open the database.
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

    public String lastAccessDateTime(String localDateAndTime) {
        // Returns the previously stored access time, then stores the given one. The read comes
        // first so the caller gets the earlier value. An empty argument only reads.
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
                    // No WHERE clause, so every row gets the new time. On an empty table nothing
                    // is stored, and later reads keep returning "".
                    db.execSQL("UPDATE last_access_date_time  SET LocalDateAndTime = ?; ", new Object[]{localDateAndTime});
                }
        } catch (Exception e){
            Log.i("DB Exception", e.getMessage());
        }
        return queryLastAccessDateTime;
    }

    public String getMathSubjectId(int standardID) {
        // Returns the ID of a Math subject of the standard, of any SubjectType, or "" when none
        // exists.
        String subjectID = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "";
            // LIMIT 1 without ORDER BY takes whichever Math row SQLite returns first when the
            // standard has several.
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

    public String appVersion(int mode, int appVersion, int appVersionCompulsory) {
        // Reads or writes app_version_new, a separate table from the one the other appVersion
        // overload uses. Mode 1 returns "AppVersion,AppVersionCompulsory" from the last row. Any
        // other mode writes both values.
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
                    // No WHERE clause, so every row is overwritten. DateAndTime gets SQLite's UTC
                    // date.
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

    public String getChapterList(int subject_id) {
        // Returns four "#" fields per chapter: ChapterID, ChapterNumber, ChapterName, SubjectName,
        // ordered by ChapterNumber. Only chapters of subjects with SubjectType 1 are included.
        String chapterList = ""; // to print all chapters names
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "";
            query = query + "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, SubjectName  FROM chapter_master_test AS A";
            // SubjectName is not prefixed with an alias. It resolves to B because
            // chapter_master_test is not selected with a column of that name here.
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

    public String chapterTestStatus(int mode, int subject_id, int studentID) {
        // Modes 10, 13 and 14 list chapters with the student's attempt on each. Mode 12 lists the
        // student's quarterly attempts for the subject. Any other mode runs an empty query, and ""
        // is returned.
        String chapterList = ""; // to print all chapters names
        String query = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Mode 13 keeps only chapters named like "Practice Test" and mode 14 only "Sample
            // Paper". Mode 10 keeps every chapter.
            if (mode == 10 || mode == 13 || mode == 14) { // for chapter list
                String paperType = "";
                if (mode == 13) { // for practice paper
                    paperType = " AND (A.ChapterName LIKE '%Practice Test%')";
                } else if (mode == 14) { // sample paper
                    paperType = " AND (A.ChapterName LIKE '%Sample Paper%')";
                }
                query = "";
                query = query + "SELECT A.ChapterID, A.ChapterNumber, A.ChapterName, A.ChapterRandomName, C.ChapterTestStatusID, C.TestStatus, C.NumberofPauses, A.ChapterRandomPassword  FROM chapter_master_test AS A ";
                // The student is matched in the LEFT JOIN condition, so chapters without an
                // attempt still appear, with ChapterTestStatusID, TestStatus and NumberofPauses
                // coming back as the text "null".
                query = query + " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  LEFT OUTER JOIN chapter_test_status AS C ON C.ChapterID = A.ChapterID AND C.StudentID = " + studentID + " WHERE (A.SubjectID = '" + subject_id + "')";
                query = query + " AND (B.SubjectType = 1)" + paperType + " ORDER BY A.ChapterNumber;";
            } else if (mode == 12) { // for quaterly test
                query = "";
                query = query + "SELECT A.QuaterlyTestStatusID, A.TestStatus  FROM quaterly_test_status AS A ";
                query = query + " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID  WHERE (A.SubjectID = '" + subject_id + "') AND (A.StudentID = " + studentID + ") AND (B.SubjectType = 1) ";
                // Attempts come oldest first by StartingDateandTime. A restart moves that time
                // forward and so changes an attempt's place in the list.
                query = query + " ORDER BY A.StartingDateandTime ";
            }
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) { // for printing all chapter names in chapter
                do {
                    if(mode==10 || mode==13 || mode==14) {
                        if (chapterList == "") {
                            // Eight fields per chapter. startChapterTest creates an attempt only
                            // when the student has none for the chapter, so each chapter normally
                            // appears once.
                            chapterList = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7);
                        } else {
                            chapterList = chapterList + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7);
                        }
                    } else if(mode==12){
                        if (chapterList == "") {
                            // Mode 12 gives two fields per attempt,
                            // "QuaterlyTestStatusID#TestStatus".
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

    public String getRandomFolders(int mode) {
        // Mode 1 returns every folder name, comma-joined. Mode 2 returns one chosen at random. Any
        // other mode runs an empty query, and "" is returned.
        String randomFolders = ""; // to print all random names
        String query = "";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (mode == 1) { // get all random folders
                query = "SELECT FolderName FROM random_folders; ";
            } else if(mode == 2){
                // ORDER BY RANDOM() LIMIT 1 makes each call pick afresh, so repeated calls can
                // return different names.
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


    public String startChapterTest(int intChapterID, int intStudentID, int intChapterTestStatusID) {
        // An ID of 0 creates a first attempt, but only if the student has none for this chapter;
        // otherwise "0" comes back and nothing changes. A non-zero ID resumes an attempt in status
        // 1 or 2, or restarts one in status 3. The whole method runs in one transaction, which is
        // rolled back if anything throws.
        String strChapterTestStatusID = "0";
        String strChapterQuestionIDs = "";
        String[] strArrQuestionIDs = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            String selectQuery = "";
            Cursor cursor = null;

            if (intChapterTestStatusID == 0) {
                selectQuery = "SELECT ChapterTestStatusID, TestStatus FROM chapter_test_status WHERE (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + ");";
                cursor = db.rawQuery(selectQuery, null);
                int intCheckChapterTestStatusID = 0;
                if (cursor.moveToFirst()) {
                    do {
                        intCheckChapterTestStatusID = Integer.parseInt(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                // The count of existing attempts decides. A student who already has one gets "0"
                // here and must pass that attempt's ID to resume it.
                if (cursor.getCount() == 0) {
                    // There is no LIMIT, so a chapter test takes every question of the chapter,
                    // shuffled by RANDOM().
                    selectQuery = "SELECT ChapterQuestionID FROM test_questions WHERE (ChapterID = " + intChapterID + ") ORDER BY RANDOM()";
                    cursor.close();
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

                    // The array's length sets TimeLeft, 60 per question, for example 15 questions
                    // give '900'.
                    if (!strChapterQuestionIDs.equals("")) {
                        strArrQuestionIDs = strChapterQuestionIDs.split("#");
                    }

                    //New Chapter Test Start
                    db.execSQL("INSERT INTO chapter_test_status (ChapterID, StudentID, StartingDateandTime, EndingDateandTime, TimeLeft, LastPausedDateandTime, TestStatus, NumberofPauses, Uploaded) VALUES (" + intChapterID + ", " + intStudentID + ", datetime('now', 'localtime'), '', '" + (strArrQuestionIDs.length * 60) + "', '', 1,0,0)");
                    int intCurrentChapterTestStatusID = 0;
                    // The new row's ID is read back by taking the latest StartingDateandTime for
                    // this chapter and student. The count check above means this pair had no
                    // earlier row, so the newest one is the row just inserted.
                    selectQuery = "SELECT ChapterTestStatusID FROM chapter_test_status WHERE (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + ") ORDER BY StartingDateandTime DESC LIMIT 1;";
                    cursor.close();
                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            intCurrentChapterTestStatusID = Integer.parseInt(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }

                    // Only runs when the read-back found the new row.
                    if (intCurrentChapterTestStatusID > 0) {
                        int intCounter = 0;
                        // intCounter starts at 0 and is raised before each insert, so numbering
                        // begins at 1.
                        for (String strChapterQuestionID : strArrQuestionIDs) {
                            intCounter++;
                            // QuestionNumber follows the random order of the query above, starting at 1,
                            // so each attempt shows the chapter's questions in its own shuffled
                            // order.
                            db.execSQL("INSERT INTO chapter_test_status_questions (ChapterTestStatusID, ChapterQuestionID, StudentAnswerID, QuestionNumber, IsQuestionForReview) VALUES (" + intCurrentChapterTestStatusID + ", " + strChapterQuestionID + ", 0, " + intCounter + ", 0)");
                        }
                    }

                    // Counts the question rows actually stored for the new attempt, to check them
                    // against the number of questions drawn.
                    int intCheckQuestionCount = 0;
                    selectQuery = "SELECT ChapterQuestionID FROM chapter_test_status_questions WHERE (ChapterTestStatusID = " + intCurrentChapterTestStatusID + ");";
                    cursor.close();
                    cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            intCheckQuestionCount++;
                        } while (cursor.moveToNext());
                    }

                    // The ID is returned only when every drawn question was stored. A shortfall
                    // yields "0".
                    if (intCheckQuestionCount == strArrQuestionIDs.length) {
                        strChapterTestStatusID = String.valueOf(intCurrentChapterTestStatusID);
                    } else {
                        strChapterTestStatusID = "0";
                    }
                }
            } else {
                // The attempt must match chapter and student as well as ID. An attempt that does
                // not match leaves all three values at 0 and returns "0".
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

                // Statuses 1 and 2 resume the attempt. Only TestStatus is set back to 1, so
                // answers, question order and TimeLeft carry over.
                if (intCheckTestStatusID == 1 || intCheckTestStatusID == 2) {
                    if (intCheckChapterTestStatusID > 0) {
                        db.execSQL(" UPDATE chapter_test_status  SET TestStatus = 1  WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") AND (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + "); ");
                        strChapterTestStatusID = String.valueOf(intCheckChapterTestStatusID);
                    } else {
                        strChapterTestStatusID = "0";
                    } // ENDS : if(intCheckChapterTestStatusID > 0){
                } else if (intCheckTestStatusID == 3) {
                    // Status 3 restarts the attempt only when the row was found.
                    if (intCheckChapterTestStatusID > 0) {
                        // The fresh shuffled list is used only for its length, in TimeLeft. The
                        // existing question rows keep their earlier order.
                        selectQuery = "SELECT ChapterQuestionID FROM test_questions WHERE (ChapterID = " + intChapterID + ") ORDER BY RANDOM()";
                        cursor.close();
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

                        // Restart values: the start time is now, pauses are 0, ending and pause
                        // times are empty, and TimeLeft is 60 per question.
                        db.execSQL(" UPDATE chapter_test_status " +
                                " SET TestStatus = 1, " +
                                " NumberofPauses = 0, " +
                                " StartingDateandTime = datetime('now', 'localtime'), " +
                                " EndingDateandTime = '', " +
                                " TimeLeft = '" + (strArrQuestionIDs.length * 60) + "', " +
                                " LastPausedDateandTime = '' " +
                                " WHERE (ChapterTestStatusID = " + intChapterTestStatusID + ") AND (ChapterID = " + intChapterID + ") AND (StudentID = " + intStudentID + "); ");
                        // Clears every answer and review flag of the attempt, so the restart
                        // begins with nothing answered.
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
            // Closes the last cursor used by whichever branch ran. Earlier cursors were closed
            // before their variable was reused.
            cursor.close();
            // Commit point: endTransaction in finally keeps the changes only if this line was
            // reached.
            db.setTransactionSuccessful();
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        } finally {
            db.endTransaction();
        }
        return strChapterTestStatusID;
    }

    public String getRandomFolderNames(int intTestType) {
        // Works like getRandomFolders but reads more_random_folders. intTestType 1 returns every
        // name comma-joined and 2 one random name. Any other value runs an empty query, and "" is
        // returned.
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
     * Stores the remaining time of an attempt. TestType 0 writes to chapter tests and 1 to
     * quarterly tests. An unknown ID matches no row and changes nothing.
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
                // Any other type returns before running any statement. The database has already
                // been opened above by then.
                return;
            }

            db.execSQL(updateQuery);
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        }
    }

    /**
     * Each material type returns its rows as "#" fields: 11 per row for type 4 (sums), 10 for type
     * 15 (live videos), 7 for type 1, and 6 for all others. Type 4 adds "@" and its exercise
     * names, and type 15 adds "@" and chapter number and name pairs. An unknown type runs an empty
     * query and returns "".
     */
    public String getMaterialList(int intMaterialType, int intChapterID, int intSubjectID) {
        String strIDs = "";
        String strGroupNames = "";
        try {
            String selectQuery = "";
            // Type 1 also returns the chapter's SubjectID as a seventh field.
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

            // Types 2 and 5 select a constant 0 type and, for type 5, an empty name, so that they
            // fit the common six-field layout. Types 7 and 8 share one query.
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                String strLastExerciseName = "";
                do {
                    // The field count per row must match the type's SELECT exactly, since callers
                    // split the flat list into fixed-size groups.
                    if (intMaterialType == 4) {
                        // collect each exercise name once
                        if (!strLastExerciseName.equals(cursor.getString(8))) {
                            strLastExerciseName = cursor.getString(8);
                            if (strGroupNames.equals("")) {
                                strGroupNames = cursor.getString(8);
                            } else {
                                strGroupNames = strGroupNames + "#" + cursor.getString(8);
                            }
                        }

                        // Sums are ordered by ExerciseNumber and then SumNumber, so all sums of
                        // one exercise arrive together.
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9) + "#" + cursor.getString(10);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9) + "#" + cursor.getString(10);
                        }
                    } else if (intMaterialType == 15) {
                        // Live videos carry their chapter ID, number and name as well. One row is
                        // kept per LiveVideoID through the GROUP BY.
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6) + "#" + cursor.getString(7) + "#" + cursor.getString(8) + "#" + cursor.getString(9);
                        }
                    } else if (intMaterialType == 1) {
                        // Seven fields: the six common ones plus SubjectID.
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5) + "#" + cursor.getString(6);
                        }
                    } else {
                        // Six fields, for every remaining type: ID, type, number, name, random
                        // name, random password.
                        if (strIDs == "") {
                            strIDs = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5);
                        } else {
                            strIDs = strIDs + "#" + cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3) + "#" + cursor.getString(4) + "#" + cursor.getString(5);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The exercise names are attached after a single "@", for example "<sums>@Exercise
            // 1.1#Exercise 1.2". Since a name is added only when it differs from the one before,
            // two consecutive exercises with the same name appear once.
            if (!strGroupNames.equals("")) {
                strIDs = strIDs + "@" + strGroupNames;
            }

            // Live videos get a second section listing each chapter that has videos, for grouping
            // them on screen.
            if (intMaterialType == 15) {
                // GROUP BY B.ChapterID gives one row per chapter, limited to subjects of standards
                // 101 and 102 like the video list above.
                selectQuery = "SELECT B.ChapterNumber, B.ChapterName  FROM live_video_master_new_2 AS A  INNER JOIN chapter_master AS B ON B.ChapterID = A.ChapterID  INNER JOIN subject_master AS C ON C.SubjectID = B.SubjectID  WHERE (B.SubjectID = '" + intSubjectID + "') AND (C.StandardID IN (101,102))  GROUP BY B.ChapterID  ORDER BY B.ChapterNumber, A.LiveVideoNumber; ";

                db = this.getWritableDatabase();
                cursor = db.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {
                    // The earlier list is cleared only when chapters are found. Since
                    // strGroupNames is only filled for type 4, it is empty here anyway.
                    strGroupNames = "";
                    do {
                        if (strGroupNames.equals("")) {
                            strGroupNames = cursor.getString(0) + "#" + cursor.getString(1);
                        } else {
                            strGroupNames = strGroupNames + "#" + cursor.getString(0) + "#" + cursor.getString(1);
                        }
                    } while (cursor.moveToNext());
                }
                // The chapter section follows "@" as number and name pairs, for example
                // "<videos>@1#Ch A#2#Ch B".
                if (!strGroupNames.equals("")) {
                    strIDs = strIDs + "@" + strGroupNames;
                }
            }
        } catch (Exception ce) {
            Log.i("DB Exception", ce.getMessage());
        }

        return strIDs;
    }

}
