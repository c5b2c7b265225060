package in.lantevio.www.smartlearningin;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LanteVioDatabase extends SQLiteOpenHelper{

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
        // Every failure and every unmatched operation returns "". Only operations 4 and 5 fill the
        // result.
        String sql_query = "", returning_data = "";
        try{

            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            // Status 2 marks a paused test. The pause counter is increased in SQL so the new value
            // never depends on a stale read.
            if(operation == 1){   // Pause the Test - Set Status to 2, Increase the Pause Count and store the Pause Time
                if(test_type == 0){ // Chapter Test
                    sql_query = "UPDATE chapter_test_status " +
                            " SET TestStatus = 2," +
                            " NumberofPauses = NumberofPauses + 1," +
                            " LastPausedDateandTime = datetime('now', 'localtime')" +
                            " WHERE (ChapterTestStatusID = " + test_status_id + "); ";
                }else if(test_type == 1){ // Quaterly Test
                    // Mirrors the chapter branch with the quaterly table and key. Any other
                    // test_type returns "" without writing.
                    sql_query = "UPDATE quaterly_test_status " +
                            " SET TestStatus = 2," +
                            " NumberofPauses = NumberofPauses + 1," +
                            " LastPausedDateandTime = datetime('now', 'localtime')" +
                            " WHERE (QuaterlyTestStatusID = " + test_status_id + "); ";
                }else{
                    return returning_data;
                }
                Student_DB_Data.execSQL(sql_query);
            }else if(operation == 2){  // Finish the Test - Set Status to 3 and store the Ending Date and Time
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


                SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();
                Cursor SQLiteCursor_Templates1 = Student_DB_Data1.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates1.moveToFirst()) {
                    do{
                        // The flag is read as text and parsed. A missing row leaves it 0, so the
                        // toggle below sets it to 1, and the UPDATE then matches no row.
                        question_number_update_Status = Integer.parseInt(SQLiteCursor_Templates1.getString(0));
                    }while (SQLiteCursor_Templates1.moveToNext());
                }

                // Any stored value other than 1, including 0 or a missing row, becomes 1. Only 1
                // becomes 0.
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
                    return returning_data;
                }
                Student_DB_Data1.execSQL(sql_query);
            }else if(operation == 4) {  // Get the Test Pause Count
                // Stays "0" when no status row matches. The last matching row's value wins if
                // there are several.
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
                        returning_data = SQLiteCursor_Templates1.getString(0);
                    }while (SQLiteCursor_Templates1.moveToNext());
                }

            }else if(operation == 5){  // To Get the Number of Unanswered Questions

                Cursor SQLiteCursor_Templates1 = null;
                SQLiteDatabase Student_DB_Data1 = this.getWritableDatabase();

                int total_questions_in_test = 0;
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
                        total_questions_in_test = Integer.parseInt(SQLiteCursor_Templates1.getString(0));
                    } while (SQLiteCursor_Templates1.moveToNext());
                }

                int totalAnsweredQues = 0;
                if(test_type == 0){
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
                // Unanswered means every question row minus the rows whose StudentAnswerID is
                // above zero. For example, 20 rows with 14 answered gives 6.
                int count_of_Attempted_question = total_questions_in_test - totalAnsweredQues;
                // Both branches give the same text for zero. The result is always the decimal form
                // of the difference.
                if(count_of_Attempted_question == 0){
                    returning_data = "0";
                }else{
                    returning_data = String.valueOf(count_of_Attempted_question);
                }
            }
        }catch (Exception ex){
            // Every exception is only logged, so callers cannot tell a failed write from a
            // successful one.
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
        String returning_data = "";
        try{
            String sql_query = "";
            if( question_type == 1){
                sql_query = "SELECT C.SumRandomName " +
                        "   FROM chapter_master AS A " +
                        "   INNER JOIN math_exercise_master AS B ON B.ChapterID = A.ChapterID " +
                        "   INNER JOIN math_sum_master AS C ON C.ExerciseID = B.ExerciseID " +
                        "   WHERE A.ChapterRandomName = ?; ";
            }else{
                sql_query = "SELECT D.ActivityRandomName " +
                        "FROM chapter_master AS A  " +
                        "INNER JOIN math_exercise_master AS B ON B.ChapterID = A.ChapterID  " +
                        "INNER JOIN math_sum_master AS C ON C.ExerciseID = B.ExerciseID  " +
                        "INNER JOIN math_acitivity_master AS D ON D.SubjectID = A.SubjectID  " +
                        "WHERE (A.ChapterRandomName = ?) AND (A.ChapterNumber = 1)  " +
                        "GROUP BY ActivityID; ";
            }

            SQLiteDatabase Student_DB_Data2 = this.getWritableDatabase();
            // The chapter random name is bound as a parameter rather than joined into the SQL
            // text.
            Cursor SQLiteCursor_Templates2 = Student_DB_Data2.rawQuery(sql_query, new String[]{chapter_random_name});
            if (SQLiteCursor_Templates2.moveToFirst()) {
                do {
                    // Names are joined with "#" and no trailing separator. No rows gives "".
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
            SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
            String sql_query = "";
            if( operation_Type == 1){
                // Both updates have no WHERE clause, so they change every row of the count table.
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
            String[] allResultSetTemplates = resultSetToDelete.split(",");
            int record_index = 0;
            // Integer division drops any trailing partial record, so 23 fields yield two IDs
            // (fields 0 and 11) and the last field is ignored. Fewer than 11 fields yields no IDs
            // and no delete.
            for (int i = 0; i < (allResultSetTemplates.length / 11); i++) {
                allResultSetIds.add(allResultSetTemplates[record_index].trim());
                // Each record is 11 comma separated fields and its ID is the first one, so the
                // cursor jumps from field 0 to 11 to 22.
                record_index = record_index + 11;
            }
            if (!allResultSetIds.isEmpty()) {
                // One "?" per collected ID keeps the placeholder count equal to the bind array
                // length that execSQL receives.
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

            sql_query = "SELECT StandardID, StandardName, StandardRandomName " +
                    "FROM standard_master " +
                    "WHERE (StandardID IN (101, 102)) " +
                    "ORDER BY StandardID;";

            Cursor cursor = db.rawQuery(sql_query, null);
            if (cursor.moveToFirst()) {
                do {
                    // Each standard adds three "#" separated fields in StandardID order. Both
                    // standards give six fields, for example "101#name#random#102#name#random".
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
     * @param question_type = 1 to get the Status, otherwise mark the Message as shown
     * */
    public String getOrMarkFirstMessage(int question_type){
        String returning_data = "";
        try{
            String sql_query = "";
            if( question_type == 1){

                sql_query = "SELECT Status  " +
                        "FROM first_message ";

                SQLiteDatabase Student_DB_Data2 = this.getWritableDatabase();
                Cursor SQLiteCursor_Templates2 = Student_DB_Data2.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates2.moveToFirst()) {
                    do {
                        // The last row's Status wins. An empty table returns "".
                        returning_data = SQLiteCursor_Templates2.getString(0);
                    } while (SQLiteCursor_Templates2.moveToNext());
                }
            }else{

                SQLiteDatabase Student_DB_Data = this.getWritableDatabase();
                try {
                    // This marks every row as shown with today's UTC date, since date('now') has
                    // no localtime modifier.
                    sql_query = "UPDATE first_message " +
                                "SET Status = 1, DateAndTime = date('now') ";
                    Student_DB_Data.execSQL(sql_query);
                } catch (Exception e) {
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

            // Quaterly tests store their chapter IDs as a comma list, so the names are resolved
            // first and joined with ", " for the summary.
            if(test_type == 1){ // Quaterly Test
                sql_query = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + test_status_id + ") ;";
                Cursor SQLiteCursor_Templates = Student_DB_Data1.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        test_chapters = SQLiteCursor_Templates.getString(0);
                    } while (SQLiteCursor_Templates.moveToNext());
                }

                // A null Chapters value becomes an empty array, so no chapter is looked up and the
                // chapter names stay empty.
                String[] chapter_ids = (test_chapters == null) ? new String[0] : test_chapters.split(",");
                for (int i = 0; i < chapter_ids.length; i++) {
                    chapter_ids[i] = chapter_ids[i].trim();
                }
                // The chapter IDs are bound as strings, one placeholder each. With an empty array
                // the list reads "IN ()".
                sql_query = " SELECT ChapterName FROM chapter_master_test WHERE ChapterID IN (" + buildPlaceholders(chapter_ids.length) + ") ;";
                SQLiteCursor_Templates = Student_DB_Data1.rawQuery(sql_query, chapter_ids);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        if (test_chapters_names.equals("")) {
                            test_chapters_names = SQLiteCursor_Templates.getString(0);
                        } else {
                            test_chapters_names = test_chapters_names + ", " + SQLiteCursor_Templates.getString(0);
                        }
                    } while (SQLiteCursor_Templates.moveToNext());
                }

            }

            if(test_type == 0){ // Chapter Test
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
                Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, null);
                if (SQLiteCursor_Templates.moveToFirst()) {
                    do {
                        // The summary fields repeat on every joined row, so each row overwrites
                        // them and the last one is kept. Fields are ID, chapter, subject, start
                        // date, start time, end date and end time.
                        returning_test_summary_data = SQLiteCursor_Templates.getString(0) + "###" +
                                SQLiteCursor_Templates.getString(1) + "###" +
                                SQLiteCursor_Templates.getString(2) + "###" +
                                SQLiteCursor_Templates.getString(3) + "###" +
                                SQLiteCursor_Templates.getString(4) + "###" +
                                SQLiteCursor_Templates.getString(5) + "###" +
                                SQLiteCursor_Templates.getString(6);

                        // Every question adds eight "###" separated fields: number, question ID,
                        // description, solution, chosen answer ID, chosen answer text, whether it
                        // was right, and the right answer text. Consumers must split in groups of
                        // eight.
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
                        // The chapter names come from the comma list gathered earlier, not from
                        // column 1, which this query fills with an empty string.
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
        // The summary and the question list are split by "@@@@@". If nothing matches, the result
        // is only that separator.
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

            sql_query = "SELECT SubjectNames " +
                    " FROM student_subscription_master " +
                    " WHERE (StudentID = " + studentID + ") AND (StandardID = " + standardID + ") AND " +
                    "(UniqueActNo = " + packageNo + ") AND (PackageActive = 1); ";

            Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, null);
            if (SQLiteCursor_Templates.moveToFirst()) {
                do {
                    // When several active subscriptions match, the last row's SubjectNames is
                    // returned.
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

            sql_query = "SELECT A.ChapterRandomName, A.ChapterNumber, A.ChapterName, A.ChapterRandomPassword " +
                        " FROM chapter_master_test AS A " +
                        " INNER JOIN subject_master AS B ON B.SubjectID = A.SubjectID " +
                        " WHERE (B.SubjectName = ?) AND (B.SubjectType = 1) " +
                        "ORDER BY A.ChapterNumber;";
            Cursor SQLiteCursor_Templates = Student_DB_Data.rawQuery(sql_query, new String[]{subject_type_name});
            if (SQLiteCursor_Templates.moveToFirst()) {
                do {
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
     * Builds "?" marks joined by commas, for example 3 gives "?,?,?" and 0 gives "".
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

}
