/*
 * Runs one timed multiple-choice test screen. Each question's record comes from LanteVioDatabase
 * as a delimited string, and loadQuestion turns it into question text, optional images from the
 * test folder, and two or four radio choices. Each chosen answer is written back through
 * saveAnswer. A CountDownTimer is started in onResume and cancelled in onPause, and each tick
 * updates secondsLeft, which saveProgress stores before navigation, pause, view-all, review and
 * submit. Confirming a pause or a submit runs a database status operation, deletes the test folder
 * and finishes with result 1 or 4; ViewAllQuestions reports back through onActivityResult.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TestActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Built with this activity as context when the instance is constructed and closed in
     * onDestroy; every read and write of test state in this class goes through it.
     */
    LanteVioDatabase database = new LanteVioDatabase(TestActivity.this);

    /**
     * Parsed from the "TestID" extra. saveAnswer and saveProgress skip the database when it is 0
     * or less, and loadQuestion shows the general error alert instead of loading.
     */
    private int testId = 0;
    /**
     * The 1-based number of the question on screen. nextQuestion raises it up to totalQuestions,
     * previousQuestion lowers it down to 1, and it is passed to getTestStatus and to review
     * operation 3.
     */
    private int questionNo = 0;
    /**
     * Taken from the third "@@@@@" segment of the status string on every loadQuestion call;
     * nextQuestion compares questionNo against it.
     */
    private int totalQuestions = 0;
    /**
     * Seconds the next CountDownTimer runs from. loadQuestion seeds it from questionData[1] only
     * on startup, and each tick overwrites it, so the timer a later onResume builds continues from
     * the last tick. onTick also uses it to choose the hh:mm:ss or mm:ss format.
     */
    private int timeRemaining = 0;
    /**
     * Set to 1 only by the timer's onFinish; endTest then skips the unanswered count and shows an
     * alert whose only button submits.
     */
    private int timeUp = 0;
    /**
     * The seconds still left, as onTick last stored them. saveProgress writes this value.
     */
    private int secondsLeft = 0;
    /**
     * Parsed from the "QuaterlyTest" extra and passed to every database call. A value of 1
     * pluralises the chapter label and lets result code 4 pass through onActivityResult.
     */
    private int quarterlyTest = 0;
    /**
     * Both scroll positions are read from the intent and handed unchanged to ViewAllQuestions and
     * to a restarted TestActivity; nothing else here reads them.
     */
    private int scrollPosition = 0;
    private int caScrollPosition = 0;

    /**
     * Directory holding the question and answer image folders. Image paths are built under it, and
     * it is deleted recursively when a pause is confirmed or the test is submitted.
     */
    private String folderPath = "";

    /**
     * Non-cancelable spinner shown while the pause, view-all and submit steps wait on their
     * delayed runnables.
     */
    private ProgressDialog waitDialog;
    /**
     * Non-cancelable spinner shown during the 750 ms delay of next and previous navigation.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced by a new Handler each time a delayed step is posted; no earlier posts are removed.
     */
    private Handler handler;
    /**
     * Created by startTimer and cancelled by stopTimer and by onFinish; each onResume replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Assigned only when AppHelper.usbGuard is 1; onDestroy unregisters it inside a try whose
     * catch is empty.
     */
    private BroadcastReceiver usbReceiver;

    ScrollView scrollView = null;
    TextView chapterText;
    TextView questionText;
    TextView questionText2;
    TextView timerText;
    TextView questionNumberText;
    TextView questionNoText;

    Button pauseButton;
    Button nextButton;
    Button prevButton;
    Button viewAllButton;
    Button endTestButton;

    ImageView questionImage;

    CheckBox reviewCheckBox;

    RadioGroup answerGroup;
    RadioButton radioAnswer1;
    RadioButton radioAnswer2;
    RadioButton radioAnswer3;
    RadioButton radioAnswer4;

    FirebaseAnalytics analytics ;

    /**
     * Resets the review box and the four radio buttons before nextQuestion and previousQuestion
     * save and move, so the next question starts unmarked. loadQuestion then restores the stored
     * state.
     */
    private void clearAnswers() {
        reviewCheckBox.setChecked(false);
        radioAnswer1.setChecked(false);
        radioAnswer2.setChecked(false);
        radioAnswer3.setChecked(false);
        radioAnswer4.setChecked(false);
    }
    /**
     * answerId is the checked radio's view id, which loadQuestion set to the answer's database id,
     * so it is stored as the chosen answer for questionID. A database failure shows the general
     * error alert.
     */
    public void saveAnswer(int questionID, int answerId) {
        try {
            if (testId > 0){
                database.saveStudentAnswer(testId, questionID, answerId, quarterlyTest);
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * One getTestStatus call returns three "@@@@@" segments: question fields split on "###",
     * answer fields split on "###", and the question count. Question fields used: 1 time left, 3
     * question id, 4 stored answer id, 5 review flag, 6 four-choice flag, 7 question HTML, 8 and 9
     * chapter label. Answer fields come in pairs, an id at an even index and its HTML at the next
     * odd one. startup is 1 only from onCreate. Any parse or file error jumps to the outer catch,
     * leaving the screen partly updated.
     */
    public void loadQuestion(final int startup) {
        try {
            if (testId > 0){

                String result = database.getTestStatus(testId, questionNo, AppHelper.chapterIndex, quarterlyTest);
                int windowWidth = getWindowManager().getDefaultDisplay().getWidth();

                if (result.split("@@@@@").length > 0) {
                    // For example "X###300###...@@@@@11###Paris###12###Rome@@@@@25" gives
                    // questionData from the first part, answer ids 11 and 12 with their texts, and
                    // a total of 25.
                    final String[] questionData = result.split("@@@@@")[0].split("###");
                    final String[] answerData = result.split("@@@@@")[1].split("###");

                    totalQuestions = Integer.parseInt(result.split("@@@@@")[2]);

                    questionNumberText.setText(questionNo + ") ");
                    // The quarterly label reads "Chapters: " and the normal one "Chapter: ". Both
                    // are followed by fields 8 and 9, the second in parentheses.
                    if (quarterlyTest == 1 ){
                        chapterText.setText("Chapters: " + questionData[8] + " (" + questionData[9] + ")");
                    }
                    else{
                        chapterText.setText("Chapter: " + questionData[8] + " (" + questionData[9] + ")");
                    }
                    // Only the first load seeds the timer from stored time. Later loads keep the
                    // value the ticks maintain, so moving between questions never resets the
                    // clock.
                    if (startup == 1) {
                        timeRemaining = Integer.parseInt(questionData[1]);

                    }
                    // The button and checkbox labels are written again on every load.
                    prevButton.setText("Prev");
                    nextButton.setText("Next");
                    reviewCheckBox.setText("Review Later");
                    questionNoText.setText("Showing Question " + questionNo + " of " + totalQuestions);

                    // The listener from the previous load still holds the previous questionID.
                    // Removing it first stops clearCheck and the restore of the stored answer from
                    // calling saveAnswer against the wrong question.
                    answerGroup.setOnCheckedChangeListener(null);
                    answerGroup.clearCheck();

                    // Field 5 equal to "1" marks the question for later review; any other value
                    // leaves the box unchecked.
                    if (questionData[5].equals("1")) {
                        reviewCheckBox.setChecked(true);
                    }
                    else{
                        reviewCheckBox.setChecked(false);
                    }

                    // load question
                    File testFolder = new File(folderPath);
                    // Clears the question views first so the text, image or second text of the
                    // previous question never carries over into the layout chosen below.
                    questionText.setText("");
                    questionImage.setVisibility(View.GONE);
                    questionText2.setText("");
                    questionText2.setVisibility(View.GONE);

                    // initialize all radio buttons
                    radioAnswer1.setOnClickListener(null);
                    radioAnswer2.setOnClickListener(null);
                    radioAnswer3.setOnClickListener(null);
                    radioAnswer4.setOnClickListener(null);
                    // Parsed once and captured by the group listener set at the end of this load,
                    // so every answer chosen on this screen is saved against this question.
                    final int questionID = Integer.parseInt(questionData[3]);
                    // An image question embeds a tag of the form "<img src=#img#/FOLDER/Q.jpeg
                    // />". Text before the tag goes into questionText, the image goes in the
                    // middle, and text after the tag goes into questionText2.
                    if (questionData[7].contains("<img"))  {

                        // The +9 is the length of "Q.jpeg />", so the substring takes the whole
                        // tag. For "Find x <img src=#img#/12/Q.jpeg /> below" this gives folder
                        // "12", first text "Find x " and second text " below".
                        String imageName = questionData[7].substring(questionData[7].indexOf("<img"), questionData[7].indexOf("Q.jpeg />") + 9);
                        String imageFolder = imageName.replaceAll("<img src=#img#/", "").replaceAll("/Q.jpeg />", "");
                        String questionImageText = (questionData[7]).substring(0, (questionData[7]).indexOf("<img"));
                        String questionImageText2 = (questionData[7]).substring((questionData[7]).indexOf("Q.jpeg />") + 9, (questionData[7]).length());

                        // The image is read from folderPath/FOLDER/Q.jpeg.
                        File imgFile = new File(testFolder.toString() + "/" + imageFolder + "/" + "Q.jpeg");
                        if (questionImageText.equals("") == false) {
                            questionText.setVisibility(View.VISIBLE);
                            String questionTextFinal = AppHelper.unescapeHtml(questionImageText);
                            questionText.setText(Html.fromHtml(questionTextFinal));
                            // Sets a 10 px top gap on the image when text sits above it.
                            questionImage.setPadding(0, 10, 0, 0);
                        }
                        else {
                            questionText.setVisibility(View.GONE);
                        }
                        // A missing question image only hides the ImageView; loading carries on
                        // without an error.
                        if (imgFile.exists()) {
                            questionImage.setVisibility(View.VISIBLE);
                            // Mode 0 is passed to AppHelper.scaleBitmap for question images;
                            // answer images use mode 1.
                            Bitmap questionImageBitmap = AppHelper.scaleBitmap(TestActivity.this, BitmapFactory.decodeFile(imgFile.getAbsolutePath()), 0);
                            questionImage.setImageBitmap(questionImageBitmap);
                        }
                        else {
                            questionImage.setVisibility(View.GONE);
                        }
                        if (questionImageText2.equals("") == false) {
                            // setPadding replaces all four sides, so when text sits both above and
                            // below the image, only this 10 px bottom gap remains.
                            questionImage.setPadding(0, 0, 0, 10);
                            questionText2.setVisibility(View.VISIBLE);
                            String questionTextFinal2 = AppHelper.unescapeHtml(questionImageText2);
                            questionText2.setText(Html.fromHtml(questionTextFinal2));
                        }
                        else {
                            questionText2.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // Without an image tag the whole HTML goes into questionText and the image
                        // and second text stay hidden.
                        questionText.setVisibility(View.VISIBLE);
                        String questionTextFinal = AppHelper.unescapeHtml(questionData[7]);
                        questionText.setText(Html.fromHtml(questionTextFinal));
                        questionImage.setVisibility(View.GONE);
                        questionText2.setVisibility(View.GONE);
                    }
                    // Aligns the question number with superscript or subscript markup found in the
                    // first 60 characters of the unescaped HTML. offsetSub2 is the full text with
                    // sup and sub tags removed. For "x<sup>2</sup> + 1" it is "x2 + 1", shorter
                    // than 49, so both views get a 13 px top pad. Padding is reset first so values
                    // never carry over from the previous question. Errors here are ignored so the
                    // tweak cannot stop the load.
                    try {
                        String questionTextFinal = AppHelper.unescapeHtml(questionData[7]);
                        String offsetSup1 = questionTextFinal.replace("<sup>", "");
                        String offsetSup2 = offsetSup1.replace("</sup>", "");
                        String offsetSub1 = offsetSup2.replace("<sub>", "");
                        String offsetSub2 = offsetSub1.replace("</sub>", "");
                        if (questionTextFinal.length() >= 60) {
                            questionTextFinal = questionTextFinal.substring(0, 60);
                        }
                        questionNumberText.setPadding(0,0,5,0);
                        questionText.setPadding(0,0,5,0);
                        if (questionTextFinal.contains("<sup>")){
                            if (offsetSub2.length() >= 49) {
                                questionNumberText.setPadding(0,13,5,0);
                            }
                            else{
                                questionNumberText.setPadding(0,13,5,0);
                                questionText.setPadding(0,13,5,0);
                            }
                        }
                        else if (questionTextFinal.contains("<sub>")) {
                            questionNumberText.setPadding(0,0,5,13);
                            questionText.setPadding(0,0,5,13);
                        }
                    }
                    catch (Exception e) {
                    }
                    // The question view takes the question id as its view id.
                    questionText.setId(Integer.parseInt(questionData[3]));

                    // load first answer choice
                    radioAnswer1.setText("");
                    // Removes the drawable left by the previous question before this choice is
                    // filled.
                    radioAnswer1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // An answer image tag has the form "<img src=#img#/FOLDER/An.jpeg />". The
                    // file name is chosen by testing A1 to A4 in that order, and the +10 is the
                    // length of "A1.jpeg />". For "<img src=#img#/12/A2.jpeg /> 5 cm" the image
                    // comes from folder "12" file A2.jpeg and the label is "5 cm".
                    if ((answerData[1]).contains("<img")) {

                        String imageName0 = "";
                        if ((answerData[1]).contains("A1.jpeg")) {
                            imageName0 = "A1.jpeg";
                        }
                        else if ((answerData[1]).contains("A2.jpeg")) {
                            imageName0 = "A2.jpeg";
                        }
                        else if ((answerData[1]).contains("A3.jpeg")) {
                            imageName0 = "A3.jpeg";
                        }
                        else if ((answerData[1]).contains("A4.jpeg")) {
                            imageName0 = "A4.jpeg";
                        }
                        String imageName = (answerData[1]).substring((answerData[1]).indexOf("<img"), (answerData[1]).indexOf(imageName0 + " />") + 10);
                        String imageFolder = imageName.replaceAll("<img src=#img#/", "").replaceAll("/" + imageName0 + " />", "");
                        String answerText = "";
                        if ((answerData[1]).contains(imageName)) {
                            answerText = (answerData[1]).replace(imageName, "").trim();
                        }
                        File imgFile = new File(testFolder.toString() + "/" + imageFolder + "/" + imageName0);
                        // Unlike the question image, a missing answer file makes FileInputStream
                        // throw, which ends the load in the outer catch with the general alert.
                        FileInputStream answerStream = new FileInputStream(imgFile);
                        Bitmap answerBitmap = BitmapFactory.decodeStream(answerStream);
                        answerStream.close();
                        // Scaled in mode 1 and shown as a left compound drawable, so the image
                        // sits beside the radio's own text.
                        answerBitmap = AppHelper.scaleBitmap(TestActivity.this, answerBitmap, 1);
                        BitmapDrawable answerDrawable = new BitmapDrawable(answerBitmap);
                        radioAnswer1.setCompoundDrawablesWithIntrinsicBounds(answerDrawable, null, null, null);
                        if (answerText.equals("") == false) {
                            radioAnswer1.setText(Html.fromHtml(AppHelper.unescapeHtml(answerText)));
                        }
                    }
                    else {
                        radioAnswer1.setText(Html.fromHtml(AppHelper.unescapeHtml(answerData[1])));
                    }
                    // The radio takes the answer's database id as its view id. RadioGroup then
                    // reports that id to the listener, and findViewById can find the stored answer
                    // by it.
                    radioAnswer1.setId(Integer.parseInt(answerData[0]));
                    radioAnswer1.setChecked(false);

                    // load second answer choice
                    radioAnswer2.setText("");
                    // The second choice repeats the first choice's steps with pair 2 and 3.
                    radioAnswer2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if ((answerData[3]).contains("<img")) {
                        String imageName0 = "";
                        if ((answerData[3]).contains("A1.jpeg")) {
                            imageName0 = "A1.jpeg";
                        }
                        else if ((answerData[3]).contains("A2.jpeg")) {
                            imageName0 = "A2.jpeg";
                        }
                        else if ((answerData[3]).contains("A3.jpeg")) {
                            imageName0 = "A3.jpeg";
                        }
                        else if ((answerData[3]).contains("A4.jpeg")) {
                            imageName0 = "A4.jpeg";
                        }
                        String imageName = (answerData[3]).substring((answerData[3]).indexOf("<img"), (answerData[3]).indexOf(imageName0 + " />") + 10);
                        String imageFolder = imageName.replaceAll("<img src=#img#/", "").replaceAll("/" + imageName0 + " />", "");
                        String answerText = "";
                        if ((answerData[3]).contains(imageName)) {
                            answerText = (answerData[3]).replace(imageName, "").trim();
                        }
                        File imgFile = new File(testFolder.toString() + "/" + imageFolder + "/" + imageName0);
                        FileInputStream answerStream = new FileInputStream(imgFile);
                        Bitmap answerBitmap = BitmapFactory.decodeStream(answerStream);
                        answerStream.close();
                        answerBitmap = AppHelper.scaleBitmap(TestActivity.this, answerBitmap, 1);
                        BitmapDrawable answerDrawable = new BitmapDrawable(answerBitmap);
                        radioAnswer2.setCompoundDrawablesWithIntrinsicBounds(answerDrawable, null, null, null);
                        if (answerText.equals("") == false) {
                            radioAnswer2.setText(Html.fromHtml(AppHelper.unescapeHtml(answerText)));
                        }
                    }
                    else {
                        radioAnswer2.setText(Html.fromHtml(AppHelper.unescapeHtml(answerData[3])));
                    }
                    radioAnswer2.setId(Integer.parseInt(answerData[2]));
                    radioAnswer2.setChecked(false);

                    // load third and fourth answer choices (only when questionData[6] is "1")
                    if (questionData[6].equals("1")) {
                        radioAnswer3.setVisibility(View.VISIBLE);
                        radioAnswer4.setVisibility(View.VISIBLE);
                        radioAnswer3.setText("");
                        radioAnswer3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        if ((answerData[5]).contains("<img")) {
                            String imageName0 = "";
                            if ((answerData[5]).contains("A1.jpeg")) {
                                imageName0 = "A1.jpeg";
                            }
                            else if ((answerData[5]).contains("A2.jpeg")) {
                                imageName0 = "A2.jpeg";
                            }
                            else if ((answerData[5]).contains("A3.jpeg")) {
                                imageName0 = "A3.jpeg";
                            }
                            else if ((answerData[5]).contains("A4.jpeg")) {
                                imageName0 = "A4.jpeg";
                            }
                            String imageName = (answerData[5]).substring((answerData[5]).indexOf("<img"), (answerData[5]).indexOf(imageName0 + " />") + 10);
                            String imageFolder = imageName.replaceAll("<img src=#img#/", "").replaceAll("/" + imageName0 + " />", "");
                            String answerText = "";
                            if ((answerData[5]).contains(imageName)) {
                                answerText = (answerData[5]).replace(imageName, "").trim();
                            }
                            File imgFile = new File(testFolder.toString() + "/" + imageFolder + "/" + imageName0);
                            FileInputStream answerStream = new FileInputStream(imgFile);
                            Bitmap answerBitmap = BitmapFactory.decodeStream(answerStream);
                            answerStream.close();
                            answerBitmap = AppHelper.scaleBitmap(TestActivity.this, answerBitmap, 1);
                            BitmapDrawable answerDrawable = new BitmapDrawable(answerBitmap);
                            radioAnswer3.setCompoundDrawablesWithIntrinsicBounds(answerDrawable, null, null, null);
                            if (answerText.equals("") == false) {
                                radioAnswer3.setText(Html.fromHtml(AppHelper.unescapeHtml(answerText)));
                            }
                        } else {
                            radioAnswer3.setText(Html.fromHtml(AppHelper.unescapeHtml(answerData[5])));
                        }
                        radioAnswer3.setId(Integer.parseInt(answerData[4]));
                        radioAnswer3.setChecked(false);

                        radioAnswer4.setText("");
                        radioAnswer4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        if (answerData[7].contains("<img")) {
                            String imageName0 = "";
                            if ((answerData[7]).contains("A1.jpeg")) {
                                imageName0 = "A1.jpeg";
                            }
                            else if ((answerData[7]).contains("A2.jpeg")) {
                                imageName0 = "A2.jpeg";
                            }
                            else if ((answerData[7]).contains("A3.jpeg")) {
                                imageName0 = "A3.jpeg";
                            }
                            else if ((answerData[7]).contains("A4.jpeg")) {
                                imageName0 = "A4.jpeg";
                            }
                            String imageName = (answerData[7]).substring((answerData[7]).indexOf("<img"), (answerData[7]).indexOf(imageName0 + " />") + 10);
                            String imageFolder = imageName.replaceAll("<img src=#img#/", "").replaceAll("/" + imageName0 + " />", "");
                            String answerText = "";
                            if ((answerData[7]).contains(imageName)) {
                                answerText = (answerData[7]).replace(imageName, "").trim();
                            }
                            File imgFile = new File(testFolder.toString() + "/" + imageFolder + "/" + imageName0);
                            FileInputStream answerStream = new FileInputStream(imgFile);
                            Bitmap answerBitmap = BitmapFactory.decodeStream(answerStream);
                            answerStream.close();
                            answerBitmap = AppHelper.scaleBitmap(TestActivity.this, answerBitmap, 1);
                            BitmapDrawable answerDrawable = new BitmapDrawable(answerBitmap);
                            radioAnswer4.setCompoundDrawablesWithIntrinsicBounds(answerDrawable, null, null, null);
                            if (answerText.equals("") == false) {
                                radioAnswer4.setText(Html.fromHtml(AppHelper.unescapeHtml(answerText)));
                            }
                        } else {
                            radioAnswer4.setText(Html.fromHtml(AppHelper.unescapeHtml(answerData[7])));
                        }
                        radioAnswer4.setId(Integer.parseInt(answerData[6]));
                        radioAnswer4.setChecked(false);
                    }
                    else {
                        radioAnswer3.setVisibility(View.GONE);
                        radioAnswer4.setVisibility(View.GONE);
                    }

                    // assign the event handlers
                    answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            saveAnswer(questionID, checkedId);
                        }
                    });
                    // Field 4 above 0 is the stored answer id. Checking that radio fires the
                    // listener just attached, which saves the same answer again. A lookup that
                    // finds no view throws, and the empty catch leaves nothing checked.
                    try {
                        if (Integer.parseInt(questionData[4]) > 0) {
                            RadioButton selectedRadio = (RadioButton) findViewById(Integer.parseInt(questionData[4]));
                            selectedRadio.setChecked(true);
                        }
                    } catch (Exception ex) {
                    }

                    // Previous is disabled on question 1 only; previousQuestion also refuses to go
                    // below 1.
                    if (questionNo == 1) {
                        prevButton.setEnabled(false);
                    } else {
                        prevButton.setEnabled(true);
                    }
                } // If result not empty
            }
            else{
                AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        } catch(Exception ex) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Counts down from timeRemaining seconds in 1-second ticks. It is called from onResume, so
     * each return to the screen builds a new timer from the value the last tick stored.
     */
    public void startTimer() {
        try {
            countDownTimer = new CountDownTimer(timeRemaining * 1000, 1000)  {
                @Override
                public void onFinish() {
                    // timeUp is set before endTest runs so that endTest takes the forced-submit
                    // branch.
                    timeUp = 1;
                    countDownTimer.cancel();
                    endTest();
                }
                @Override
                public void onTick(long millisUntilFinished) {
                    // The format is chosen from timeRemaining, which each tick refreshes. For
                    // example, 3,999,000 ms left reads "01:06:39", and once the count reaches 3600
                    // seconds or less the display drops to mm:ss.
                    if (timeRemaining > 3600) {
                        timerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                    }
                    else {
                        timerText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                    }
                    // secondsLeft is what saveProgress writes; the copy in timeRemaining seeds the
                    // next startTimer.
                    secondsLeft = (int)(millisUntilFinished/1000);
                    timeRemaining = secondsLeft;
                }
            }.start();
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Cancels the current timer; onPause and both finishing paths call it so no tick or onFinish
     * fires after the screen stops.
     */
    public void stopTimer() {
        try {
            countDownTimer.cancel();
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Saves the time, then either moves forward or, on the last question, opens the overview. The
     * increment happens inside the runnable 750 ms later, so the bound check uses questionNo as it
     * was at click time. With 25 questions, a click on 25 opens ViewAllQuestions.
     */
    public void nextQuestion() {
        try {
            clearAnswers();
            saveProgress();

            if (questionNo < totalQuestions) {
                progressDialog.show();
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen scrolls back to the top, and the next question loads with
                        // startup 0 so the running timer is kept.
                        questionNo++;
                        scrollView.smoothScrollTo(0, 0);
                        loadQuestion(0);
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                    }
                }, 750);
            }
            else if (questionNo == totalQuestions) {
                viewAllQuestions();
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * The spinner is shown even on question 1; the runnable moves only when questionNo is above 1
     * but always dismisses the spinner.
     */
    public void previousQuestion() {
        try {
            clearAnswers();
            saveProgress();
            progressDialog.show();

            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (questionNo > 1) {
                        questionNo--;
                        scrollView.smoothScrollTo(0, 0);
                        loadQuestion(0);
                    }
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                }
            }, 750);
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * After saving, it posts a synthetic back-key press, which reaches onKeyDown and brings up the
     * same pause dialog the hardware key shows.
     */
    public void pauseTest() {
        try {
            saveProgress();
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
    /**
     * Handles results from ViewAllQuestions, started with request code 1. Codes 1, 2 and 4 finish
     * this screen: 4 is passed on only for a quarterly test, and every other case reports 1. Code
     * 3 starts a new TestActivity at the question named in data and finishes this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1 || resultCode == 2 || resultCode == 4) {
            try {
                if (resultCode == 4 && quarterlyTest == 1) {
                    setResult(4, null);
                }
                else {
                    setResult(1, null);
                }
                finish();
            } catch (Exception e) {
                AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        if (resultCode == 3) {
            try {
                String tID = data.getStringExtra("TestID");
                String qNo = data.getStringExtra("QuestionNo");
                String fPath = data.getStringExtra("FolderPath");

                // The test id, question number and folder come from the returned data, while the
                // quarterly flag and scroll positions are this screen's own. The new instance runs
                // loadQuestion(1), so its timer starts from the stored time.
                Intent intent = new Intent(TestActivity.this, TestActivity.class);
                intent.putExtra("TestID", tID);
                intent.putExtra("QuestionNo", qNo);
                intent.putExtra("FolderPath", fPath);
                intent.putExtra("QuaterlyTest", String.valueOf(quarterlyTest));
                intent.putExtra("ScrollPosition", scrollPosition);
                intent.putExtra("CA_ScrollPosition", caScrollPosition);
                startActivity(intent);
                finish();
            }
            catch (Exception e) {
                AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }
    /**
     * Order matters: dialogs, the action bar and the optional USB receiver are set up, then the
     * intent extras are parsed, then views are bound, then listeners are wired, and only then is
     * loadQuestion(1) run, since it writes to those views. A missing or non-numeric extra throws
     * and skips everything after it. The timer is not started here; onResume starts it from the
     * timeRemaining this load seeded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        try {
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(TestActivity.this);
            // Called before any question content is drawn.
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            // Both spinners are indeterminate and cannot be dismissed by touch or back, so the
            // user must wait for the delayed step to end them.
            waitDialog = new ProgressDialog(TestActivity.this);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setIndeterminate(true);
            waitDialog.setMessage(getString(R.string.WaitMessge));
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            progressDialog = new ProgressDialog(TestActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.WaitMessge));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            android.support.v7.app.ActionBar actionBar = TestActivity.this.getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The USB-state receiver is registered only when AppHelper.usbGuard is 1. If a
            // connection is reported, a dialog that cannot be cancelled offers only
            // finishAffinity.
            if (AppHelper.usbGuard == 1) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        // Reads the "connected" boolean from the USB_STATE broadcast; a false
                        // value does nothing.
                        boolean isUsbConnected = extras.getBoolean("connected");
                        if (isUsbConnected) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestActivity.this);
                            alertDialog.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertDialog.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertDialog.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // finishAffinity finishes this activity and the activities
                                    // below it in the task.
                                    finishAffinity();
                                }
                            });

                            alertDialog.setCancelable(false);
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                registerReceiver(usbReceiver, filter);
            }
            Intent intent = getIntent();
            // TestID, QuestionNo and QuaterlyTest arrive as strings and are parsed to int; the two
            // scroll positions are int extras with a default of 0.
            testId = Integer.parseInt(intent.getStringExtra("TestID"));
            questionNo = Integer.parseInt(intent.getStringExtra("QuestionNo"));
            folderPath = intent.getStringExtra("FolderPath");
            quarterlyTest = Integer.parseInt(intent.getStringExtra("QuaterlyTest"));
            scrollPosition = intent.getIntExtra("ScrollPosition", 0);
            caScrollPosition = intent.getIntExtra("CA_ScrollPosition", 0);

            AppHelper.clearPreferences(this);

            chapterText = (TextView) findViewById(R.id.tvChapter);
            timerText = (TextView) findViewById(R.id.tvTimer);
            prevButton = (Button) findViewById(R.id.btnprev);
            nextButton = (Button) findViewById(R.id.btnnext);
            reviewCheckBox = (CheckBox) findViewById(R.id.checkbox_review);
            questionNoText = (TextView) findViewById(R.id.tvQuestionNo);
            questionText = (TextView) findViewById(R.id.tvquestion);
            questionNumberText = (TextView) findViewById(R.id.tvquestionno);
            questionText2 = (TextView) findViewById(R.id.tvquestion2);
            questionImage = (ImageView) findViewById(R.id.ivquestion);
            answerGroup = (RadioGroup) findViewById(R.id.radioGroupAnswers);
            radioAnswer1 = (RadioButton) findViewById(R.id.rdanswer1);
            radioAnswer2 = (RadioButton) findViewById(R.id.rdanswer2);
            radioAnswer3 = (RadioButton) findViewById(R.id.rdanswer3);
            radioAnswer4 = (RadioButton) findViewById(R.id.rdanswer4);
            pauseButton = (Button) findViewById(R.id.pausebtn);
            viewAllButton = (Button) findViewById(R.id.viewallbtn);
            endTestButton = (Button) findViewById(R.id.endtestbtn);
            scrollView = (ScrollView) findViewById(R.id.test_scroll);

            // Next, Prev, Pause, End Test, the review box and View All each call one of this
            // class's methods; each of those saves the remaining time before acting.
            nextButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextQuestion();
                        }
                    }
            );
            prevButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previousQuestion();
                        }
                    }
            );
            pauseButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pauseTest();
                        }
                    }
            );
            endTestButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endTest();
                        }
                    }
            );
            reviewCheckBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reviewQuestion();
                        }
                    }
            );
            viewAllButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewAllQuestions();
                        }
                    }
            );
            // startup 1 takes the stored time left from the record; onResume then uses it for the
            // first timer.
            loadQuestion(1);
            // Portrait orientation is requested after the first question has loaded.
            TestActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Closes the database and removes the USB receiver. An error from either, including
     * unregistering a receiver that was never registered, is caught and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
            unregisterReceiver(usbReceiver);
        }
        catch (Exception e) {
        }
    }
    /**
     * Every key press saves the time left. Operation 4 returns the pauses already used. For
     * example, with pauseLimit 3 and 1 pause used, the title reads "2 Pauses Remaining". Once the
     * used count reaches the limit, an alert says pausing is not possible and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            saveProgress();
            // Operation 4 returns the number of pauses used as a string. It is checked on every
            // key press, after the time is saved.
            int pausesUsed = Integer.parseInt(database.runTestStatusOperation(testId, 0, 4, quarterlyTest));
            int pausesLeft = AppHelper.pauseLimit - pausesUsed;
            String pauseCountText = "";
            // The dialog branch needs pausesUsed below the limit, so pausesLeft there is at least
            // 1; exactly 1 takes the singular text.
            if (pausesLeft > 1) {
                pauseCountText = String.valueOf(pausesLeft) + " Pauses Remaining";
            }
            else {
                pauseCountText = String.valueOf(pausesLeft) + " Pause Remaining";
            }
            if (pausesUsed < AppHelper.pauseLimit) {
                // Only the back key opens the dialog, and it consumes the key by returning true.
                // While pauses remain, other keys go to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestActivity.this);
                    alertDialog.setMessage(Html.fromHtml(getString(R.string.SureDownload)));
                    alertDialog.setTitle(Html.fromHtml("<font color=#f44336>" + pauseCountText + "</font>"));
                    alertDialog.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            waitDialog.show();
                            handler = new Handler();
                            // The 500 ms delay lets the spinner appear before the status update
                            // and folder deletion, which run on the main thread. The pause path
                            // runs operation 1, deletes the folder, stops the timer and finishes
                            // with result 1.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    database.runTestStatusOperation(testId, 0, 1, quarterlyTest);
                                    File file = new File(folderPath);
                                    if (file.isDirectory()) {
                                        AppHelper.deleteRecursively(file);
                                    }
                                    if (waitDialog != null && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }
                                    stopTimer();
                                    setResult(1, null);
                                    finish();
                                }
                            }, 500);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setCancelable(false);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
            else {
                // At the limit only an alert is shown, and the method falls through to return
                // false.
                AppHelper.showAlertDialog(TestActivity.this, getString(R.string.CannotPause), getString(R.string.CannotPause_H), getString(R.string.alert_button_text_ok));
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return false;
    }
    /**
     * The time is saved before the timer stops so the stored time left matches the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            saveProgress();
            stopTimer();
        }
        catch (Exception e) {
        }
    }
    /**
     * Every resume builds a new timer from timeRemaining, so time spent in another screen or in
     * the background is not counted against the test.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            startTimer();
        }
        catch (Exception e) {
        }
    }

    /**
     * Writes secondsLeft, the value the most recent tick stored, for this test and quarterly flag;
     * nothing is written when testId is 0 or less.
     */
    public void saveProgress() {
        try {
            if (testId > 0) {
                database.updateTimeLeft(testId, secondsLeft, quarterlyTest);
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Saves the time, then after 500 ms opens ViewAllQuestions with request code 1; its result is
     * handled in onActivityResult. This screen's onPause stops the timer while the overview is in
     * front.
     */
    public void viewAllQuestions() {
        try {
            saveProgress();
            waitDialog.show();
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TestActivity.this, ViewAllQuestions.class);
                    intent.putExtra("TestID", String.valueOf(testId));
                    intent.putExtra("FolderPath", folderPath);
                    intent.putExtra("QuaterlyTest", String.valueOf(quarterlyTest));
                    intent.putExtra("ScrollPosition", scrollPosition);
                    intent.putExtra("CA_ScrollPosition", caScrollPosition);
                    startActivityForResult(intent, 1);

                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
            }, 500);
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Runs status operation 3 for the current questionNo after saving the time.
     */
    public void reviewQuestion() {
        try {
            saveProgress();
            database.runTestStatusOperation(testId, questionNo, 3, quarterlyTest);
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Out of time, it shows an alert that cannot be cancelled and whose only button submits.
     * Otherwise operation 5 counts unanswered questions: with 3 left the title reads "3 Questions
     * Remaining" and nothing is submitted. With 0 left it asks for a yes or no before submitting.
     */
    public void endTest() {
        try {
            saveProgress();
            if (timeUp == 1) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestActivity.this);
                alertDialog.setMessage(Html.fromHtml(getString(R.string.TimerDone)));
                alertDialog.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.TimerDone_H) + "</font>"));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitTest();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();

            }
            else {
                int unansweredQuestions = Integer.parseInt(database.runTestStatusOperation(testId, 0, 5, quarterlyTest));
                if (unansweredQuestions != 0) {
                    AppHelper.showAlertDialog(TestActivity.this, (getString(R.string.AnswerAllQs) + "<br /><br /> If you wish to go back, please click on Pause Test."), (String.valueOf(unansweredQuestions) + " Questions Remaining"), getString(R.string.alert_button_text_ok));
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestActivity.this);
                alertDialog.setMessage(Html.fromHtml(getString(R.string.SureDownload)));
                alertDialog.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.EndTest_H) + "</font>"));
                alertDialog.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitTest();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * After 500 ms it runs operation 2, deletes the test folder, stops the timer and finishes with
     * result 4, which the calling screen receives.
     */
    public void submitTest() {
        try {
            saveProgress();
            waitDialog.show();
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    database.runTestStatusOperation(testId, 0, 2, quarterlyTest);
                    File file = new File(folderPath);
                    if (file.isDirectory()) {
                        AppHelper.deleteRecursively(file);
                    }
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    stopTimer();
                    setResult(4, null);
                    finish();
                }
            }, 500);
        }
        catch (Exception e) {
            AppHelper.showAlertDialog(TestActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
}
