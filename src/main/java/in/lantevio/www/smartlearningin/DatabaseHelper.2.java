package in.lantevio.www.smartlearningin;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {


    SessionData helper = new SessionData();

    // mode 0 creates a new quarterly test; otherwise mode is the existing QuaterlyTestStatusID to resume or restart.
    // Returns "<QuaterlyTestStatusID or 0>###<chapters>".
    public String startTest(int subjectID, int quaterlyTestStatusID, int mode , String chapterID){
        SQLiteDatabase db = null;
        String return_id = "0";
        Cursor c,c1,c3;
        String sql, questions="";
        String[] questiontheta;
        String chapters = "";
        int number_of_questions=0,gcmnotification=0,assigncount=0,notestatusid=0;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            c = db.rawQuery("SELECT NoOfQuestionsInQuaterlyTest FROM subject_master WHERE (SubjectID = "+subjectID+");", null);
            if (c.moveToFirst()){
                do {
                    number_of_questions = Integer.parseInt(c.getString(0));
                }while (c.moveToNext());
            }

            if(mode == 0) {

                db.rawQuery("SELECT QuaterlyTestStatusID, TestStatus FROM quaterly_test_status " +
                        "WHERE (SubjectID = " + subjectID + ") AND (StudentID = " + quaterlyTestStatusID + ");", null);


                sql = "SELECT ChapterQuestionID FROM test_questions " +
                        " WHERE (ChapterID IN (" + chapterID + ")) " +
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
                    questiontheta = questions.split("#");
                } else {
                    questiontheta = null;
                }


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
                        "'" + chapterID + "', " +
                        "" + quaterlyTestStatusID + ", " +
                        "datetime('now', 'localtime'), " +
                        "'" + "" + "', " +
                        "'" + (questiontheta.length) * 60 + "', " +
                        "'" + "" + "', " +
                        "" + 1 + "," +
                        "0," +
                        "0)";
                db.execSQL(sql);


                sql = "SELECT QuaterlyTestStatusID " +
                        "FROM quaterly_test_status WHERE (SubjectID = " + subjectID + ") AND (StudentID = " + quaterlyTestStatusID + ")" +
                        " ORDER BY StartingDateandTime DESC LIMIT 1;";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        assigncount = Integer.parseInt(c.getString(0));


                    } while (c.moveToNext());
                }
                if (assigncount > 0) {
                    for (int i = 0; i < questiontheta.length; i++) {

                        String deviceTo = questiontheta[i];

                        sql = "INSERT INTO quaterly_test_status_questions " +
                                "(QuaterlyTestStatusID, ChapterQuestionID, StudentAnswerID, QuestionNumber, IsQuestionForReview) VALUES (" +
                                "" + assigncount + ", " +
                                "" + deviceTo + ", " +
                                "" + 0 + ", " +
                                "" + (i + 1) + ", " +
                                "" + 0 + ")";
                        db.execSQL(sql);
                    }


                }

                sql = "SELECT ChapterQuestionID FROM quaterly_test_status_questions " +
                        "WHERE (QuaterlyTestStatusID = " + assigncount + ");";
                c1 = db.rawQuery(sql, null);
                if (c1.moveToFirst()) {
                    do {
                        notestatusid++;
                    } while (c1.moveToNext());
                }

                if (notestatusid == questiontheta.length) {
                    return_id = String.valueOf(assigncount);
                }
            }
            else {

                sql = "SELECT QuaterlyTestStatusID, TestStatus, NumberofPauses " +
                        " FROM quaterly_test_status  WHERE (QuaterlyTestStatusID = " + mode + ") " +
                        "AND (SubjectID = " + subjectID + ") " +
                        "AND (StudentID = " + quaterlyTestStatusID + "); ";
                c3 = db.rawQuery(sql, null);
                if (c3.moveToFirst()) {
                    do {
                        assigncount = Integer.parseInt(c3.getString(0));
                        gcmnotification = Integer.parseInt(c3.getString(1));
                        Integer.parseInt(c3.getString(2));
                    } while (c3.moveToNext());
                }

                if (gcmnotification == 2 || gcmnotification == 1) {
                    if (assigncount > 0) {
                        sql = " UPDATE quaterly_test_status " +
                                " SET TestStatus = 1 " +
                                " WHERE (QuaterlyTestStatusID = " + mode + ") " +
                                "AND (SubjectID = " + subjectID + ") " +
                                "AND (StudentID = " + quaterlyTestStatusID + "); ";
                        db.execSQL(sql);

                        return_id = String.valueOf(assigncount);
                    }
                }
                else if(gcmnotification == 3 && assigncount > 0){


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
                        questiontheta = questions.split("#");
                    } else {
                        questiontheta = null;
                    }


                    sql = " UPDATE quaterly_test_status " +
                            " SET TestStatus = 1, " +
                            " NumberofPauses = 0, " +
                            " StartingDateandTime = datetime('now', 'localtime'), " +
                            " EndingDateandTime = '', " +
                            " TimeLeft = '" + (questiontheta.length) * 60 + "', " +
                            " LastPausedDateandTime = '' " +
                            " WHERE (QuaterlyTestStatusID = " + mode + ") " +
                            "AND (SubjectID = " + subjectID+ ") " +
                            "AND (StudentID = " + quaterlyTestStatusID + "); ";
                    db.execSQL(sql);

                    sql = " UPDATE quaterly_test_status_questions " +
                            " SET StudentAnswerID = 0, " +
                            " IsQuestionForReview = 0 " +
                            " WHERE (QuaterlyTestStatusID = " + mode + ") ; ";
                    db.execSQL(sql);

                    return_id = String.valueOf(assigncount);
                }
            }
            sql = "SELECT Chapters FROM quaterly_test_status " +
                    "WHERE (QuaterlyTestStatusID = " + mode + ");";
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    chapters = c.getString(0);
                } while (c.moveToNext());
            }

            return_id = return_id+"###"+chapters;

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("DB Exception", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return return_id;
    }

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
                        response = c.getString(0) + "," + c.getString(0);
                    } while (c.moveToNext());
                }
            }
            else{
                try {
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



    public String studentSignup(int studentid, int standardid, String name, int deleteStatus, int activateornot){

        String student_id = "";
        String sql;
        Cursor c;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (deleteStatus == 1) {
                sql = "INSERT INTO student_signup_master (StudentID, StandardID, Name, DateAndTime, ActivateOrLogin) " +
                        "VALUES (" + studentid + ", " + standardid + ",?, date('now'), " + activateornot + ")";
                db.execSQL(sql, new Object[]{String.valueOf(name)});
            } else {
                sql = "SELECT StudentID " +
                        "FROM student_subscription_master " +
                        "LIMIT 1;  ";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        student_id = c.getString(0);
                    } while (c.moveToNext());
                }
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
                    sql = "UPDATE gcm_token " +
                            " SET GCMToken = ?, " +
                            " Status = 1; ";
                    db.execSQL(sql, new Object[]{String.valueOf(gcm_token)});
                }
                else if(mode == 3){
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
        SQLiteDatabase db = null;
        String response = "";
        Cursor c,c1;
        String chapters_from_database = "";

        String sql = "";

        try {
            db = this.getWritableDatabase();

            if( mode == 2){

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

        String return_response = "";

        String sql;

        Cursor c;

        try {
            if (mode == 1) {
                    sql = "SELECT MessageID, Title, Message, Ticker, Priority, Date, " +
                            "strftime('%d-%m-%Y', LocalDateAndTime), MessageRead, Image, Link   " +
                            " FROM gcm_message_master " +
                            " ORDER BY LocalDateAndTime DESC LIMIT 100; ";
                    c = this.getWritableDatabase().rawQuery(sql, null);
                    if (c.moveToFirst()) {

                    do {
                        if(return_response.equals("")){
                            return_response = c.getString(0) + "#" +
                                    c.getString(1) + "#" +
                                    c.getString(2) + "#" +
                                    c.getString(3) + "#" +
                                    c.getString(4) + "#" +
                                    c.getString(5) + "#" +
                                    c.getString(6) + "#" +
                                    c.getString(7) + "#";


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

                if(data !="") {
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

    public String studentSubscription(String finish){

        String sql = "";
        String[] args = null;
        String return_response = "";
        Cursor c;

        try {

            if (finish != ""){
                sql = "SELECT A.StudentID, A.StandardID, A.ExpiryDate, A.UniqueActNo, " +
                        "A.PackageMap, B.StandardName " +
                        "FROM student_subscription_master AS A " +
                        "INNER JOIN standard_master AS B ON B.StandardID = A.StandardID " +
                        "WHERE (B.StandardName = ?) " +
                        "AND (A.PackageActive = 1) " +
                        "ORDER BY A.StandardID DESC, A.ExpiryDate DESC LIMIT 1;";
                args = new String[]{String.valueOf(finish)};

            }
            else{
                sql = "SELECT A.StudentID, A.StandardID, A.ExpiryDate, A.UniqueActNo, " +
                        "A.PackageMap, B.StandardName " +
                        "FROM student_subscription_master AS A " +
                        "INNER JOIN standard_master AS B ON B.StandardID = A.StandardID " +
                        "WHERE (A.PackageActive = 1) " +
                        "ORDER BY A.StandardID DESC, A.ExpiryDate DESC LIMIT 1;";
            }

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


}
