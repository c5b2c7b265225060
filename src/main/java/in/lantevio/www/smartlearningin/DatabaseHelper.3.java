package in.lantevio.www.smartlearningin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// DB access class for the app's SQLite queries

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created with every instance of this helper.
     */
    SessionData helper = new SessionData();

    /**
     * Returns the highest StudentID, taken first from the subscription table and otherwise from
     * the signup table. When login_mode is not 1 the standard id is appended, as in "12,3". The
     * result is an empty string when no id is above 0, when the standard is not found in non-1
     * mode, or on any database error.
     */
    public String getLastStudentIds(String standard_name, int login_mode)
    {   // get last used student id, with the standard id when login_mode is not 1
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
            if (crs.moveToFirst()) {
                do {
                    // Each cursor here returns at most one row because of LIMIT 1, so the loop
                    // runs once. parseInt throws on a non-numeric or NULL value, and that
                    // exception is caught below, which leaves the result empty.
                    last_student_id_signup = Integer.parseInt(crs.getString(0));
                }
                while (crs.moveToNext());
            }

            // std id for current standard
            crs = d.rawQuery(sql_query, new String[]{String.valueOf(standard_name)});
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
                // A subscription id takes precedence over a signup id. Zero means the table
                // returned no row.
                if (last_student_id_subscription>0)
                    std_student_ids = String.valueOf(last_student_id_subscription);
                else if (last_student_id_signup>0)
                    std_student_ids = String.valueOf(last_student_id_signup);
            }
            else
            {
                // Outside mode 1 an id is returned only when the standard name matched, so a
                // caller never gets a student id without its standard.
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

    /**
     * Both queries read subject_master by test_id, which is used as a SubjectID. The list is
     * limited to subjects of the same standard as that subject. test_mode is not read here.
     */
    public String getRelatedSubjects(String test_mode, int test_id, int subject_mode)
    {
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
            if (crs.moveToFirst()) {
                do {
                    // Each subject adds three '#'-separated fields: SubjectID, SubjectName and
                    // SubjectRandomName. Two subjects give six fields, for example
                    // "4#Math#x#5#Science#y".
                    if (related_subjects.equals("")) related_subjects = crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2);
                    else related_subjects = related_subjects +"#"+ crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2);
                }
                while (crs.moveToNext());
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return related_subjects;
    }


    /**
     * Test mode 1 reads subject type 1 chapters of the single sub_id. Any other mode reads subject
     * type 3 chapters, possibly from several subjects. Errors are logged, and whatever was built
     * so far is returned.
     */
    public String getChapters(String std_name, int sub_id, String sub_name, int test_mode)
    {   // test mode: 1 - chapters from chapter_master_test, otherwise from chapter_master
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
                // Any other subject name keeps just its own id.
                String sub_ids = String.valueOf(sub_id);

                // section subjects read the chapters of all subject ids of the standard
                if (sub_name.equals("English Reading and Writing Section") || sub_name.equals("Grammar Section"))
                {
                    // For these section subjects, standards 6th to 10th all read the chapters of
                    // 10th. Other standard names are passed through unchanged.
                    if (new_std_name.equals("10th") || new_std_name.equals("9th")
                            || new_std_name.equals("8th") || new_std_name.equals("7th")
                            || new_std_name.equals("6th"))
                        new_std_name = "10th";
                    // sub_ids becomes the list returned for the standard and is placed directly
                    // inside IN (...). An empty result would leave the query as "IN ()".
                    sub_ids = getSubjectIdsForStandard(new_std_name, 1);
                }
                else if (sub_name.equals("Hindi Grammar Section") || sub_name.equals("Hindi Reading and Writing Section"))
                {
                    // For the Hindi sections, 5th is also mapped to 10th, unlike the English
                    // sections above.
                    if (new_std_name.equals("10th") || new_std_name.equals("9th")
                            || new_std_name.equals("8th") || new_std_name.equals("7th")
                            || new_std_name.equals("6th") || new_std_name.equals("5th"))
                        new_std_name = "10th";
                    sub_ids = getSubjectIdsForStandard(new_std_name, 2);
                }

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

                    last_sub_name = crs.getString(5);

                    // Each chapter adds seven '#'-separated fields: ChapterID, ChapterNumber,
                    // ChapterName, ChapterRandomName, SubjectID, SubjectName and
                    // SubjectRandomName. With no rows the result stays an empty string.
                    if (chapters.equals("")) chapters = crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2) +"#"+ crs.getString(3) +"#"+ crs.getString(4) +"#"+ crs.getString(5) +"#"+ crs.getString(6);
                    else chapters = chapters +"#"+ crs.getString(0) +"#"+ crs.getString(1) +"#"+ crs.getString(2) +"#"+ crs.getString(3) +"#"+ crs.getString(4) +"#"+ crs.getString(5) +"#"+ crs.getString(6);
                } while(crs.moveToNext());
            }
        } catch (Exception e) { Log.i("DB Exception", e.getMessage()); }

        return chapters;
    }

    /**
     * Sets PackageActive to 0 for all rows matching the student, standard and activation number.
     * No row is deleted.
     */
    public void deactivatePackage(int student_id, int standard_id, int subscription_id)
    {   // deactivate package for given student_id and subscription id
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
        SQLiteDatabase d;
        String query = "";
        Object[] args;

        try {
            // get data
            d = this.getWritableDatabase();

            // query
            if (i_login_logout == 1) // login
            {
                // A login always inserts a new row. The timestamp, version and device id go in as
                // bound arguments, while the integer ids are concatenated into the SQL text.
                query = "INSERT INTO student_login_details(StudentID, StandardID, UniqueActNo, LoginDateAndTime, VersionNo, AndroidID) " +
                        "VALUES ("+ i_student_id + ", "+ i_standard_id + ", "+ i_unique_act_no + ", ?, ?, ?)";
                args = new Object[]{date_time_login_logout, version_no, device_id};
            }
            else // logout
            {
                // A logout updates only the most recent login row for the same student, standard
                // and activation number, chosen by the latest LoginDateAndTime. If no login row
                // exists, the subquery yields NULL and no row changes. This ordering depends on
                // the date strings sorting as text in time order.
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

    /**
     * Only a row that is still active (PackageActive = 1) is updated, so a package that
     * deactivatePackage has already switched off keeps its old map.
     */
    public void updatePackage(int student_id, int standard_id, int subscription_id,
                              String newPackageMap, String subjectNames)
    {   // update package for given standard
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
        SQLiteDatabase d;
        String query = "";

        try {
            d = this.getWritableDatabase();

            // New subscriptions always start active. Expiry date, package map and subject names
            // are bound as arguments.
            query = "INSERT INTO student_subscription_master (StudentID, StandardID, ExpiryDate, UniqueActNo, PackageMap, PackageActive, SubjectNames) " +
                    "VALUES ("+ student_id +", "+ standard_id +", ?, "+ unique_act_no +", ?, 1, ?)";

            // execute query
            d.execSQL(query, new Object[]{exp_date, packageMap, subjectNames});

        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
    }

    /**
     * Returns up to 100 login rows, oldest first. Each row adds eight comma-separated fields, and
     * all rows are joined with commas into one flat list, so readers must split it into groups of
     * eight. A NULL logout time appears as the text "null".
     */
    public String getLoginDetails(int i_limit)
    {   // get login, logout details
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
        String report_details = "";
        String sql_query = "";
        String sql_query_ch = "";
        String q_test_chapters = "";
        String q_test_chapter_names  = "";
        SQLiteDatabase d;

        try {
            // get data
            d = this.getWritableDatabase();

            // For a quarterly test, the stored Chapters value is used as a comma-separated id list
            // inside IN (...). An empty value makes that second query fail, and the exception is
            // caught below.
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

                sql_query_ch = " SELECT ChapterName " +
                        " FROM chapter_master_test " +
                        " WHERE ChapterID IN ("+ q_test_chapters +") ;";

                // get data
                crs = d.rawQuery(sql_query_ch, null);
                if (crs.moveToFirst()) {
                    do {
                        // Chapter names are joined with ", " to fill the chapter field of the
                        // quarterly report.
                        if (q_test_chapter_names.equals(""))
                            q_test_chapter_names = crs.getString(0);
                        else q_test_chapter_names = q_test_chapter_names +", "+ crs.getString(0);
                    } while (crs.moveToNext());
                }
            }

            // Only status 3 tests produce a report row. Because of the aggregate COUNTs, the query
            // returns a single row even when nothing matches, with NULL dates.
            if (is_quaterly_test == 0) // for chapter test
            {   // set query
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
                        // The report is nine fields separated by "###": start date, end date,
                        // chapter name, subject, total, correct, wrong, start time and end time.
                        // The last row read wins.
                        report_details = crs.getString(0) +"###"+ crs.getString(1) +"###"+ crs.getString(2) +"###"
                                + crs.getString(3)  +"###"+ crs.getString(4) +"###"+ crs.getString(5)
                                +"###"+ crs.getString(6) +"###"+ crs.getString(7) +"###"+ crs.getString(8);
                    } while(crs.moveToNext());
                }
            }
            else if (is_quaterly_test == 1) // for quaterly test only
            {    // set query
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
                        // For a quarterly test, the joined chapter names replace the empty
                        // ChapterName column.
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

    /**
     * Mode 1 checks for a subscription row with an empty ExpiryDate and returns its StudentID, or
     * an empty string if there is none. Any other mode inserts a blank active subscription row and
     * always returns an empty string.
     */
    public String checkSubscription(int login_mode, int student_id, int standard_id)
    {   // check if students has any subscription for given standard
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
                // The insert has its own catch, so an insert error is logged under a different tag
                // and the method still returns normally.
                try {
                    d.execSQL("INSERT INTO student_subscription_master (StudentID, StandardID, ExpiryDate, UniqueActNo, PackageMap, PackageActive, SubjectNames) " +
                            "VALUES ("+ student_id +", "+ standard_id +",'', 0, '', 1, '')");
                } catch (Exception e) {Log.i("Error Exception", e.getMessage()); }
            }
        }
        catch (Exception e) {Log.i("DB Exception", e.getMessage()); }
        return subscription;
    }

}
