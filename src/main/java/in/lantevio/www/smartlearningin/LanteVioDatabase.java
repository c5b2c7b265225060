/*
 * Reads and updates the app's local SQLite tables for student tests, activity counts, chapter
 * lookups and the data to be synced with a server. Each public method gets its handle from the
 * inherited getWritableDatabase(), runs one or more SQL statements, and returns its result as a
 * flat string joined with '#', ',', '###' or '@@@@@', which callers must split back into fields.
 * Methods share no state; rows live only in the database. Order between methods matters:
 * runTestStatusOperation with operation 2 sets TestStatus to 3, which is the status the two sync
 * methods select. For each sync method, type 1 reads the pending tests and type 2 marks them
 * uploaded. Every method catches its own exceptions and logs them instead of throwing.
 */
package in.lantevio.www.smartlearningin;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields of its own; all state is in the database tables, so instances can be created per
 * use and each call opens its handle through the inherited getWritableDatabase().
 */
public class LanteVioDatabase extends DatabaseHelper {

    public LanteVioDatabase(Context context) {
        super(context);
    }

     /**
     * This Function is used to Update the Pause Count, Pause status, Finishing Status and Review Mark in
     *  Local Database against the Test, or to get the Pause Count / Unanswered Question Count
     * @param test_status_id = Student Chpater Test Status ID
     * @param question_number = Question Number to Mark the Question for Review
     * @param operation = Type of Operation (1/2/3/4/5)
     * @param test_type = Type of Test (0 = Chapter / 1 = Quaterly)
     * */
    public String runTestStatusOperation(int test_status_id,
                                         int question_number,
                                         int operation, int test_type){
        // returning_data stays "" for operations 1, 2 and 3, for an unknown operation and on any
        // caught exception; only operations 4 and 5 return a value.
        String sql_query = "", returning_data = "";
        try{

            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            // Operation 1 changes a status row without reading it first, so pausing twice counts
            // two pauses.
            if(operation == 1){   // Pause the Test - Set Status to 2, Increase the Pause Count and store the Pause Time
                if(test_type == 0){ // Chapter Test
                    sql_query = "UPDATE chapter_test_status " +
                            " SET TestStatus = 2," +
                            " NumberofPauses = NumberofPauses + 1," +
                            " LastPausedDateandTime = datetime('now', 'localtime')" +
                            " WHERE (ChapterTestStatusID = " + test_status_id + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    sql_query = "UPDATE quaterly_test_status " +
                            " SET TestStatus = 2," +
                            " NumberofPauses = NumberofPauses + 1," +
                            " LastPausedDateandTime = datetime('now', 'localtime')" +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + "); ";
                }else{
                    // An unknown test_type returns "" before any SQL runs, so nothing is written.
                    return returning_data;
                }
                // The UPDATE matches no row when test_status_id is unknown, and execSQL does not
                // report that, so the call still returns "".
                Student_DB_Data.execSQL(sql_query);
            }else if(operation == 2){  // Finish the Test - Set Status to 3 and store the Ending Date and Time
                // Setting TestStatus to 3 is what makes the test eligible for
                // syncChapterTestStatus and syncQuarterlyTestStatus, which select only rows with
                // TestStatus = 3 and Uploaded = 0.
                if(test_type == 0){ // Chapter Test
                    sql_query = "UPDATE chapter_test_status " +
                            " SET TestStatus = 3," +
                            " EndingDateandTime = datetime('now', 'localtime')" +
                            " WHERE (ChapterTestStatusID = " + test_status_id + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    sql_query = "UPDATE quaterly_test_status " +
                            " SET TestStatus = 3," +
                            " EndingDateandTime = datetime('now', 'localtime')" +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + "); ";
                }else{
                    return returning_data;
                }
                Student_DB_Data.execSQL(sql_query);
            }else if(operation == 3){  // Toggle the Review Mark of the Question
                // Starts at 0, so when no question row matches, the toggle below writes 1 and the
                // UPDATE then changes nothing.
                int question_number_update_Status = 0;

                if(test_type == 0){ // Chapter Test
                    sql_query = "SELECT IsQuestionForReview " +
                            " FROM chapter_test_status_questions " +
                            " WHERE (ChapterTestStatusID = " + test_status_id + ") AND (QuestionNumber = " + question_number + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    sql_query = "SELECT IsQuestionForReview " +
                            " FROM quaterly_test_status_questions " +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + ") AND (QuestionNumber = " + question_number + "); ";
                }


                // Operation 3 works in two steps: read the current flag, then write its inverse
                // with a separate UPDATE.
                SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();
                Cursor SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates1.moveToFirst()) {
                    do{
                        // The loop keeps the value of the last matching row; a NULL flag makes
                        // getString return null, Integer.parseInt throws NumberFormatException,
                        // and the catch below skips the UPDATE.
                        question_number_update_Status = Integer.parseInt(SQLiteCursor_Templates1.getString(0));
                    }while (SQLiteCursor_Templates1.moveToNext());
                }
                SQLiteCursor_Templates1.close();

                // Only a stored 1 becomes 0; any other value, such as 0 or 2, becomes 1, so
                // repeated calls alternate between 1 and 0.
                if(question_number_update_Status == 1){
                    question_number_update_Status = 0;
                }else{
                    question_number_update_Status = 1;
                }

                if(test_type == 0){ // Chapter Test
                    sql_query = "UPDATE chapter_test_status_questions " +
                            " SET IsQuestionForReview =  " + question_number_update_Status + " " +
                            " WHERE (ChapterTestStatusID = " + test_status_id + ") AND (QuestionNumber = " + question_number + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    sql_query = "UPDATE quaterly_test_status_questions " +
                            " SET IsQuestionForReview =  " + question_number_update_Status + " " +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + ") AND (QuestionNumber = " + question_number + "); ";
                }else{
                    // For an unknown test_type the SELECT above was built from an empty query
                    // string; this return keeps the UPDATE from running with no table chosen.
                    return returning_data;
                }
                Student_DB_Data1.execSQL(sql_query);
            }else if(operation == 4) {  // Get the Test Pause Count
                // Preset to "0" so a missing status row reports zero pauses instead of "".
                returning_data = "0";

                if(test_type == 0){ // Chapter Test
                    sql_query = "SELECT NumberofPauses " +
                            " FROM chapter_test_status " +
                            " WHERE (ChapterTestStatusID = " + test_status_id + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    sql_query = "SELECT NumberofPauses " +
                            " FROM quaterly_test_status " +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + "); ";
                }

                SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();
                Cursor SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates1.moveToFirst()) {
                    do{
                        // Returns NumberofPauses as stored text; if the column is NULL, getString
                        // gives null and so does the method.
                        returning_data = SQLiteCursor_Templates1.getString(0);
                    }while (SQLiteCursor_Templates1.moveToNext());
                }

            }else if(operation == 5){  // To Get the Number of Unanswered Questions

                Cursor SQLiteCursor_Templates1 = null;
                SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();

                int total_questions_in_test = 0;
                // For a test_type other than 0 or 1 the cursor stays null, moveToFirst throws
                // NullPointerException, and the method returns "".
                if(test_type == 0){
                    sql_query = "SELECT COUNT(ChapterQuestionID) FROM chapter_test_status_questions " +
                            "WHERE (ChapterTestStatusID = " + test_status_id + "); ";
                    SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                }else if(test_type == 1){
                    sql_query = "SELECT COUNT(ChapterQuestionID) FROM quaterly_test_status_questions " +
                            "WHERE (QuaterlyTestStatusID = " + test_status_id + "); ";
                    SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                }
                if (SQLiteCursor_Templates1.moveToFirst()) {
                    do {
                        // COUNT returns a single row, so the loop runs once and reads the total
                        // number of question rows that have a ChapterQuestionID.
                        total_questions_in_test = Integer.parseInt(SQLiteCursor_Templates1.getString(0));
                    } while (SQLiteCursor_Templates1.moveToNext());
                }

                int totalAnsweredQues = 0;
                if(test_type == 0){
                    // Only rows with StudentAnswerID above 0 count as answered; 0, negative or
                    // NULL answer IDs count as unanswered.
                    sql_query = "SELECT COUNT(StudentAnswerID) " +
                            "FROM chapter_test_status_questions " +
                            "WHERE (ChapterTestStatusID = " + test_status_id + ") AND " +
                            "(StudentAnswerID > 0); ";
                    SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                }else if(test_type == 1){
                    sql_query = "SELECT COUNT(StudentAnswerID) " +
                            "FROM quaterly_test_status_questions " +
                            "WHERE (QuaterlyTestStatusID = " + test_status_id + ") AND " +
                            "(StudentAnswerID > 0); ";
                    SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                }
                if (SQLiteCursor_Templates1.moveToFirst()) {
                    do {
                        totalAnsweredQues =
                                Integer.parseInt(SQLiteCursor_Templates1.getString(0));
                    } while (SQLiteCursor_Templates1.moveToNext());
                }
                // Worked case: 20 question rows of which 15 have StudentAnswerID > 0 gives 20 - 15
                // = 5, returned as "5".
                int count_of_unanswered_questions = total_questions_in_test - totalAnsweredQues;
                // Both branches yield the same text for zero, since String.valueOf(0) is also "0".
                if(count_of_unanswered_questions == 0){
                    returning_data = "0";
                }else{
                    returning_data = String.valueOf(count_of_unanswered_questions);
                }
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return returning_data;
    }

    /**
     * This Function is used to get the Chapter Item Names
     * @param chapter_random_name = Chapter Random Name
     * @param question_type = 1 for the Sum Random Names, otherwise the Activity Random Names
     * */
    public String getChapterItemNames(String chapter_random_name, int question_type){
        // Builds a '#'-joined list; no matching row returns "".
        String returning_data = "";
        try{
            String sql_query = "";
            // Type 1 lists every sum name under every exercise of the chapter whose
            // ChapterRandomName matches.
            if( question_type == 1){
                sql_query = "SELECT C.SumRandomName " +
                        "   FROM chapter_master AS A " +
                        "   INNER JOIN math_exercise_master AS B ON B.ChapterID = A.ChapterID " +
                        "   INNER JOIN math_sum_master AS C ON C.ExerciseID = B.ExerciseID " +
                        "   WHERE A.ChapterRandomName = ?; ";
            }else{
                // The activity query joins activities by subject, not by chapter, and keeps only
                // chapter number 1. The inner joins still need at least one exercise with one sum,
                // or no activity comes back. GROUP BY ActivityID collapses the repeats the sum
                // join creates, giving one row per activity.
                sql_query = "SELECT D.ActivityRandomName " +
                        "FROM chapter_master AS A  " +
                        "INNER JOIN math_exercise_master AS B ON B.ChapterID = A.ChapterID  " +
                        "INNER JOIN math_sum_master AS C ON C.ExerciseID = B.ExerciseID  " +
                        "INNER JOIN math_acitivity_master AS D ON D.SubjectID = A.SubjectID  " +
                        "WHERE (A.ChapterRandomName = ?) AND (A.ChapterNumber = 1)  " +
                        "GROUP BY ActivityID; ";
            }

            SQLiteDatabase Student_DB_Data2 = this.getWritableDatabase();
            // The chapter name is bound as a parameter, so quotes in it do not change the SQL.
            Cursor SQLiteCursor_Templates2 = Student_DB_Data2.rawQuery(sql_query, new String[]{chapter_random_name});
            if (SQLiteCursor_Templates2.moveToFirst()) {
                do {
                    // The == test matches only the initial "" literal, so the first row starts the
                    // list and each later row is prefixed with '#'. Rows a1, b2 and c3 give
                    // "a1#b2#c3".
                    if (returning_data == "") {
                        returning_data = SQLiteCursor_Templates2.getString(0);
                    } else {
                        returning_data = returning_data + "#" + SQLiteCursor_Templates2.getString(0);
                    }
                } while (SQLiteCursor_Templates2.moveToNext());
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return  returning_data;
    }

    /**
     * This Function is used update the Offline Login Count
     * @param operation_Type - Operation Type to Increment(1)/Reset(2)
     * */
    public void updateOfflineLoginCount(int operation_Type){
        try{
            // Neither UPDATE has a WHERE clause, so every row in student_offline_login_count is
            // changed; an empty table stays empty, since no row is inserted.
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            String sql_query = "";
            // 1 increments the count, 2 resets it to 0, and any other value runs no SQL.
            if( operation_Type == 1){
                sql_query = "UPDATE student_offline_login_count " +
                        "SET OfflineLoginCount = OfflineLoginCount + 1;";
                Student_DB_Data.execSQL(sql_query);
            }else if( operation_Type == 2){
                sql_query = "UPDATE student_offline_login_count " +
                        "SET OfflineLoginCount = 0;";
                Student_DB_Data.execSQL(sql_query);
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }finally {
        }
    }

    /**
     * Deletes the video play logs whose IDs are the first field of each
     * 11-field record in the comma separated input
     * */
    public void deleteVideoPlayLogs(String resultSetToDelete){
        try{
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            String sql_query = "";
            List<String> allResultSetIds = new ArrayList<>();
            // Input is a flat list of comma-separated fields in which each record takes 11 fields
            // and the ID is the first field of each record.
            String[] allResultSetTemplates = resultSetToDelete.split(",");
            int record_index = 0;
            // Integer division ignores a trailing partial record. With 23 fields, 23 / 11 = 2, so
            // the IDs at indexes 0 and 11 are taken and index 22 is dropped. String.split also
            // drops trailing empty strings, so a last record whose final fields are empty loses
            // length and may not be counted. An empty input splits into one field, which gives 0
            // IDs.
            for (int i = 0; i < (allResultSetTemplates.length / 11); i++) {
                allResultSetIds.add(allResultSetTemplates[record_index].trim());
                record_index = record_index + 11;
            }
            // Skipping an empty list avoids running a DELETE with an empty IN list.
            if (!allResultSetIds.isEmpty()) {
                // IDs are bound through one '?' per ID from buildPlaceholders, so the field text
                // is never put into the SQL itself.
                sql_query = "DELETE FROM video_play_logs WHERE ID IN (" + buildPlaceholders(allResultSetIds.size()) + ");";
                Student_DB_Data.execSQL(sql_query, allResultSetIds.toArray());
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }finally {
        }
    }

    /**
     * This Function is used to Get the ID, Name and Random Name of the Standards 101 and 102
     * */
    public String getStandardSummary(){
        String returning_data = "";
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            String sql_query = "";

            // The result is a flat list of three fields per standard in ID order, for example
            // "101#NameA#RandA#102#NameB#RandB". It has only three fields when one of the two IDs
            // is missing, and is "" when both are.
            sql_query = "SELECT StandardID, StandardName, StandardRandomName " +
                    "FROM standard_master " +
                    "WHERE (StandardID IN (101, 102)) " +
                    "ORDER BY StandardID;";

            Cursor cursor = db.rawQuery(sql_query, null);
            if (cursor.moveToFirst()) {
                do {
                    if (returning_data.equals("")) {
                        returning_data = cursor.getString(0) + "#" +
                                cursor.getString(1) + "#" +
                                cursor.getString(2);
                    } else {
                        returning_data = returning_data + "#" +
                                cursor.getString(0) + "#" +
                                cursor.getString(1) + "#" +
                                cursor.getString(2);
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return  returning_data;
    }

    /**
     * This Function is used to Check or Mark the Status of the First Message
     * @param mode = 1 to get the Status, otherwise mark the Message as shown
     * */
    public String getOrMarkFirstMessage(int mode){
        String returning_data = "";
        try{
            String sql_query = "";
            // Mode 1 only reads; any other mode writes and always returns "".
            if( mode == 1){

                sql_query = "SELECT Status  " +
                        "FROM first_message ";

                SQLiteDatabase Student_DB_Data2 = this.getWritableDatabase();
                Cursor SQLiteCursor_Templates2 = Student_DB_Data2.rawQuery(sql_query, null);
                // Keeps the Status of the last row returned, which is "" when the table is empty.
                if (SQLiteCursor_Templates2.moveToFirst()) {
                    do {
                        returning_data = SQLiteCursor_Templates2.getString(0);
                    } while (SQLiteCursor_Templates2.moveToNext());
                }
            }else{

                SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
                try {
                    // The UPDATE has no WHERE clause, so every row is marked. date('now') is
                    // SQLite's UTC date, unlike the 'localtime' times used by
                    // runTestStatusOperation.
                    sql_query = "UPDATE first_message " +
                                "SET Status = 1, DateAndTime = date('now') ";
                    Student_DB_Data.execSQL(sql_query);
                } catch (Exception e) {
                    // The inner catch logs with its own tag, so a failed update is logged here and
                    // does not reach the outer catch.
                    Log.i("Error Exception", e.getMessage());
                }
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return  returning_data;
    }

    /**
     * This Function is used to Get the PDF Report Details
     * @param test_status_id = Student Chpater Test Status ID
     * @param test_type = Type of Test (0 = Chapter / 1 = Quaterly)
     * */
    public String getTestReportDetails(int test_status_id, int test_type){

        String sql_query = "";
        String returning_test_summary_data = "";
        String returning_test_template_data = "";
        String test_chapters = "";
        String test_chapters_names = "";

        try{
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();

            // For a quarterly test, the chapter names are built first, because the summary built
            // later uses them in place of a single chapter name.
            if(test_type == 1){ // Quaterly Test
                sql_query = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + test_status_id + ") ;";
                Cursor SQLiteCursor_Templates = Student_DB_Data1.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        // Chapters holds a comma-separated list of chapter IDs for the test; the
                        // last matching row wins.
                        test_chapters = SQLiteCursor_Templates.getString(0);
                    } while (SQLiteCursor_Templates.moveToNext());
                }

                // A NULL Chapters gives no IDs; trimming lets lists written as "3, 5" match the
                // stored IDs.
                String[] chapter_ids = (test_chapters == null) ? new String[0] : test_chapters.split(",");
                for (int i = 0; i < chapter_ids.length; i++) {
                    chapter_ids[i] = chapter_ids[i].trim();
                }
                // One '?' per chapter ID; the IDs are bound as strings through rawQuery's
                // selection arguments.
                sql_query = " SELECT ChapterName FROM chapter_master_test WHERE ChapterID IN (" + buildPlaceholders(chapter_ids.length) + ") ;";
                SQLiteCursor_Templates = Student_DB_Data1.rawQuery(sql_query, chapter_ids);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        if (test_chapters_names.equals("")) {
                            test_chapters_names = SQLiteCursor_Templates.getString(0);
                        } else {
                            // Names are joined with ", ". The query has no ORDER BY, so their
                            // order follows the query result, not the order in Chapters.
                            test_chapters_names = test_chapters_names + ", " + SQLiteCursor_Templates.getString(0);
                        }
                    } while (SQLiteCursor_Templates.moveToNext());
                }

            }

            if(test_type == 0){ // Chapter Test
                // Columns 0 to 6 are test-level values (ID, chapter, subject, start date, start
                // time, end date, end time). Columns 7 to 14 are per question: number, ID, text,
                // solution, chosen answer ID, chosen answer text, whether it is right, and the
                // right answer text. The two LEFT joins keep unanswered questions, whose F columns
                // are then NULL.
                sql_query = " SELECT A.ChapterTestStatusID, " +
                        "D.ChapterName, E.SubjectName, " +
                        "  strftime('%d-%m-%Y', A.StartingDateandTime) AS SDate, strftime('%H:%M', A.StartingDateandTime) AS STime, " +
                        " strftime('%d-%m-%Y', A.EndingDateandTime) AS EDate, strftime('%H:%M', A.EndingDateandTime) AS ETime, " +
                        " B.QuestionNumber, B.ChapterQuestionID, C.QuestionDescription, C.Solution," +
                        " B.StudentAnswerID, F.AnswerDescription, F.IsRightAnswer, G.AnswerDescription " +
                        " FROM chapter_test_status AS A " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                        " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                        " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                        " WHERE (A.ChapterTestStatusID = " + test_status_id + ") " +
                        " ORDER BY B.QuestionNumber; ";
                // Student_DB_Data and Student_DB_Data1 both come from getWritableDatabase(); the
                // report queries use the first.
                Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        // Overwritten on every row; since columns 0 to 6 come from the single
                        // status row A, the last row's copy is the same as any other.
                        returning_test_summary_data = SQLiteCursor_Templates.getString(0) + "###" +
                                SQLiteCursor_Templates.getString(1) + "###" +
                                SQLiteCursor_Templates.getString(2) + "###" +
                                SQLiteCursor_Templates.getString(3) + "###" +
                                SQLiteCursor_Templates.getString(4) + "###" +
                                SQLiteCursor_Templates.getString(5) + "###" +
                                SQLiteCursor_Templates.getString(6);

                        // Each question adds eight '###'-separated fields. NULL columns, such as
                        // the chosen answer of an unanswered question, are concatenated as the
                        // text "null".
                        if (returning_test_template_data.equals("")) {
                            returning_test_template_data = SQLiteCursor_Templates.getString(7) + "###" +
                                    SQLiteCursor_Templates.getString(8) + "###" +
                                    SQLiteCursor_Templates.getString(9) + "###" +
                                    SQLiteCursor_Templates.getString(10) + "###" +
                                    SQLiteCursor_Templates.getString(11) + "###" +
                                    SQLiteCursor_Templates.getString(12) + "###" +
                                    SQLiteCursor_Templates.getString(13) + "###" +
                                    SQLiteCursor_Templates.getString(14);
                        } else {
                            returning_test_template_data = returning_test_template_data + "###" +
                                    SQLiteCursor_Templates.getString(7) + "###" +
                                    SQLiteCursor_Templates.getString(8) + "###" +
                                    SQLiteCursor_Templates.getString(9) + "###" +
                                    SQLiteCursor_Templates.getString(10) + "###" +
                                    SQLiteCursor_Templates.getString(11) + "###" +
                                    SQLiteCursor_Templates.getString(12) + "###" +
                                    SQLiteCursor_Templates.getString(13) + "###" +
                                    SQLiteCursor_Templates.getString(14);
                        }

                    } while (SQLiteCursor_Templates.moveToNext());
                }

            }else if(test_type == 1){ // Quaterly Test
                // The quarterly query selects '' for the chapter column and takes the subject from
                // the status row itself, since a quarterly test spans several chapters.
                sql_query = " SELECT A.QuaterlyTestStatusID, " +
                        "'' AS ChapterName, E.SubjectName, " +
                        "  strftime('%d-%m-%Y', A.StartingDateandTime) AS SDate, strftime('%H:%M', A.StartingDateandTime) AS STime, " +
                        " strftime('%d-%m-%Y', A.EndingDateandTime) AS EDate, strftime('%H:%M', A.EndingDateandTime) AS ETime, " +
                        " B.QuestionNumber, B.ChapterQuestionID, C.QuestionDescription, C.Solution," +
                        " B.StudentAnswerID, F.AnswerDescription, F.IsRightAnswer, G.AnswerDescription " +
                        " FROM quaterly_test_status AS A " +
                        " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                        " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                        " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                        " WHERE (A.QuaterlyTestStatusID = " + test_status_id + ") " +
                        " ORDER BY B.QuestionNumber; ";
                Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        // Field 1 is the name list built above instead of the query's empty column
                        // 1, so the summary keeps seven fields like the chapter version.
                        returning_test_summary_data = SQLiteCursor_Templates.getString(0) + "###" +
                                test_chapters_names + "###" +
                                SQLiteCursor_Templates.getString(2) + "###" +
                                SQLiteCursor_Templates.getString(3) + "###" +
                                SQLiteCursor_Templates.getString(4) + "###" +
                                SQLiteCursor_Templates.getString(5) + "###" +
                                SQLiteCursor_Templates.getString(6);

                        if (returning_test_template_data.equals("")) {
                            returning_test_template_data = SQLiteCursor_Templates.getString(7) + "###" +
                                    SQLiteCursor_Templates.getString(8) + "###" +
                                    SQLiteCursor_Templates.getString(9) + "###" +
                                    SQLiteCursor_Templates.getString(10) + "###" +
                                    SQLiteCursor_Templates.getString(11) + "###" +
                                    SQLiteCursor_Templates.getString(12) + "###" +
                                    SQLiteCursor_Templates.getString(13) + "###" +
                                    SQLiteCursor_Templates.getString(14);
                        } else {
                            returning_test_template_data = returning_test_template_data + "###" +
                                    SQLiteCursor_Templates.getString(7) + "###" +
                                    SQLiteCursor_Templates.getString(8) + "###" +
                                    SQLiteCursor_Templates.getString(9) + "###" +
                                    SQLiteCursor_Templates.getString(10) + "###" +
                                    SQLiteCursor_Templates.getString(11) + "###" +
                                    SQLiteCursor_Templates.getString(12) + "###" +
                                    SQLiteCursor_Templates.getString(13) + "###" +
                                    SQLiteCursor_Templates.getString(14);
                        }

                    } while (SQLiteCursor_Templates.moveToNext());
                }
            }
        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        // The caller splits on "@@@@@" into a seven-field summary and a run of eight-field
        // question records. With no rows or an unknown test_type, the result is just "@@@@@".
        return returning_test_summary_data + "@@@@@" + returning_test_template_data;
    }

    /**
     * This Function is used to Get the Subscribed Subject Names
     * @param studentID = Student ID
     * @param standardID = Student Actuvated Standard ID
     * @param packageNo = Student Actuvated Package No
     * */
    public String getSubscribedSubjectNames(int studentID, int standardID, int packageNo){

        String sql_query = "";
        String returning_data = "";

        try{
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();

            // Only an active package matching the student, standard and UniqueActNo counts. If
            // several rows match, the loop returns the SubjectNames of the last one, and "" when
            // none match.
            sql_query = "SELECT SubjectNames " +
                    " FROM student_subscription_master " +
                    " WHERE (StudentID = " + studentID + ") AND (StandardID = " + standardID + ") AND " +
                    "(UniqueActNo = " + packageNo + ") AND (PackageActive = 1); ";

            Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, null);
            if (SQLiteCursor_Templates.moveToFirst()) {
                do {
                    returning_data = SQLiteCursor_Templates.getString(0);
                } while (SQLiteCursor_Templates.moveToNext());
            }

        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return  returning_data;
    }

    /**
     * This Function is used to Get the Chapter Random Names
     * @param subject_type_name = Student Subject Name
     * */
    public String getChapterRandomNamesBySubject(String subject_type_name){

        String sql_query = "";
        String returning_data = "";

        try{
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();

            // Only subjects with SubjectType 1 are searched. Only column 0, the random name, is
            // used; the other three selected columns are read by nothing here.
            sql_query = "SELECT A.ChapterRandomName, A.ChapterNumber, A.ChapterName, A.ChapterRandomPassword " +
                        " FROM chapter_master_test AS A " +
                        " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID " +
                        " WHERE (B.SubjectName = ?) AND (B.SubjectType = 1) " +
                        "ORDER BY A.ChapterNumber;";
            // The subject name is bound as a parameter, so it is not put into the SQL text.
            Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, new String[]{subject_type_name});
            if (SQLiteCursor_Templates.moveToFirst()) {
                do {
                    // As in getChapterItemNames, the first row starts the list and later rows are
                    // added with '#' in ChapterNumber order.
                    if (returning_data == "") {
                        returning_data = SQLiteCursor_Templates.getString(0);
                    } else {
                        returning_data = returning_data + "#" + SQLiteCursor_Templates.getString(0);
                    }
                } while (SQLiteCursor_Templates.moveToNext());
            }

        }catch (Exception ex){
            Log.i("DB Exception", ex.getMessage());
        }
        return  returning_data;
    }

    /**
     * Builds one '?' per value, separated by commas: 3 gives "?,?,?", and 0 or less gives "",
     * which leaves the IN list empty.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        return placeholders.toString();
    }


    /**
     * Every method here builds its SQL by joining the int arguments into the text, so only numeric ids
     * reach the query. Each method catches every exception, logs it and returns whatever string it had
     * built by then, so a caller cannot tell a failure from an empty result.
     */
    // =====================================================================================
    // Aggregate Activity
    // Type = 1 -- Add Login Count By One
    // Type = 2 -- Add Play Video Count By One
    // Type = 3 -- Return This Student's Non-Zero Counts
    // Type = 4 -- Reset This Student's Counts to Zero
    public String recordStudentActivity(int type, int iStudId, int iClassId){
        String returnString = "";

        try {
            if ((type == 1) || (type == 2)) {
                // Types 1 and 2 first read the row for this student and standard to decide between
                // UPDATE and INSERT.
                String strSQL = "SELECT LoginCount, PlayVideosCount " +
                        " FROM student_details_count" +
                        " WHERE (StudentID = " + iStudId + ") AND (StandardID = " + iClassId + "); ";
                Cursor c = this.getWritableDatabase().rawQuery(strSQL, null);
                if (c.moveToFirst()) {
                    do {
                        returnString = c.getString(0) + "," + c.getString(1);
                    }
                    while (c.moveToNext());
                }
                // returnString now holds "LoginCount,PlayVideosCount" as read before the
                // increment, for example "4,2", or "" when no row exists; that is also what the
                // method returns for these types.
                c.close();
                // If There is Already a Record in Db
                if (returnString != ""){
                    // Increase the Count
                    if (type == 1){
                        // An existing row is incremented in place; the value returned is the count
                        // before this increment.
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
                        // A first login inserts counts 1 and 0, and a first video play inserts 0
                        // and 1, so the row starts with this event already counted. The caller
                        // gets "" in this case.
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
                // Type 3 covers every standard of the student, not only iClassId. The result has
                // four comma-separated fields per row, for example "5,101,3,0,5,102,1,2" for two
                // standards.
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
                // Type 4 resets the counts for all standards of the student, since the WHERE uses
                // only StudentID; iClassId is not read by types 3 and 4.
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
        String strTestRows = "";
        String strChapterTestStatusIDs = "";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Selects finished tests (TestStatus 3) not yet uploaded, for this student, in
            // chapters whose subject belongs to the standard iClassId.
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
                    // Two parallel accumulators: strChapterTestStatusIDs is a comma list used by
                    // type 2, and strTestRows holds four '#'-separated fields per test, read back
                    // by type 1.
                    if (strTestRows == ""){
                        strChapterTestStatusIDs = c.getString(0);
                        strTestRows = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3);
                    }else{
                        strChapterTestStatusIDs = strChapterTestStatusIDs + "," + c.getString(0);
                        strTestRows = strTestRows + "#" + c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3);
                    }
                }while (c.moveToNext());
            }

            // Return Answers String for Each Test
            if ((type == 1) && (strTestRows != "")){
                // Get Questions Details For This Status ID
                String[] testFields = strTestRows.split("#");
                // Each test occupies four fields after the split, so test i starts at index i*4.
                // This holds only while no field contains '#', and split drops trailing empty
                // strings, which would shorten the last group.
                for (int i=0; i<(testFields.length/4); i++){
                    // GROUP BY B.ChapterQuestionID keeps one row per question, so extra matching
                    // rows from the answer joins do not inflate the counts below.
                    strSQL = " SELECT B.ChapterQuestionID, B.StudentAnswerID, F.IsRightAnswer " +
                            " FROM chapter_test_status AS A " +
                            " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                            " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                            " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                            " WHERE (A.ChapterTestStatusID = " + Integer.parseInt(testFields[i*4]) + ") " +
                            " GROUP BY B.ChapterQuestionID " +
                            " ORDER BY B.QuestionNumber; ";
                    // c is reassigned for each test without closing the previous cursor.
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
                            // A question with StudentAnswerID > 0 is right only when the chosen
                            // answer's IsRightAnswer is 1, and wrong for any other value. A NULL
                            // in either column makes parseInt throw, the catch ends the loop, and
                            // the string built so far is returned.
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
                        // Each test adds eight fields:
                        // ID#ChapterID#total#right#wrong#notAnswered#start#end. A test with 10
                        // questions, 6 right, 3 wrong and 1 skipped gives "12#4#10#6#3#1#"
                        // followed by its start and end. Later tests are appended with '#'.
                        returnString = testFields[i*4] + "#" + testFields[i*4 + 1] + "#" + String.valueOf(iTotalQuestions) + "#" +
                                String.valueOf(iRightAnswers) + "#" +
                                String.valueOf(iWrongAnswers) + "#" + String.valueOf(iNotAnswered) + "#" +
                                testFields[i*4 + 2] + "#" + testFields[i*4 + 3];
                    }else {
                        returnString = returnString + "#" + testFields[i*4] + "#" + testFields[i*4 + 1] + "#" + String.valueOf(iTotalQuestions) + "#" +
                                String.valueOf(iRightAnswers) + "#" +
                                String.valueOf(iWrongAnswers) + "#" + String.valueOf(iNotAnswered) + "#" +
                                testFields[i*4 + 2] + "#" + testFields[i*4 + 3];
                    }
                }
            // Mark the Status ID as Updated
            }else if ((type == 2) && !strChapterTestStatusIDs.equals("")){
                // The ID list comes from the query rerun at this call, so tests finished after the
                // type 1 call are marked uploaded too. When nothing is pending, the empty-list
                // check skips the UPDATE.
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
        String strTestRows = "";
        String strQuaterlyTestStatusIDs = "";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Unlike the chapter version, the standard is found through the test's own SubjectID,
            // and the Chapters list is carried as a fifth field.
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
                    // strTestRows holds five '#'-separated fields per test. The Chapters value
                    // keeps its commas, because this list is split only on '#'.
                    if (strTestRows == ""){
                        strQuaterlyTestStatusIDs = c.getString(0);
                        strTestRows = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3) + "#" + c.getString(4);
                    }else{
                        strQuaterlyTestStatusIDs = strQuaterlyTestStatusIDs + "," + c.getString(0);
                        strTestRows = strTestRows + "#" + c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2) + "#" + c.getString(3) + "#" + c.getString(4);
                    }
                }while (c.moveToNext());
            }

            // Return Answers String for Each Test
            if ((type == 1) && (strTestRows != "")){
                // Get Questions Details For This Status ID
                String[] testFields = strTestRows.split("#");
                // Test i starts at index i*5. If the last test has an empty Chapters, split drops
                // that trailing empty field; for one test this gives 4 fields, 4 / 5 = 0, and that
                // test is left out.
                for (int i=0; i<(testFields.length/5); i++){
                    strSQL = " SELECT B.ChapterQuestionID, B.StudentAnswerID, F.IsRightAnswer " +
                            " FROM quaterly_test_status AS A " +
                            " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                            " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                            " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                            " LEFT OUTER JOIN test_answers AS F ON F.ChapterQuestionID = B.ChapterQuestionID AND (F.ChapterAnswerID = B.StudentAnswerID) " +
                            " LEFT OUTER JOIN test_answers AS G ON G.ChapterQuestionID = B.ChapterQuestionID AND (G.IsRightAnswer = 1) " +
                            " WHERE (A.QuaterlyTestStatusID = " + Integer.parseInt(testFields[i * 5]) + ") " +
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
                            if (Integer.parseInt(c.getString(1)) > 0) {
                                // Same rule as the chapter sync: answered questions are right only
                                // when the chosen answer has IsRightAnswer 1, and unanswered ones
                                // are those with StudentAnswerID 0 or less.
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
                        // Each test adds nine fields:
                        // ID#SubjectID#total#right#wrong#notAnswered#start#end#Chapters. Tests are
                        // joined with '#'.
                        returnString = testFields[i*5] + "#" + testFields[i*5 + 1] + "#" +
                                    String.valueOf(iTotalQuestions) + "#" +
                                    String.valueOf(iRightAnswers) + "#" +
                                    String.valueOf(iWrongAnswers) + "#" +
                                    String.valueOf(iNotAnswered) + "#" +
                                    testFields[i*5 + 2] + "#" + testFields[i*5 + 3] + "#" + testFields[i*5 + 4];
                    }else {
                        returnString = returnString + "#" + testFields[i*5] + "#" + testFields[i*5 + 1] + "#" +
                                    String.valueOf(iTotalQuestions) + "#" +
                                    String.valueOf(iRightAnswers) + "#" +
                                    String.valueOf(iWrongAnswers) + "#" +
                                    String.valueOf(iNotAnswered) + "#" +
                                    testFields[i*5 + 2] + "#" + testFields[i*5 + 3] + "#" + testFields[i*5 + 4];
                    }
                }
                // Mark the Status ID as Updated
            }else if ((type == 2) && !strQuaterlyTestStatusIDs.equals("")){
                // Marks every test the selection finds at this moment, so call it only after the
                // type 1 result has been delivered. The IDs are joined into the SQL text as read
                // from the table.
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
