package in.lantevio.www.smartlearningin;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Every method here builds its SQL by joining the int arguments into the text, so only numeric ids
 * reach the query. Each method catches every exception, logs it and returns whatever string it had
 * built by then, so a caller cannot tell a failure from an empty result.
 */
public class LanteVioDatabase extends SQLiteOpenHelper {

    // =====================================================================================
    // Aggregate Activity
    // Type = 1 -- Add Login Count By One
    // Type = 2 -- Add Play Video Count By One
    // Type = 3 -- Return This Student's Non-Zero Counts
    // Type = 4 -- Reset This Student's Counts to Zero
    public String recordStudentActivity(int type, int iStudId, int iClassId){
        // Stays empty for an unknown type, for type 4, and when types 1 and 2 find no row. For
        // type 3 it is the only result.
        String returnString = "";

        try {
            // Types 1 and 2 first read the row for this student and standard. Whether a row comes
            // back decides between UPDATE and INSERT, so the pair keeps at most one counter row.
            if ((type == 1) || (type == 2)) {
                String strSQL = "SELECT LoginCount, PlayVideosCount " +
                        " FROM student_details_count" +
                        " WHERE (StudentID = " + iStudId + ") AND (StandardID = " + iClassId + "); ";
                Cursor c = this.getWritableDatabase().rawQuery(strSQL, null);
                if (c.moveToFirst()) {
                    do {
                        // This string only signals that a row exists. The counts it holds are not
                        // returned to the caller.
                        returnString = c.getString(0) + "," + c.getString(1);
                    }
                    while (c.moveToNext());
                }
                // If There is Already a Record in Db
                if (returnString != ""){
                    // Increase the Count
                    if (type == 1){
                        strSQL = "UPDATE student_details_count " +
                                "SET LoginCount = LoginCount + 1 " +
                                " WHERE (StudentID = " + iStudId + ") AND (StandardID = " + iClassId + "); ";
                        this.getWritableDatabase().execSQL(strSQL);
                    }else if (type == 2){
                        strSQL = "UPDATE student_details_count " +
                                "SET PlayVideosCount = PlayVideosCount + 1 " +
                                " WHERE (StudentID = " + iStudId + ") AND (StandardID = " + iClassId + "); ";
                        this.getWritableDatabase().execSQL(strSQL);
                    }
                }else{
                    // If There are No Records in Db, Add a Record
                    if (type == 1){
                        // A first login starts the row at LoginCount 1 and PlayVideosCount 0,
                        // which matches what an UPDATE would give after one login.
                        strSQL = "INSERT INTO student_details_count (StudentID, StandardID, LoginCount, PlayVideosCount) VALUES (" +
                                iStudId + ", " + iClassId + ", 1, 0)";
                        this.getWritableDatabase().execSQL(strSQL);
                    }else if (type == 2){
                        strSQL = "INSERT INTO student_details_count (StudentID, StandardID, LoginCount, PlayVideosCount) VALUES (" +
                                iStudId + ", " + iClassId + ", 0, 1)";
                        this.getWritableDatabase().execSQL(strSQL);
                    }
                }
            }else if (type == 3){
                // Return This Student's Non-Zero Counts
                String strSQL = " SELECT StudentID, StandardID, LoginCount, PlayVideosCount " +
                        " FROM student_details_count " +
                        " WHERE (StudentID = " + iStudId + ") AND (LoginCount > 0 OR PlayVideosCount > 0); ";
                Cursor c = this.getWritableDatabase().rawQuery(strSQL, null);
                if (c.moveToFirst()) {
                    do {
                        if (returnString == "") {
                            returnString = c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3);
                        }else{
                            returnString = returnString + "," + c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3);
                        }
                    }
                    while (c.moveToNext());
                }
            }else if (type == 4){
                // Reset This Student's Counts to Zero
                String strSQL = "UPDATE student_details_count " +
                        "SET LoginCount = 0, PlayVideosCount = 0 " +
                        " WHERE (StudentID = " + iStudId + "); ";
                this.getWritableDatabase().execSQL(strSQL);
            }
        }
        catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
        return returnString;
    }

    // =====================================================================================
    // Sync Student Activity With Server
    // Type = 1 -- Return All Chapter Tests of Student to Sync
    // Type = 2 -- Mark Chapter All Tests as Updated
    // Format to Send To Server = ChapterTestStatusID#ChapterID#TotalQuestions#RightAnswers#WrongAnswers#NotAnswered#StartDate#EndDate
    public String syncChapterTestStatus(int type, int iStudId, int iClassId){
        String returnString = "";
        String strWhichMonthRows = "";
        String strChapterTestStatusIDs = "";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // TestStatus 3 with Uploaded 0 picks the tests that are ready to send. Type 2 runs
            // this same filter again, so it marks every test that matches at that moment.
            String strSQL = " SELECT A.ChapterTestStatusID, A.ChapterID, A.StartingDateandTime, A.EndingDateandTime " +
                    " FROM chapter_test_status AS A INNER JOIN chapter_master_test AS B ON B.ChapterID = A.ChapterID " +
                    " INNER JOIN subject_master AS C ON C.SubjectID = B.SubjectID " +
                    " WHERE (A.StudentID = " + iStudId + ") AND (C.StandardID = " + iClassId + ") AND (A.TestStatus = 3)" +
                    " AND (A.Uploaded = 0) ;";
            Cursor c = db.rawQuery(strSQL, null);

            // Goes Through Each Finished, Not Uploaded Test for this Standard for this Student
            if (c.moveToFirst()) {
                do
                {
                    // The rows are packed as a flat '#' list, four fields per test. Two tests give
                    // "5#12#s1#e1#9#3#s2#e2", and the loop below reads it back in steps of four.
                    // No field may contain '#', or the fields would shift.
                    if (strWhichMonthRows == ""){
                        strChapterTestStatusIDs = c.getString(0);
                        strWhichMonthRows = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3);
                    }else{
                        // Holds only the ids, joined by commas, for the IN list of the type 2
                        // UPDATE.
                        strChapterTestStatusIDs = strChapterTestStatusIDs + "," + c.getString(0);
                        strWhichMonthRows = strWhichMonthRows + "#" + c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3);
                    }
                }while (c.moveToNext());
            }

            // Return Answers String for Each Test
            if ((type == 1) && (strWhichMonthRows != "")){
                // Get Questions Details For This Status ID
                String[] splitMonths = strWhichMonthRows.split("#");
                // The number of tests is the piece count divided by 4, and the fields are read by
                // offset: 0 is the id, 1 the chapter, 2 the start and 3 the end.
                for (int i=0; i<(splitMonths.length/4); i++){
                    // GROUP BY ChapterQuestionID keeps each question to one row even when the
                    // joins match more than one answer row. F holds the answer the student chose,
                    // if any. G does not appear in the select list.
                    strSQL = " SELECT B.ChapterQuestionID, B.StudentAnswerID, F.IsRightAnswer " +
                            " FROM chapter_test_status AS A " +
                            " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                            " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                            " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                            " WHERE (A.ChapterTestStatusID = " + Integer.parseInt(splitMonths[i*4]) + ") " +
                            " GROUP BY B.ChapterQuestionID " +
                            " ORDER BY B.QuestionNumber; ";
                    c = db.rawQuery(strSQL, null);

                    // Calculates Answers and Returns
                    int iWrongAnswers = 0;
                    int iNotAnswered = 0;
                    int iRightAnswers = 0;
                    int iTotalQuestions = 0;
                    if (c.moveToFirst()) {
                        do
                        {
                            iTotalQuestions++;
                            // A StudentAnswerID above 0 counts as answered. That answer is right
                            // only when the matching answer row has IsRightAnswer 1. Any other
                            // value counts as wrong.
                            if (Integer.parseInt(c.getString(1)) > 0) {
                                if (Integer.parseInt(c.getString(2)) == 1){
                                    iRightAnswers++;
                                }else{
                                    iWrongAnswers++;
                                }
                            }else{
                                iNotAnswered++;
                            }
                        }
                        while (c.moveToNext());
                    }
                    // Save to Return String
                    if (returnString == "") {
                        // Each test adds eight fields in the server format, for example
                        // "5#12#10#6#3#1#s1#e1", where 10 = 6 right + 3 wrong + 1 not answered.
                        returnString = splitMonths[i*4] + "#" + splitMonths[i*4 + 1] + "#" + String.valueOf(iTotalQuestions) + "#" +
                                String.valueOf(iRightAnswers) + "#" +
                                String.valueOf(iWrongAnswers) + "#" + String.valueOf(iNotAnswered) + "#" +
                                splitMonths[i*4 + 2] + "#" + splitMonths[i*4 + 3];
                    }else {
                        returnString = returnString + "#" + splitMonths[i*4] + "#" + splitMonths[i*4 + 1] + "#" + String.valueOf(iTotalQuestions) + "#" +
                                String.valueOf(iRightAnswers) + "#" +
                                String.valueOf(iWrongAnswers) + "#" + String.valueOf(iNotAnswered) + "#" +
                                splitMonths[i*4 + 2] + "#" + splitMonths[i*4 + 3];
                    }
                }
            // Mark the Status ID as Updated
            }else if ((type == 2) && !strChapterTestStatusIDs.equals("")){
                strSQL = "UPDATE chapter_test_status SET Uploaded = 1 WHERE (ChapterTestStatusID IN (" + strChapterTestStatusIDs + ")); ";
                db.execSQL(strSQL);
            }
        }
        catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
        return returnString;
    }

    // =====================================================================================
    // Sync Quaterly Test Student Activity With Server
    // Type = 1 -- Return All Quaterly Tests of Student to Sync
    // Type = 2 -- Mark Quarterly All Tests as Updated
    // Format to Send To Server = QuaterlyTestStatusID#SubjectID#TotalQuestions#RightAnswers#WrongAnswers#NotAnswered#StartDate#EndDate#Chapters
    public String syncQuarterlyTestStatus(int type, int iStudId, int iClassId){
        String returnString = "";
        String strWhichMonthRows = "";
        String strQuaterlyTestStatusIDs = "";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Same selection as the chapter version, but five fields per test, because the list of
            // Chapters comes along too.
            String strSQL = " SELECT A.QuaterlyTestStatusID, A.SubjectID, A.StartingDateandTime, A.EndingDateandTime, A.Chapters " +
                    " FROM quaterly_test_status AS A" +
                    " INNER JOIN subject_master AS C ON C.SubjectID = A.SubjectID " +
                    " WHERE (A.StudentID = " + iStudId + ") AND (C.StandardID = " + iClassId + ") AND (A.TestStatus = 3)" +
                    " AND (A.Uploaded = 0) ;";
            Cursor c = db.rawQuery(strSQL, null);

            // Goes Through Each Finished, Not Uploaded Test for this Standard for this Student
            if (c.moveToFirst()) {
                do
                {
                    // The packed layout is id#subject#start#end#chapters, so two tests give ten
                    // pieces.
                    if (strWhichMonthRows == ""){
                        strQuaterlyTestStatusIDs = c.getString(0);
                        strWhichMonthRows = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3) + "#" + c.getString(4);
                    }else{
                        strQuaterlyTestStatusIDs = strQuaterlyTestStatusIDs + "," + c.getString(0);
                        strWhichMonthRows = strWhichMonthRows + "#" + c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3) + "#" + c.getString(4);
                    }
                }while (c.moveToNext());
            }

            // Return Answers String for Each Test
            if ((type == 1) && (strWhichMonthRows != "")){
                // Get Questions Details For This Status ID
                String[] splitMonths = strWhichMonthRows.split("#");
                // The loop steps by five. Offset 4 holds the Chapters field, which goes at the end
                // of the output record.
                for (int i=0; i<(splitMonths.length/5); i++){
                    // The question rows hang off the quarterly status directly, and the subject
                    // comes from A.SubjectID rather than from a chapter join. The scoring rules
                    // match the chapter version.
                    strSQL = " SELECT B.ChapterQuestionID, B.StudentAnswerID, F.IsRightAnswer " +
                            " FROM quaterly_test_status AS A " +
                            " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                            " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                            " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                            " WHERE (A.QuaterlyTestStatusID = " + Integer.parseInt(splitMonths[i * 5]) + ") " +
                            " GROUP BY B.ChapterQuestionID " +
                            " ORDER BY B.QuestionNumber; ";
                    c = db.rawQuery(strSQL, null);

                    // Calculates Answers and Returns
                    int iWrongAnswers = 0;
                    int iNotAnswered = 0;
                    int iRightAnswers = 0;
                    int iTotalQuestions = 0;
                    if (c.moveToFirst()) {
                        do {
                            iTotalQuestions++;
                            // Not answered means StudentAnswerID is 0 or less. Otherwise the
                            // chosen answer's IsRightAnswer decides between right and wrong.
                            if (Integer.parseInt(c.getString(1)) > 0) {
                                if (Integer.parseInt(c.getString(2)) == 1) {
                                    iRightAnswers++;
                                } else {
                                    iWrongAnswers++;
                                }
                            } else {
                                iNotAnswered++;
                            }
                        }
                        while (c.moveToNext());
                    }
                    // Save to Return String
                    if (returnString == "") {
                        // Each test adds nine fields, for example "3#4#20#15#4#1#s1#e1#1,2,3",
                        // where 20 = 15 + 4 + 1. If the Chapters field itself held '#', a reader
                        // that splits on '#' would see the fields shift.
                        returnString = splitMonths[i*5] + "#" + splitMonths[i*5 + 1] + "#" +
                                    String.valueOf(iTotalQuestions) + "#" +
                                    String.valueOf(iRightAnswers) + "#" +
                                    String.valueOf(iWrongAnswers) + "#" +
                                    String.valueOf(iNotAnswered) + "#" +
                                    splitMonths[i*5 + 2] + "#" + splitMonths[i*5 + 3] + "#" + splitMonths[i*5 + 4];
                    }else {
                        returnString = returnString + "#" + splitMonths[i*5] + "#" + splitMonths[i*5 + 1] + "#" +
                                    String.valueOf(iTotalQuestions) + "#" +
                                    String.valueOf(iRightAnswers) + "#" +
                                    String.valueOf(iWrongAnswers) + "#" +
                                    String.valueOf(iNotAnswered) + "#" +
                                    splitMonths[i*5 + 2] + "#" + splitMonths[i*5 + 3] + "#" + splitMonths[i*5 + 4];
                    }
                }
                // Mark the Status ID as Updated
            }else if ((type == 2) && !strQuaterlyTestStatusIDs.equals("")){
                strSQL = "UPDATE quaterly_test_status SET Uploaded = 1 WHERE (QuaterlyTestStatusID IN (" + strQuaterlyTestStatusIDs + ")); ";
                db.execSQL(strSQL);
            }
        }
        catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
        return returnString;
    }

}
