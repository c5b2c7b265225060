package in.lantevio.www.smartlearningin;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{

    // LVStatus 1 returns the latest launch time; LVStatus 2 upserts records of 16 '#'-separated fields each
    public String fetchOrSyncLiveVideos(int LVStatus, String LVData) {

        String output = "";

        try {

            if (LVStatus == 1) {
                SQLiteDatabase db = this.getWritableDatabase();
                // MAX over every row gives one result row, and its value is null when the table is
                // empty, so output may come back null instead of "".
                Cursor cursor = db.rawQuery("SELECT  MAX(LaunchedDateAndTime) FROM live_video_master_new_2 ", null);
                if (cursor.moveToFirst()) {
                    do {
                        output = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            } else if (LVStatus == 2) {

                int Exists;

                // An empty payload writes nothing and returns "".
                if(!LVData.equals("")){

                    SQLiteDatabase db = this.getWritableDatabase();

                    String[] arrayStringReturn = LVData.split("#");

                    // Integer division drops any trailing partial record: 35 fields give 2
                    // records, and the last 3 fields are ignored.
                    for(int i=0;i<arrayStringReturn.length/16;i++){

                        Exists = 0;

                        // Each record is applied in the order standard, subject, chapter, live
                        // video, so that the parent ID each insert references has already been
                        // written earlier in the same pass.
                        Cursor cursor = db.rawQuery("SELECT  StandardID FROM standard_master WHERE StandardID = ?; ", new String[]{arrayStringReturn[i*16+0]});
                        if (cursor.moveToFirst()) {
                            do {
                                // Exists holds the ID read back, not a count, so an existing row
                                // whose ID is 0 or negative is treated as missing and goes down
                                // the insert path.
                                Exists = Integer.parseInt(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }

                        if(Exists > 0){
                            db.execSQL("UPDATE standard_master SET StandardName = ? WHERE StandardID = ?;",
                                    new Object[]{arrayStringReturn[i*16+1], arrayStringReturn[i*16+0]});
                        }
                        else{
                            db.execSQL("INSERT INTO standard_master(StandardID, StandardName, StandardRandomName)   VALUES (?, ?, ?); ",
                                    new Object[]{arrayStringReturn[i*16+0], arrayStringReturn[i*16+1], arrayStringReturn[i*16+2]});
                        }

                        Exists = 0;

                        Cursor cursor2 = db.rawQuery("SELECT  SubjectID FROM subject_master WHERE SubjectID = ?; ", new String[]{arrayStringReturn[i*16+3]});
                        if (cursor2.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor2.getString(0));
                            } while (cursor2.moveToNext());
                        }

                        if(Exists > 0){
                            db.execSQL("UPDATE subject_master SET SubjectName = ? WHERE SubjectID = ?;",
                                    new Object[]{arrayStringReturn[i*16+4], arrayStringReturn[i*16+3]});
                        }
                        else{
                            // New subjects created here always get SubjectType 3, and the parent
                            // is taken from the standard ID in field 0 of the same record.
                            db.execSQL("INSERT INTO subject_master(SubjectID, StandardID, SubjectName, SubjectRandomName, SubjectType)   VALUES (?, ?, ?, ?, 3); ",
                                    new Object[]{arrayStringReturn[i*16+3], arrayStringReturn[i*16+0], arrayStringReturn[i*16+4], arrayStringReturn[i*16+5]});
                        }

                        Exists = 0;

                        Cursor cursor3 = db.rawQuery("SELECT  ChapterID FROM chapter_master WHERE ChapterID = ?; ", new String[]{arrayStringReturn[i*16+6]});
                        if (cursor3.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor3.getString(0));
                            } while (cursor3.moveToNext());
                        }

                        if(Exists > 0){
                            db.execSQL("UPDATE chapter_master SET ChapterName = ? WHERE ChapterID = ?;",
                                    new Object[]{arrayStringReturn[i*16+8], arrayStringReturn[i*16+6]});
                        }
                        else{
                            // The chapter row takes its parent SubjectID from field 3 of the same
                            // record.
                            db.execSQL("INSERT INTO chapter_master(ChapterID, SubjectID, ChapterNumber, ChapterName, ChapterRandomName)   VALUES (?, ?, ?, ?, ?); ",
                                    new Object[]{arrayStringReturn[i*16+6], arrayStringReturn[i*16+3], arrayStringReturn[i*16+7], arrayStringReturn[i*16+8], arrayStringReturn[i*16+9]});
                        }

                        Exists = 0;

                        Cursor cursor4 = db.rawQuery("SELECT  LiveVideoID FROM live_video_master_new_2 WHERE LiveVideoID = ?; ", new String[]{arrayStringReturn[i*16+10]});
                        if (cursor4.moveToFirst()) {
                            do {
                                Exists = Integer.parseInt(cursor4.getString(0));
                            } while (cursor4.moveToNext());
                        }

                        if(Exists > 0){
                            // Only number, name and launch time are refreshed on update; chapter,
                            // type and the random name and password stay as they were first
                            // inserted.
                            db.execSQL("UPDATE live_video_master_new_2 SET LiveVideoNumber = ?, LiveVideoName = ?, LaunchedDateAndTime = ? WHERE (LiveVideoID = ?);",
                                    new Object[]{arrayStringReturn[i*16+11], arrayStringReturn[i*16+12], arrayStringReturn[i*16+15], arrayStringReturn[i*16+10]});
                        }
                        else{
                            // LiveVideoType is always written as 1 for records arriving through
                            // this sync.
                            db.execSQL("INSERT INTO live_video_master_new_2(LiveVideoID,ChapterID,LiveVideoType,LiveVideoNumber,LiveVideoName,LiveVideoRandomName,LiveVideoRandomPassword,LaunchedDateAndTime) " +
                                    "  VALUES (?,?, 1,?,?,?,?,?) ",
                                    new Object[]{arrayStringReturn[i*16+10], arrayStringReturn[i*16+6], arrayStringReturn[i*16+11], arrayStringReturn[i*16+12], arrayStringReturn[i*16+13], arrayStringReturn[i*16+14], arrayStringReturn[i*16+15]});
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Every failure is logged and swallowed, so rows already written for earlier records
            // stay, and the caller gets output as it stood at that point.
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }

    public String getSubjectIdsForStandard(String Standard, int IsForSubjectIds) {

        String SubjectSplit = "";
        String output = "";

        try {

            // Any value other than 1 or 2 leaves SubjectSplit empty, the IN list becomes "IN ()",
            // the query throws, and "" is returned.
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
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Standard)});

            if (cursor.moveToFirst()) {
                do {
                    if(output.equals("")){
                        output = cursor.getString(0);
                    }
                    else{
                        // The result is a comma-separated list of IDs, for example "4,9"; it is ""
                        // when nothing matches.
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
            db.execSQL(" UPDATE gcm_message_master  SET MessageRead = 1");
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }
    }

    public void saveStudentAnswer(int _TestStatusID, int _ChapterQuestionID, int _StudentAnswerID, int _TestType) {

        int TestStatusID = 0, ChapterQuestionID = 0;

        try {

            // 0 selects the chapter test tables and 1 the quarterly test tables; any other value
            // does nothing.
            if (_TestType == 0) {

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

                // The answer is written only if the lookup found the pair, with both IDs positive,
                // so an unknown status or question leaves the tables unchanged.
                if (ChapterQuestionID > 0 && TestStatusID > 0) {
                    db.execSQL(" UPDATE chapter_test_status_questions " +
                            "  SET StudentAnswerID = " + _StudentAnswerID + " " +
                            " WHERE (ChapterTestStatusID = " + _TestStatusID + ") AND (ChapterQuestionID = " + _ChapterQuestionID + "); ");
                }
            } else if (_TestType == 1) {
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

        String query;
        String LoginIDs = "";
        String[] arrayStringReturn;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            arrayStringReturn = _IDs.split(",");

            // Only complete groups of 8 count: 17 values give 2 IDs, taken from positions 0 and 8.
            Object[] LoginIDArgs = new Object[arrayStringReturn.length / 8];

            for (int j = 0; j < arrayStringReturn.length / 8; j++) {
                // Reference comparison works here only because LoginIDs is always either the ""
                // literal or a new concatenation, never an equal-but-different string.
                if (LoginIDs == "") {
                    LoginIDs = "?";
                } else {
                    LoginIDs = LoginIDs + ",?";
                }
                LoginIDArgs[j] = arrayStringReturn[j * 8];
            }

            // With fewer than 8 values no placeholders are built and the delete is skipped; this
            // avoids an empty IN list.
            if (LoginIDs != "") {
                query = "DELETE FROM student_login_details WHERE ID IN (" + LoginIDs + ");";
                db.execSQL(query, LoginIDArgs);
            }
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

    }

    public String getMessageCounts() {

        String output = "";

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT MessageID, MessageRead  FROM gcm_message_master ", null);

            int TotalMessages = 0, UnreadMessages = 0;

            if (cursor.moveToFirst()) {
                do {
                    TotalMessages = TotalMessages + 1;
                    // Only the exact text "0" counts as unread; any other value counts as read,
                    // while a null value throws and leaves output "".
                    if (cursor.getString(1).equals("0")) {
                        UnreadMessages = UnreadMessages + 1;
                    }
                } while (cursor.moveToNext());
            }

            // The format is total#unread, for example "12#3".
            output = String.valueOf(TotalMessages) + "#" + String.valueOf(UnreadMessages);
        } catch (Exception ex) {
            Log.i("DB Exception", ex.getMessage());
        }

        return output;
    }

    public String getTestStatusDetails(int _QuaterlyTestStatusID, int _TestType)
    {
        /*
        TestType: 0 - Chapter Test, 1 - Quaterly Test

        Return String Format:
        TestStatus###TimeLeft###NumberofPauses###ChapterName###SubjectName@@@@@QuestionNumber1###ChapterQuestionID1###StudentAnswerID1###IsQuestionForReview1###QuestionDescription1###QuestionNumber2###...
        */

        String query;
        String output = "", outputType1 = "", outputType2 = "";

        String Chapters = "", ChapterNames = "";

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            if(_TestType == 1){
                query = " SELECT Chapters FROM quaterly_test_status WHERE (QuaterlyTestStatusID = " + _QuaterlyTestStatusID + ") ;";
                Cursor cursor2 = db.rawQuery(query, null);
                if (cursor2.moveToFirst()) {
                    do {
                        Chapters = cursor2.getString(0);
                    } while (cursor2.moveToNext());
                }

                // Chapters is pasted in as the IN list, so it must hold comma-separated IDs; when
                // no status row is found it stays "" and the query becomes "IN ()", which throws
                // and skips the rest of the method.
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
                query = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, D.ChapterName, E.SubjectName, B.QuestionNumber, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, C.QuestionDescription " +
                        " FROM chapter_test_status AS A " +
                        " INNER JOIN chapter_test_status_questions AS B ON B.ChapterTestStatusID = A.ChapterTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN chapter_master_test AS D ON D.ChapterID = A.ChapterID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = D.SubjectID " +
                        " WHERE (A.ChapterTestStatusID = " + _QuaterlyTestStatusID + ") " +
                        " ORDER BY B.QuestionNumber; ";

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        outputType1 = cursor.getString(0) + "###" + cursor.getString(1) + "###" + cursor.getString(2) + "###" + cursor.getString(3) + "###" + cursor.getString(4);
                        // Each row overwrites the header, so it ends up with the last row's
                        // values; the per-question part grows by five '###'-joined fields per row.
                        if (outputType2.equals("")) {
                            outputType2 = cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        } else {
                            outputType2 = outputType2 + "###" + cursor.getString(5) + "###" + cursor.getString(6) + "###" + cursor.getString(7) + "###" + cursor.getString(8) + "###" + cursor.getString(9);
                        }
                    } while (cursor.moveToNext());
                }
            } else if (_TestType == 1) {
                query = " SELECT A.TestStatus, A.TimeLeft, A.NumberofPauses, '' AS ChapterName, E.SubjectName, B.QuestionNumber, B.ChapterQuestionID, B.StudentAnswerID, B.IsQuestionForReview, C.QuestionDescription " +
                        " FROM quaterly_test_status AS A " +
                        " INNER JOIN quaterly_test_status_questions AS B ON B.QuaterlyTestStatusID = A.QuaterlyTestStatusID " +
                        " INNER JOIN test_questions AS C ON C.ChapterQuestionID = B.ChapterQuestionID " +
                        " INNER JOIN subject_master AS E ON E.SubjectID = A.SubjectID " +
                        " WHERE (A.QuaterlyTestStatusID = " + _QuaterlyTestStatusID + ") " +
                        " ORDER BY B.QuestionNumber; ";

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        // For quarterly tests the ChapterName column is selected as '' and
                        // replaced here by the joined names gathered above, for example "Algebra,
                        // Geometry".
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
            // Built in finally, so even after an exception or with no rows the result still
            // contains the "@@@@@" separator, and a caller splitting on it always gets two parts.
            output = outputType1 + "@@@@@" + outputType2;
        }

        return output;
    }

    public String checkOrDeleteSubscription(int _Task, int _StudentID, int _StandardID) {

        // Task => 1. Check for Subscription, otherwise Delete Subscription

        String query = "";
        String output = "";

        try {

            if(_Task == 1){

                // ExpiryDate <> '' also leaves out rows whose ExpiryDate is null, so the check
                // matches only subscriptions with a set, non-empty expiry.
                query = "SELECT StudentID  FROM student_subscription_master WHERE (StudentID = " + _StudentID + ") AND (StandardID = " + _StandardID + ") AND (ExpiryDate <> ''); ";

                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Output is the StudentID when a matching subscription exists, and ""
                        // otherwise.
                        output = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            else{
                // Any _Task other than 1 deletes, and the method then always returns "".
                query = "DELETE FROM student_subscription_master WHERE (StudentID = " + _StudentID + ") AND (StandardID = " + _StandardID + ") AND (ExpiryDate <> '');";
                SQLiteDatabase db = this.getWritableDatabase();
                // The inner catch logs a failed delete under its own tag, so it never reaches the
                // outer handler.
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
}
