package in.lantevio.www.smartlearningin;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chapter, topic and subject lists all arrive from the database as flat "#"-separated strings and
 * are read back in fixed-size records, so a changed field count in a query must be matched by the
 * stride used here.
 */
public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    LanteVioDatabase database = new LanteVioDatabase(this);

    //Variables for global use in class
    private int chapterId = 0;
    private int detailChapterIndex = 0;
    private int errorType = 0;
    private int selectedChapter = 0;
    private int selectedSubject = 0;
    private int selectedSubjectId = 0;
    private int contentType = 0;
    private String subjectName = "";
    /**
     * Each chapter record is 7 consecutive fields, so the chapter count is length / 7.
     */
    private String chapterData = "";             // String to store all chapters of standard and subject (separated by # sign)
    private String topicData = "";

    private String basePath = "";
    private String chapterId2 = "";
    private String chapterTitle = "";
    private String testFolder = "";

    boolean dataLoaded = false;

    //String array of subjects and chapters
    String[] chapterNames = null, chapterUrls = null;

    /**
     * Subject summary in records of 3 fields (id, name, third field); the subject spinner position
     * p maps to cachedItems[p * 3].
     */
    String[] cachedItems = null;

    /**
     * Passed on to TestActivity and TestResult so the list position can be restored when they
     * return.
     */
    int scrollPosition = 0;
    int caScrollPosition = 0;
    int caScrollPosition2 = 0;

    Spinner chapterSpinner;
    Spinner subjectSpinner;

    private SharedPreferences preferences;

    private BroadcastReceiver networkReceiver;

    private Handler handler2;
    private ProgressDialog loadingDialog;
    private AsyncTask downloadTask;

    private String filePath = "";


    /**
     * Builds the chapter spinner for the current standard, chapterId, subjectName and contentType.
     * Any parse or index error is caught and shown as the general error alert, leaving the
     * previous adapter in place.
     */
    public void loadChapterSpinner() {
        try {
            chapterData = database.getChapters(AppHelper.standard, chapterId, subjectName, contentType);
            chapterNames = chapterData.split("#");

            // Integer division drops a trailing incomplete record; for example, 15 tokens give 2
            // chapters and the 15th token is ignored.
            String[] chapterTitles = new String[chapterNames.length / 7];
            String[] chapterImages = new String[chapterNames.length / 7];
            int imageType;
            int[] imageType2 = new int[chapterNames.length / 7];

            int index = -1;

            // basePath and chapterId2 come from the first record only (fields 2 and 3). split
            // always returns at least one element, so an empty result would still fail at index 2
            // and go to the catch.
            if (chapterNames.length > 0) {
                basePath = chapterNames[2];
                chapterId2 = chapterNames[3];
            }

            // j walks the flat array in steps of 7 while i counts records: i = 2 reads fields 14
            // to 20.
            for (int i = 0, j = 0; i < chapterNames.length / 7; i++, j = j + 7) {

                // The record whose id matches selectedChapter is preselected after the adapter is
                // set.
                if (selectedChapter == Integer.parseInt(chapterNames[j])) {
                    index = i;
                }
                String result = "";

                result = getChapterStatus(chapterNames[j + 3], chapterNames[j + 6], Integer.parseInt(chapterNames[j + 1]));

                // Any status other than these three strings leaves the slot at the int default of
                // 0, the same as "Not Found".
                if (result.equals("Not Found")) {
                    imageType2[i] = 0;
                } else if (result.equals("Found")) {
                    imageType2[i] = 1;
                } else if (result.equals("Partial")) {
                    imageType2[i] = 2;
                }

                // A record with id "-1" takes its image straight from field 2 and leaves its title
                // null.
                if (chapterNames[j].equals("-1")) {
                    chapterImages[i] = chapterNames[j + 2];
                } else {
                    // Hindi sections use drawables named "h_<field4>_<number>". getIdentifier
                    // returns 0 when no such drawable exists, so the adapter receives "0" rather
                    // than a failure.
                    if (chapterNames[j + 5].equals("Hindi Grammar Section") ||
                            chapterNames[j + 5].equals("Hindi Reading and Writing Section")) {

                        String chapterAbs = chapterNames[j + 4];
                        chapterImages[i] = String.valueOf(getResources().getIdentifier("h_" + chapterAbs + "_" + chapterNames[j + 1], "drawable", getPackageName()));
                        chapterTitles[i] = chapterNames[j + 1] + ". ";

                    } else if (chapterNames[j + 5].equals("Sanskrit Grammar")) {
                        String chapterAbs = chapterNames[j + 4];
                        chapterImages[i] = String.valueOf(getResources().getIdentifier("s_" + chapterAbs + "_" + chapterNames[j + 1], "drawable", getPackageName()));
                        chapterTitles[i] = chapterNames[j + 1] + ". ";
                    } else {
                        chapterImages[i] = chapterNames[j + 2];
                        chapterTitles[i] = chapterNames[j + 1] + ". ";
                    }
                }
            }

            // The adapter's image mode depends on the whole subject, not on each chapter: 1 for
            // the Hindi and Sanskrit sections, 3 for all others.
            if (subjectName.equals("Hindi Grammar Section") ||
                    subjectName.equals("Hindi Reading and Writing Section") ||
                    subjectName.equals("Sanskrit Grammar")) {
                imageType = 1;
            } else {
                imageType = 3;
            }

            int width = getWindowManager().getDefaultDisplay().getWidth();

            SpinnerStyleAdapter spinnerAdapter = new SpinnerStyleAdapter(
                    getApplicationContext(), chapterImages, chapterTitles, imageType2, imageType,
                    width, detailChapterIndex, subjectName);
            chapterSpinner.setAdapter(spinnerAdapter);
            chapterSpinner.setOnItemSelectedListener(this);

            // Position 0 is already the spinner's selection after setAdapter, so only a later
            // match needs to be set; no match leaves index at -1.
            if (index > 0) {
                chapterSpinner.setSelection(index);
            }

        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Fills the same chapterSpinner with related subjects in records of 3 fields, replacing any
     * chapter adapter and its listener.
     */
    public void loadTopicSpinner() {
        try {
            topicData = database.getRelatedSubjects(AppHelper.standard, chapterId, contentType);
            chapterUrls = topicData.split("#");

            String[] topicTitles = new String[chapterUrls.length / 3];
            String[] topicImages = new String[chapterUrls.length / 3];
            String[] subjectIds = new String[chapterUrls.length / 3];
            int[] imageType = new int[chapterUrls.length / 3];
            int[] imageType2 = new int[chapterUrls.length / 3];

            int index = -1;
            String result = "";

            // chapterTitle and testFolder are taken from the first record only.
            if (chapterUrls.length > 0) {
                chapterTitle = chapterUrls[1];
                testFolder = chapterUrls[2];
            }

            for (int i = 0, j = 0; i < chapterUrls.length / 3; i++, j = j + 3) {
                if (selectedSubject == Integer.parseInt(chapterUrls[j])) {
                    index = i;
                }

                // imageType2 marks purchase availability (0 or 1), while imageType below marks
                // download status (0, 1 or 2).
                if (isSubjectAvailable(chapterUrls[j + 1]) == 0) {
                    imageType2[i] = 0;
                } else {
                    imageType2[i] = 1;
                }

                subjectIds[i] = chapterUrls[j + 1];

                // An empty first argument and 0 make getChapterStatus check by subject field
                // alone.
                result = getChapterStatus("", chapterUrls[j + 1], 0);

                if (result.equals("Not Found")) {
                    imageType[i] = 0;
                } else if (result.equals("Found")) {
                    imageType[i] = 1;
                } else if (result.equals("Partial")) {
                    imageType[i] = 2;
                }


                topicImages[i] = "" + chapterUrls[j + 1];
                topicTitles[i] = (i + 1) + ". ";
            }

            int width = getWindowManager().getDefaultDisplay().getWidth();

            SpinnerStatusAdapter spinnerAdapter = new SpinnerStatusAdapter(
                    getApplicationContext(), topicImages, topicTitles, imageType, 4, width,
                    imageType2, subjectIds, contentType);
            chapterSpinner.setAdapter(spinnerAdapter);
            chapterSpinner.setOnItemSelectedListener(this);

            if (index > 0) {
                chapterSpinner.setSelection(index);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }



    /**
     * Loads the subject spinner. Selecting a subject reloads the topic list through
     * ChapterSelectedListener.
     */
    public void loadSubjectSpinner() {
        List<String> categories = new ArrayList<String>();

        try {
            cachedItems = database.getStandardSummary().split("#");
            int index = -1;

            for (int i = 0, j = 0; i < cachedItems.length / 3; i++, j = j + 3) {
                if (selectedSubjectId == Integer.parseInt(cachedItems[j])) {
                    index = i;
                }
                categories.add(cachedItems[j + 1]);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            subjectSpinner.setAdapter(dataAdapter);
            subjectSpinner.setOnItemSelectedListener(new ChapterSelectedListener());

            if (index > 0) {
                subjectSpinner.setSelection(index);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Holds either a progress value (message "") or a message (progress 0), never both.
     */
    public static class ProgressMessage{
        private Integer progress;
        private String message;

        public ProgressMessage(Integer progress){
            this.progress = progress;
            this.message = "";
        }

        public ProgressMessage(String message){
            this.progress = 0;
            this.message = message;
        }

        public Integer getProgress(){
            return progress;
        }

        public String toString(){
            return "Message{" +
                    "progress=" + progress +
                    ", message='" + message + '\'' +
                    '}';
        }

    }


    public class ChapterSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Relies on the spinner items being added in the same order as cachedItems records.
            int chapterId = Integer.parseInt(cachedItems[pos * 3]);
            selectedSubjectId = chapterId;

            // Ids of 0 or below keep the previous chapterId, so the topic list reloads with the
            // old chapter.
            if (chapterId > 0) {
                String mathChapterId = database.getMathSubjectId(chapterId);
                ChaptersActivity.this.chapterId = Integer.parseInt(mathChapterId);
            }
            loadTopicSpinner();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Work is posted with a 1000 ms delay on a Handler bound to the calling thread, so the loading
     * dialog can appear before the database and file checks run on that same thread.
     */
    public void startChapterTest(int chapterIndex, int index){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String selectedChapters = preferences.getString(AppHelper.selectedChaptersPrefKey, "");

                    if (isSubjectAvailable(subjectName) == 1) {
                        // The result is "<testId>###<chapters>". When no chapters are saved in
                        // preferences, the list returned here is used instead.
                        String[] testChapterArray = database.startTest(index, AppHelper.chapterIndex, chapterIndex, selectedChapters).split("###");

                        if (selectedChapters.equals("")) {
                            if (!testChapterArray[1].equals("")) {
                                selectedChapters = testChapterArray[1];
                            }
                        }

                        // A test id of 0 or below means no test was created and shows the general
                        // error.
                        if (Integer.parseInt(testChapterArray[0]) > 0) {
                            // Test chapters come back in records of 4 fields: folder, type, third
                            // field, title.
                            String[] testUrl = database.testChapters(index, selectedChapters, 1).split("#");

                            String folderName = "";

                            int responseCode = 0;

                            // Every chapter's test files must be ready; stop at the first one that is not
                            for (int i = 0, j = 0; i < testUrl.length / 4; i++, j = j + 4) {

                                String filePath = getTestFolderStatus("Test", testUrl[j], testUrl[j + 3], "", Integer.parseInt(testUrl[j + 1]));
                                String[] filePathArray = filePath.split("#");

                                // "1#<folder>" means ready, and the loop moves on, so folderName
                                // ends up as the last ready chapter's folder. Any other code stops
                                // the loop.
                                if (filePathArray[0].equals("1")) {
                                    folderName = filePathArray[1];
                                    responseCode = 1;
                                    continue;
                                } else if (filePathArray[0].equals("2")) {
                                    responseCode = 1;
                                } else if (filePathArray[0].equals("3")) {
                                    responseCode = 5;
                                } else {
                                    responseCode = 2;
                                }

                                break;
                            }

                            // Only this outcome opens the test. Other codes set errorType and
                            // dismiss the dialog below with no alert shown here.
                            if (responseCode == 1) {
                                if (responseCode == 1) {
                                    Intent i = new Intent(ChaptersActivity.this, TestActivity.class);
                                    i.putExtra("TestID", testChapterArray[0]);
                                    i.putExtra("QuestionNo", "1");
                                    i.putExtra("FolderPath", folderName);
                                    i.putExtra("QuaterlyTest", "1");

                                    i.putExtra("ScrollPosition", scrollPosition);
                                    i.putExtra("CA_ScrollPosition", caScrollPosition);

                                    // Request code 1 routes the result to onActivityResult, which
                                    // reloads the chapter list.
                                    startActivityForResult(i, 1);

                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                } else if (responseCode == 2) {
                                    errorType = 1;
                                } else if (responseCode == 3) {
                                    errorType = 5;
                                } else {
                                    errorType = 2;
                                }
                            }
                        } else {
                            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }
                    } else {
                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.NotPurchased), getString(R.string.NotPurchased_H), getString(R.string.alert_button_text_ok));
                    }

                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }

            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }



    /**
     * Test types 1 and 2 open even when the subject is not purchased. The status string has the
     * same "#" format as in startChapterTest.
     */
    public void startSectionTest(final int chapterIndex, final int index, final String filePathName, final String testTitle, final int testType){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String testId = "";
                    if (isSubjectAvailable(subjectName) == 1 || testType == 1 || testType == 2) {
                        testId = database.startChapterTest(index, AppHelper.chapterIndex, chapterIndex);

                        if (Integer.parseInt(testId) > 0) {
                            String filePath = getTestFolderStatus("Test", filePathName, testTitle, "", testType);

                            String[] filePathArray = filePath.split("#");

                            if (filePathArray.length > 0) {
                                if (filePathArray[0].equals("1")) {
                                    Intent i = new Intent(ChaptersActivity.this, TestActivity.class);
                                    i.putExtra("TestID", testId);
                                    i.putExtra("QuestionNo", "1");
                                    i.putExtra("FolderPath", filePathArray[1]);
                                    i.putExtra("QuaterlyTest", "0");

                                    i.putExtra("ScrollPosition", scrollPosition);
                                    i.putExtra("CA_ScrollPosition", caScrollPosition);

                                    startActivityForResult(i, 1);

                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                } else if (filePathArray[0].equals("2")) {
                                    errorType = 1;
                                } else if (filePathArray[0].equals("3")) {
                                    errorType = 5;
                                } else {
                                    errorType = 2;
                                }
                            }
                        } else {
                            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }
                    } else {
                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.NotPurchased), getString(R.string.NotPurchased_H), getString(R.string.alert_button_text_ok));
                    }

                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Passing 1 also deletes the partly written file at filePath. Any exception, including a null
     * downloadTask, is ignored so cancelling never fails.
     */
    protected void cancelLoading(int i){
        try {
            downloadTask.cancel(true);

            if(i == 1){
                File file = new File(filePath.toString());
                if(file.exists()){
                    file.delete();
                }

            }

        }catch(Exception ex){

        }
    }

    /**
     * Opens results for test id index. An empty chapter list leaves responseCode at 0, which gives
     * errorType 2 and the dialog stays showing.
     */
    public void openTestResult(final int index, int chapterIndex){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String[] testUrl = database.testChapters(index, "", 2).split("#");

                    String folderName = "";

                    int responseCode = 0;

                    // Every chapter's test files must be ready; stop at the first one that is not
                    for (int i = 0, j = 0; i < testUrl.length / 4; i++, j = j + 4) {

                        String filePath = getTestFolderStatus("Test", testUrl[j], testUrl[j + 3], "", Integer.parseInt(testUrl[j + 1]));
                        String[] filePathArray = filePath.split("#");

                        if (filePathArray[0].equals("1")) {
                            folderName = filePathArray[1];
                            responseCode = 1;
                            continue;
                        } else if (filePathArray[0].equals("2")) {
                            responseCode = 1;
                        } else if (filePathArray[0].equals("3")) {
                            responseCode = 5;
                        } else {
                            responseCode = 2;
                        }

                        break;
                    }

                    if (responseCode == 1) {
                        Intent i = new Intent(ChaptersActivity.this, TestResult.class);
                        i.putExtra("TestID", String.valueOf(index));
                        i.putExtra("FolderPath", folderName);
                        i.putExtra("QuaterlyTest", "1");

                        i.putExtra("ScrollPosition", scrollPosition);
                        i.putExtra("CA_ScrollPosition", caScrollPosition);

                        startActivityForResult(i, 1);

                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    } else if (responseCode == 2) {
                        errorType = 1;
                    } else if (responseCode == 3) {
                        errorType = 5;
                    } else {
                        errorType = 2;
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example when it is unregistered twice. That case is logged and ignored.
     */
    protected void unregisterReceiverSafely() {
        try {
            unregisterReceiver(networkReceiver);
        } catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 4 moves the saved scroll offset 150 further down before the list is rebuilt.
        if (resultCode == 4) {
            caScrollPosition = caScrollPosition + 150;
        }

        returnToChapters();

    }
}
