/*
 * Shows every question of a timed test as a list, runs the countdown, and lets the student open
 * one question, pause, or end the test. onCreate reads the test id, folder path, quarterly flag
 * and scroll positions from the launching intent, then loadQuestions turns a delimited string from
 * the database into QuestionItem rows; onResume starts the timer and onPause saves and stops it.
 * The seconds left are kept in remainingSeconds and timeLimit, and saveProgress writes them to the
 * database before each way out. Each way out shows the spinner, waits 500 ms, cancels the timer,
 * sets a result code (3 to open a question, 1 or 4 after ending or pausing) and finishes.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class ViewAllQuestions  extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {

    FirebaseAnalytics analytics;
    TextView chapterView, timerView;

    Button pauseButton, endTestButton;

    // Listener for USB state
    private BroadcastReceiver usbReceiver;

    // Progress View
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * testId must be positive for loading and saving to do anything. timeLimit starts as the
     * test's total seconds and is overwritten on every tick with the seconds left, so a newly
     * started timer resumes from there. timerFinished becomes 1 only in onFinish. quarterlyTest
     * equal to 1 selects the plural heading and result code 4.
     */
    private int testId = 0, timeLimit = 0, timerFinished = 0, remainingSeconds =0, quarterlyTest = 0, scrollPosition = 0, caScrollPosition = 0;

    private String folderPath = "";

    // Timer variable
    private CountDownTimer countDownTimer;

    /**
     * Built at field initialization with this activity as its context, and closed in onDestroy.
     */
    LanteVioDatabase database = new LanteVioDatabase(this);

    /**
     * Depth first: children are deleted before their directory, because File.delete removes only
     * empty directories. Any exception, such as listFiles returning null, stops the walk and shows
     * the general error dialog.
     */
    private void deleteRecursive(File fileOrDirectory) {

        try {

            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            // The boolean result of delete is not checked, so an entry that cannot be removed is
            // left in place without any message.
            fileOrDirectory.delete();
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * questionNo is 1-based, because onItemClick passes position + 1. The time left is saved
     * first, so the question screen can resume from the stored value.
     */
    public void openQuestion(final int questionNo){

        try {
            saveProgress();
            // Show Progress Dialog
            progressDialog.show();
            handler = new Handler();
            // The spinner stays visible for 500 ms before the result is built and the activity
            // finishes.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent();
                    // Ids and the quarterly flag are sent as strings and the scroll positions as
                    // ints. This matches how onCreate reads them back, and the key "QuaterlyTest"
                    // must be spelled the same on both sides.
                    i.putExtra("TestID", String.valueOf(testId));
                    i.putExtra("QuestionNo", String.valueOf(questionNo));
                    i.putExtra("FolderPath", folderPath);
                    i.putExtra("QuaterlyTest", String.valueOf(quarterlyTest));
                    i.putExtra("ScrollPosition", scrollPosition);
                    i.putExtra("CA_ScrollPosition", caScrollPosition);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Cancelling here stops onFinish from calling confirmEndTest after this screen
                    // has already returned.
                    countDownTimer.cancel();
                    // Result code 3 tells the caller to open the question carried in the intent.
                    setResult(3, i);
                    finish();
                }
            }, 500);
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    public void loadQuestions(){

        try{
            this.getWindowManager().getDefaultDisplay().getWidth();

            if(testId > 0){

                // The returned string holds two parts separated by "@@@@@": the test fields, then
                // the question fields, and each part is split on "###".
                String testDetails = database.getTestStatusDetails(testId, quarterlyTest);
                // Contents contain Chapter Name, List of Questions and Answers
                String[] details = testDetails.split("@@@@@");
                // split always returns at least one element. If the separator is absent,
                // details[1] throws and the catch below shows the general error.
                if(details.length > 0){
                    // First part is Test Details
                    String testItemDetails = details[0];
                    // In testVariables, index 1 is the time limit in seconds, and indexes 3 and 4
                    // make up the heading, for example "Chapter: Algebra (12)".
                    String[] testVariables = testItemDetails.split("###");
                    // Second part is Test List
                    String testListItemDetails = details[1];
                    String[] testItems = testListItemDetails.split("###");

                    // Set Heading
                    if(quarterlyTest == 1) {
                        chapterView.setText("Chapters: " + testVariables[3] + " (" + testVariables[4] + ")");
                    }
                    else {
                        chapterView.setText("Chapter: " + testVariables[3] + " (" + testVariables[4] + ")");
                    }

                    // Get Time
                    timeLimit = Integer.parseInt(testVariables[1]);

                    if(testItems.length > 0){
                        int itemCount = 0;
                        List<QuestionItem> data = new ArrayList<>();

                        // Each question takes five consecutive fields, and the integer division
                        // drops an incomplete trailing group. For example, 12 fields give 2
                        // questions, and fields 10 and 11 are never read.
                        for(int i=0; i<(testItems.length / 5); i++){

                            // Field layout per question: +0 number, +2 answer id given, +3 review
                            // flag, +4 question HTML. Field +1 is not read.
                            String questionNo = testItems[itemCount];
                            // When the question has no image, only questionBeforeImage gets a
                            // value and the other two stay empty.
                            String questionBeforeImage = "", questionImagePath = "", questionAfterImage = "";

                            // Question
                            if (testItems[itemCount + 4].contains("<img")) {
                                // The tag runs from "<img" up to and including "Q.jpeg />", and
                                // removing the two fixed pieces leaves the folder name. For
                                // example, "Find x <img src=#img#/12/Q.jpeg /> now" gives folder
                                // "12", before-text "Find x ", after-text " now", and path
                                // folderPath/12/Q.jpeg.
                                int imgTagIndex = testItems[itemCount + 4].indexOf("<img");

                                String questionImage = testItems[itemCount + 4]
                                        .substring(imgTagIndex, testItems[itemCount + 4].indexOf("Q.jpeg />") + "Q.jpeg />".length())
                                        .replaceAll("<img src=#img#/", "")
                                        .replaceAll("/Q.jpeg />", "");

                                questionBeforeImage = testItems[itemCount + 4]
                                        .substring(0, testItems[itemCount + 4].indexOf("<img"));

                                questionAfterImage = testItems[itemCount + 4]
                                        .substring(testItems[itemCount + 4].indexOf("Q.jpeg />") + "Q.jpeg />".length(), testItems[itemCount + 4].length());

                                String imgPath = folderPath.toString() + "/" + questionImage + "/Q.jpeg";
                                File imgFile = new File(imgPath);

                                // If the file is not on disk, questionImagePath stays empty and
                                // the row is built with an empty image path.
                                if (imgFile.exists()) {
                                    questionImagePath = imgFile.getAbsolutePath();
                                }
                                // Only non-empty pieces are unescaped; an empty piece is passed on
                                // as it is.
                                if (!questionBeforeImage.equals("")) questionBeforeImage = AppHelper.unescapeHtml(questionBeforeImage);
                                if (!questionAfterImage.equals("")) questionAfterImage = AppHelper.unescapeHtml(questionAfterImage);
                            }
                            else{
                                questionBeforeImage = AppHelper.unescapeHtml(testItems[itemCount + 4]);
                            }

                            // The stored values become 0/1 flags; any positive value counts as
                            // set.
                            int answered = (Integer.parseInt(testItems[itemCount + 2]) > 0)?1:0;
                            // For example, "3" becomes 1, and "0" or "-1" become 0. A field that
                            // is not numeric throws NumberFormatException, which ends the whole
                            // load in the catch with no list shown.
                            int markedForReview = (Integer.parseInt(testItems[itemCount + 3]) > 0)?1:0;

                            data.add(new QuestionItem(questionNo, questionBeforeImage, questionImagePath, questionAfterImage, answered, markedForReview));

                            // Moves to the first field of the next five-field group.
                            itemCount = itemCount + 5;
                        }

                        ListView list = (ListView) findViewById(R.id.list);
                        QuestionAdapter adapter = new QuestionAdapter(this, R.layout.list_item_viewallq, data);

                        list.setAdapter(adapter);
                        // Clicks go to onItemClick, which opens position + 1, so the first group
                        // is opened as question 1 whatever its own number field says.
                        list.setOnItemClickListener(this);
                    }
                }
            }
            else{
                // A testId of 0 or less leaves the list empty and shows the general error.
                AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    public void startTimer(){

        try {

            // Ticks once per second from timeLimit seconds. Each call creates a new timer from the
            // current timeLimit, so a test paused at 1200 seconds left restarts from 1,200,000 ms.
            countDownTimer = new CountDownTimer(timeLimit * 1000, 1000) {
                public void onTick(long millisUntilFinished) {

                    // The check uses timeLimit as it was before this tick's update. With more than
                    // an hour left the display is HH:MM:SS; once timeLimit reaches 3600 or less it
                    // switches to MM:SS.
                    if(timeLimit > 3600) {
                        timerView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                    }
                    else {
                        timerView.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                    }

                    // Integer division truncates, so 59,999 ms gives 59. The value is saved by
                    // saveProgress and becomes the starting point of the next startTimer.
                    remainingSeconds = (int)(millisUntilFinished/1000);
                    timeLimit = remainingSeconds;
                }
                public void onFinish() {
                    // With this flag set, confirmEndTest shows the time-up dialog, whose only
                    // button calls finishTest, and skips the unanswered-questions check.
                    timerFinished = 1;
                    countDownTimer.cancel();

                    // End Test
                    confirmEndTest();
                }
            }.start();
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    public void stopTimer(){

        try{
            // If startTimer never created a timer, this throws NullPointerException and the catch
            // shows the general error.
            countDownTimer.cancel();
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * After saving, a synthetic Back key-down is dispatched. It goes through the key handling in
     * onKeyDown like a hardware Back press, so the pause limit and confirmation dialog apply.
     */
    public void pauseTest(){

        try{
            // Update the remaining seconds to the db
            saveProgress();
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }

        // Get out of the Activity
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Only remainingSeconds is stored. Before the first tick it is still 0, and that is the value
     * written.
     */
    public void saveProgress(){

        try {
            // Store in Database
            if (testId > 0) {
                database.updateTimeLeft(testId, remainingSeconds, quarterlyTest);
            }
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_questions);

        try{

            analytics = FirebaseAnalytics.getInstance(this);

            // Restrict screenshots
            AppHelper.blockScreenshots(this);

            // Title
            setTitle(R.string.app_name);

            // Progressbar Setup
            progressDialog = new ProgressDialog(this);
            // The dialog can be closed neither by touch nor by Back, so it stays up for the whole
            // 500 ms delay on each way out.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.WaitMessge));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            // Customize UI
            android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The USB receiver is registered only when AppHelper.usbGuard is 1. Otherwise
            // unregister in onDestroy throws, and that exception is swallowed there.
            if(AppHelper.usbGuard == 1){
                // Listen USB Status to Change
                usbReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        Bundle extras = intent.getExtras();
                        // The listener reads the boolean extra "connected"; a broadcast with
                        // connected false does nothing.
                        boolean connected = extras.getBoolean("connected");

                        if (connected) {
                            // The dialog can be closed only through OK, and OK calls
                            // finishAffinity, which finishes this activity and the ones below it
                            // in the same task.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewAllQuestions.this);
                            builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                // Listens for the platform's USB state broadcast action given as a string.
                filter.addAction("android.hardware.usb.action.USB_STATE");
                ViewAllQuestions.this.registerReceiver(usbReceiver, filter);
            }

            // Get Values Passed
            Intent i = getIntent();
            // A missing "TestID" or "QuaterlyTest" extra makes parseInt throw. The catch then
            // skips the rest of setup, so the views are not looked up and no button listeners or
            // list are set.
            testId = Integer.parseInt(i.getStringExtra("TestID"));
            folderPath = i.getStringExtra("FolderPath");
            quarterlyTest = Integer.parseInt(i.getStringExtra("QuaterlyTest"));
            scrollPosition = i.getIntExtra("ScrollPosition", 0);
            caScrollPosition = i.getIntExtra("CA_ScrollPosition", 0);

            chapterView = (TextView) findViewById(R.id.tvChapter);
            timerView = (TextView) findViewById(R.id.tvTimer);
            pauseButton = (Button) findViewById(R.id.pausebtn);
            endTestButton = (Button) findViewById(R.id.endtestbtn);

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewAllQuestions.this.pauseTest();
                }
            });

            endTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewAllQuestions.this.confirmEndTest();
                }
            });

            // Runs after the views are found, because it writes chapterView and sets timeLimit.
            // startTimer then uses that value when onResume runs after onCreate.
            this.loadQuestions();

            // Lock orientation to portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch(Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try {
            // Close database connecion
            this.database.close();
            // release the USB Listener
            ViewAllQuestions.this.unregisterReceiver(usbReceiver);
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Open Question
        this.openQuestion(position + 1);
    }

    /**
     * Every key press first saves progress. The database call with code 4 returns the pause count
     * used so far, and AppHelper.pauseLimit caps it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try{

            // First Store in Database
            saveProgress();

            int pauseAttempts = Integer.parseInt(database.runTestStatusOperation(testId, 0, 4, quarterlyTest));
            // For example, with a limit of 3 and 1 pause used, 2 are left and the title reads "2
            // Pauses Remaining". With 2 used it reads "1 Pause Remaining".
            int remainingAttempts = AppHelper.pauseLimit - pauseAttempts;

            // The singular form is used for any count of 1 or less.
            String remainingMessage = ((remainingAttempts > 1)?String.valueOf(remainingAttempts) + " Pauses Remaining":String.valueOf(remainingAttempts) + " Pause Remaining");

            // Only Back opens the dialog and is consumed; any other key within the limit reaches
            // the default handling; past the limit, every key is consumed.
            if(pauseAttempts < AppHelper.pauseLimit) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(Html.fromHtml(getString(R.string.SureDownload)));
                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + remainingMessage + "</font>"));
                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Show Progress Dialog
                            progressDialog.show();
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    // Update Pause Attempts
                                    database.runTestStatusOperation(testId, 0, 1, quarterlyTest);

                                    // Delete Folder
                                    File questionsDirectory = new File(folderPath);

                                    if (questionsDirectory.isDirectory()) {
                                        deleteRecursive(questionsDirectory);
                                    }

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    countDownTimer.cancel();
                                    setResult(1, null);
                                    finish();
                                }
                            }, 500);;
                        }
                    });

                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                }

                // Within the limit, keys other than Back go to the default handling.
                return super.onKeyDown(keyCode, event);
            }
            else{
                AppHelper.showAlertDialog(this, getString(R.string.CannotPause), getString(R.string.CannotPause_H), getString(R.string.alert_button_text_ok));
            }
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        // Past the limit, or after an error, super.onKeyDown is not called and false is returned.
        return false;
    }

    /**
     * Saving comes before stopping the timer so the last ticked value is stored. Errors are
     * ignored.
     */
    @Override
    public void onPause(){
        super.onPause();

        try {
            saveProgress();
            stopTimer();
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // Each resume builds a fresh timer from the last ticked timeLimit, and errors are
            // ignored.
            startTimer();
        }
        catch (Exception ex){
        }
    }

    public void confirmEndTest(){

        try{
            // First Store in Database
            saveProgress();
            AlertDialog.Builder builder = null;
            // Three outcomes: time-up dialog, end-test confirmation when nothing is left
            // unanswered, or a message giving the remaining count with no dialog built.
            if(timerFinished == 1){
                builder = new AlertDialog.Builder(this);
                builder.setMessage(Html.fromHtml(getString(R.string.TimerDone)));
                builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.TimerDone_H) + "</font>"));
                builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finishTest();
                    }
                });
                builder.setCancelable(false);
            }
            else {
                // The result of operation code 5 is parsed as a count and shown as the number of
                // questions remaining.
                int unansweredCount = Integer.parseInt(database.runTestStatusOperation(testId, 0, 5, quarterlyTest));
                if(unansweredCount == 0) {
                    builder = new AlertDialog.Builder(this);
                    builder.setMessage(Html.fromHtml(getString(R.string.SureDownload)));
                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.EndTest_H) + "</font>"));
                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finishTest();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                }
                else{
                    AppHelper.showAlertDialog(this, getString(R.string.AnswerAllQs) + "<br /><br /> If you wish to go back, please click on Pause Test.", unansweredCount + " Questions Remaining", getString(R.string.alert_button_text_ok));
                    // Returning here is required, because builder is still null and
                    // builder.create() below would throw.
                    return;
                }
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Saves the time left, then after 500 ms marks the test with operation code 2, deletes the
     * question folder, cancels the timer and returns 4 for quarterly tests or 1 otherwise.
     */
    public void finishTest(){

        try{

            saveProgress();

            // Show Progress Dialog
            progressDialog.show();

            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    database.runTestStatusOperation(testId, 0, 2, quarterlyTest);

                    // Delete Folder
                    File questionsDirectory = new File(folderPath);

                    // The check skips deletion when the path does not exist or is a plain file.
                    if (questionsDirectory.isDirectory()){
                        deleteRecursive(questionsDirectory);
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    countDownTimer.cancel();

                    if(quarterlyTest == 1) {
                        setResult(4, null);
                    }
                    else {
                        setResult(1, null);
                    }

                    finish();
                }
            }, 500);
        }
        catch (Exception ex){
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
}
