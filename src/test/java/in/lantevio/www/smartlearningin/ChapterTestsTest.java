/*
 * Drives the chapter test flow through Robolectric: downloading chapter tests from LocalServer on
 * the test subject's screen, taking them in TestActivity, and the ViewAllQuestions, TestResult and
 * ReviewAnswers screens around it. Where a screen is not the subject, attempts are created and
 * advanced directly through LanteVioDatabase. Screens hand back result codes, 1, 3 or 4 here,
 * which the test feeds to the parent with receiveResult before opening the screen the parent
 * starts next. Virtual main-looper time stands in for the test timer and for delayed screen
 * actions. Login and the download-manager shadow come from ChapterContentTest.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChapterContentTest.NoSystemDownloads.class)
public class ChapterTestsTest {

    /**
     * One database handle per test, opened in login and closed after the test.
     */
    private LanteVioDatabase db;

    // The session a login leaves for asha (student 1001 of the local server's data): standard 10
    // (id 1) with Maths and Science, whose test subject 13 has the chapter tests 131 and 132.
    @Before
    public void login() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = new LanteVioDatabase(RuntimeEnvironment.getApplication());
        // Reuses ChapterContentTest's login, so the subscription row and AppHelper session fields
        // match that class.
        ChapterContentTest.login(1001, 1, "10", "Maths,Science");
    }

    @After
    public void close() {
        db.close();
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given span of virtual time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Only 100 ms of looper time, far less than ChapterContentTest.open's three seconds, so
        // timers such as the test clock are not run ahead.
        idle(100);
        return activity;
    }

    // Chapter 132 has no pictures, so its test runs without an extracted folder.
    private TestActivity startChapterTest(String testId) {
        // QuestionNo 1 starts the screen at the first question.
        return open(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("TestID", testId).putExtra("QuestionNo", "1").putExtra("FolderPath", "")
                .putExtra("QuaterlyTest", "0"));
    }

    // A test's extras as every test screen reads them; setClass picks the screen.
    private static Intent testExtras(String testId) {
        return new Intent().putExtra("TestID", testId).putExtra("QuestionNo", "1").putExtra("FolderPath", "")
                .putExtra("QuaterlyTest", "0");
    }

    // The hardware back key: pressed and released.
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves are sent so a screen that acts on key up, as well as one that acts on key
        // down, sees a full press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int rightAnswer(int questionId) {
        // The right answer's id is the first test_answers row marked IsRightAnswer = 1 for the
        // question.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT ChapterAnswerID FROM test_answers WHERE ChapterQuestionID = ? AND IsRightAnswer = 1",
                new String[]{String.valueOf(questionId)});
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    // Answers the question on screen: right or with its first wrong choice.
    private void answer(TestActivity test, boolean right) {
        // The question text view's id is the question id, and each choice's view id is its answer
        // id, so findViewById(id) finds the right choice.
        int id = rightAnswer(test.questionText.getId());
        // For a wrong answer the first choice is used unless it is the right one; then the second
        // is used.
        View choice = right ? test.findViewById(id) : test.radioAnswer1.getId() != id ? test.radioAnswer1 : test.radioAnswer2;
        choice.performClick();
    }

    private static String lastAlertTitle() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans newest first, skipping dialogs that are not AlertDialogs or have no title, so
        // untitled dialogs don't hide the last titled alert; returns "" when there is none.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            CharSequence title = dialogs.get(i) instanceof AlertDialog ? shadowOf((AlertDialog) dialogs.get(i)).getTitle() : null;
            if (title != null && title.length() > 0)
                return title.toString();
        }
        return "";
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 600 ms of looper time lets the confirmed action's delayed follow-up, such as finishing
        // the screen, run.
        idle(600);
    }

    private static TextView cell(ChaptersActivity chapters, int table, int row, int column) {
        // Reads a table cell as a TextView, with row and column counted from 0.
        return (TextView) ((TableRow) ((TableLayout) chapters.findViewById(table)).getChildAt(row)).getChildAt(column);
    }

    // The test subject's screen (as the home screen opens it), built a second after it opens.
    private static ChaptersActivity openTests() {
        return openTests(new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class).putExtra("Details", "13#Math#1#1"));
    }

    private static ChaptersActivity openTests(Intent intent) {
        // Uses ChapterContentTest.open, whose three-second idle lets the screen finish building.
        return ChapterContentTest.open(ChaptersActivity.class, intent);
    }

    // Downloads a chapter's test from the local server through the screen's download icon (its id
    // is the chapter's); when done, the screen opens itself again.
    private static ChaptersActivity download(ChaptersActivity chapters, int chapterId) throws Exception {
        // The icon's view id is the chapter id, for example 131.
        chapters.findViewById(chapterId).performClick();
        // Up to 600 rounds of a 50 ms real sleep and 50 ms of looper time; unlike waitFor, it does
        // not assert on timeout.
        for (int i = 0; i < 600 && !chapters.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        return openTests(shadowOf(chapters).getNextStartedActivity());
    }

    // Answers every question (the second wrongly) and ends the test; the chapter screen reopens.
    private ChaptersActivity takeTest(ChaptersActivity chapters, String heading, int questions) {
        // 1.1 s of looper time lets the tap's delayed start of the test screen run, so its intent
        // is there to take.
        idle(1100);
        Intent intent = shadowOf(chapters).getNextStartedActivity();
        TestActivity test = open(TestActivity.class, intent);
        assertEquals(heading, test.chapterText.getText().toString());
        // The question count is 3 for chapter 131 alone and 4 for the two-chapter mix.
        assertEquals("Showing Question 1 of " + questions, ((TextView) test.findViewById(R.id.tvQuestionNo)).getText().toString());
        for (int i = 1; i <= questions; i++) {
            if (test.questionText.getId() == 1311)   // its picture comes from the test's archive
                assertEquals(View.VISIBLE, test.questionImage.getVisibility());
            // i != 2 answers every question right except question 2: with 3 questions that is 2
            // right and 1 wrong, the bars checked later.
            answer(test, i != 2);
            test.nextButton.performClick();
            // 800 ms lets the screen move to the next question before that question is answered.
            idle(800);
        }
        test.endTestButton.performClick();
        confirm();
        // Ending the test returns result code 4; the parent gets it through receiveResult and then
        // restarts itself.
        assertEquals(4, shadowOf(test).getResultCode());
        shadowOf(chapters).receiveResult(intent, 4, null);
        return openTests(shadowOf(chapters).getNextStartedActivity());
    }

    @Test
    public void aChapterTestIsDownloadedTakenAndItsResultShown() throws Exception {
        // This class has no @BeforeClass, so a test that needs the server starts it and resets its
        // state.
        LocalServer.start();
        LocalServer.reset();
        // download returns the screen restarted once chapter 131's test is on disk.
        ChaptersActivity chapters = download(openTests(), 131);
        cell(chapters, R.id.tlayout_tests, 1, 2).performClick();   // Start Test...
        chapters = takeTest(chapters, "Chapter: Real Numbers (Math)", 3);

        // The same cell changes from Start Test... to View Result... once the attempt is over.
        assertEquals("View Result...", cell(chapters, R.id.tlayout_tests, 1, 2).getText().toString());
        cell(chapters, R.id.tlayout_tests, 1, 2).performClick();
        idle(1100);
        TestResult result = open(TestResult.class, shadowOf(chapters).getNextStartedActivity());
        assertEquals("Chapter: Real Numbers (Math)", ((TextView) result.findViewById(R.id.tvChapter)).getText().toString());
        // Bars are read over x from 1 to 3 in order.
        Iterator<DataPointInterface> bars = ((GraphView) result.findViewById(R.id.graph)).getSeries().get(0).getValues(1, 3);
        assertEquals(2, (int) bars.next().getY());   // right
        assertEquals(1, (int) bars.next().getY());   // wrong
        assertEquals(0, (int) bars.next().getY());   // not attempted
    }

    @Test
    public void aMixedChapterTestOverTwoChaptersAndNoSixthAttempt() throws Exception {
        LocalServer.start();
        LocalServer.reset();
        ChaptersActivity chapters = openTests();
        cell(chapters, R.id.tlayout_qtests, 2, 1).performClick();   // Select Chapters...
        // Before both chapter tests are downloaded, asking for chapters only prompts to download
        // them all.
        assertEquals("Download All Chapters", lastAlertTitle());

        // Each download returns a restarted screen, so the second download starts from the first's
        // result.
        chapters = download(download(chapters, 131), 132);
        cell(chapters, R.id.tlayout_qtests, 2, 1).performClick();
        // The chapter chooser is a popup window whose items have the chapter ids 131 and 132 as
        // view ids.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(131).performClick();
        popup.findViewById(R.id.okbtn).performClick();
        // With only chapter 131 picked, OK raises the select-chapters alert instead of starting
        // the test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SelectQTestChapters_H), lastAlertTitle());
        popup.findViewById(132).performClick();
        popup.findViewById(R.id.okbtn).performClick();
        // Chapters 131 and 132 together give 4 questions.
        chapters = takeTest(chapters, "Chapters: Real Numbers, Polynomials (Math)", 4);
        // One of five attempts is used; the loop below records attempts 2 to 5.
        assertEquals("You can give this Test 4 more times", ((TextView) chapters.findViewById(R.id.tview_remaining_tests)).getText().toString());

        for (int attempt = 2; attempt <= 5; attempt++) {
            Thread.sleep(1100);   // the database tells attempts apart by their starting second
            // startTest returns fields joined by ###; the first field is the attempt id passed on
            // to runTestStatusOperation.
            db.runTestStatusOperation(Integer.parseInt(db.startTest(13, 1001, 0, "131,132").split("###")[0]), 0, 2, 1);
        }
        chapters = openTests();
        assertEquals("No More Test Remaining", ((TextView) chapters.findViewById(R.id.tview_remaining_tests)).getText().toString());
        String links = "";
        TableLayout attempts = chapters.findViewById(R.id.tlayout_qtests);
        for (int row = 0; row < attempts.getChildCount(); row++)
            for (int column = 0; column < ((TableRow) attempts.getChildAt(row)).getChildCount(); column++)
                links += cell(chapters, R.id.tlayout_qtests, row, column).getText();
        // Counts occurrences of View Result by splitting on it: five attempts give five result
        // links.
        assertEquals(5, links.split("View Result").length - 1);
        // With no attempt left, neither choosing chapters nor starting a test is offered.
        assertFalse(links.contains("Select Chapters") || links.contains("Start Test"));
    }

    @Test
    public void endTestIsRefusedWhileAQuestionIsUnansweredUnlessTheTimeIsUp() {
        String id = db.startChapterTest(132, 1001, 0);
        TestActivity test = startChapterTest(id);
        answer(test, true);
        test.endTestButton.performClick();
        // Ending early is refused with the count of unanswered questions: 3 questions minus 1
        // answered gives 2.
        assertEquals("2 Questions Remaining", lastAlertTitle());
        assertFalse(test.isFinishing());

        // Advancing 180 s of virtual time runs out the timer without any real waiting.
        idle(180 * 1000);   // three questions, a minute each
        assertEquals("Time Up", lastAlertTitle());
        // Time Up overrides the unanswered check: confirming it ends the test with result 4.
        confirm();
        assertTrue(test.isFinishing());
        assertEquals(4, shadowOf(test).getResultCode());
        assertEquals("1", db.getTestReport(Integer.parseInt(id), 0).split("###")[5]);
    }

    @Test
    public void aPausePastTheRetryLimitIsRefused() {
        String id = db.startChapterTest(132, 1001, 0);
        // Each round reopens the same attempt and pauses it, and left counts down. With a limit of
        // 3, the titles read 3 Pauses Remaining, 2 Pauses Remaining, then 1 Pause Remaining.
        for (int pause = 0; pause < AppHelper.pauseLimit; pause++) {
            TestActivity test = startChapterTest(id);
            test.pauseButton.performClick();
            int left = AppHelper.pauseLimit - pause;
            assertEquals(left + (left > 1 ? " Pauses Remaining" : " Pause Remaining"), lastAlertTitle());
            confirm();
            assertTrue(test.isFinishing());
            // A confirmed pause returns result code 1.
            assertEquals(1, shadowOf(test).getResultCode());
            // the paused test is taken up again from the chapter's list
            assertEquals(id, db.startChapterTest(132, 1001, Integer.parseInt(id)));
        }
        TestActivity test = startChapterTest(id);
        test.pauseButton.performClick();
        // One pause beyond the limit gives the can't-pause alert and keeps the test open.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CannotPause_H), lastAlertTitle());
        assertFalse(test.isFinishing());
    }

    @Test
    public void viewAllReturnsToTheChosenQuestion() {
        TestActivity test = startChapterTest(db.startChapterTest(132, 1001, 0));
        answer(test, true);
        // Question 1 is answered and marked for review before the overview opens.
        test.reviewCheckBox.performClick();
        test.viewAllButton.performClick();
        // 600 ms runs the delayed start of ViewAllQuestions.
        idle(600);
        Intent viewAllIntent = shadowOf(test).getNextStartedActivity();
        ViewAllQuestions viewAll = open(ViewAllQuestions.class, viewAllIntent);

        ListView list = viewAll.findViewById(R.id.list);
        // One list row per question: three for chapter 132.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("(Answered)", ((TextView) first.findViewById(R.id.QuestionStatusTxt)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_QuestionIsForReview).getVisibility());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("(Not Answered)", ((TextView) third.findViewById(R.id.QuestionStatusTxt)).getText().toString());

        // Clicking row 2, the third question, ends the overview with result 3 and a result intent
        // carrying that choice.
        list.performItemClick(third, 2, 2);
        idle(600);
        assertEquals(3, shadowOf(viewAll).getResultCode());
        // TestActivity takes result 3 by starting itself again at the chosen question and
        // finishing.
        shadowOf(test).receiveResult(viewAllIntent, 3, shadowOf(viewAll).getResultIntent());
        TestActivity again = open(TestActivity.class, shadowOf(test).getNextStartedActivity());
        assertEquals("Showing Question 3 of 3", ((TextView) again.findViewById(R.id.tvQuestionNo)).getText().toString());
        assertTrue(test.isFinishing());
    }

    @Test
    public void reviewAnswersListsTheAnswersGivenAndTheRightOnes() {
        int id = Integer.parseInt(db.startChapterTest(132, 1001, 0));
        db.saveStudentAnswer(id, 1321, 13211, 0);   // right
        db.saveStudentAnswer(id, 1322, 13222, 0);   // wrong: -5 for 5
        db.runTestStatusOperation(id, 0, 2, 0);     // 1323 not attempted
        // TestResult opens directly on the finished attempt, without the chapter screen.
        TestResult result = open(TestResult.class, new Intent(RuntimeEnvironment.getApplication(), TestResult.class)
                .putExtra("TestID", String.valueOf(id)).putExtra("FolderPath", "").putExtra("QuaterlyTest", "0"));
        result.findViewById(R.id.ReviewQuestionsbtn).performClick();
        idle(600);
        ReviewAnswers review = open(ReviewAnswers.class, shadowOf(result).getNextStartedActivity());

        ListView list = review.findViewById(R.id.list);
        // A TreeMap orders rows by question text, so the comparison does not depend on list order.
        Map<String, String> answers = new TreeMap<>();
        int wrongRow = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ReviewItem item = (ReviewItem) list.getAdapter().getItem(i);
            // Each value is status, own answer and right answer. Status 1 is right, 2 wrong, and 3
            // not attempted with an empty own answer, hence the double space.
            answers.put(item.getQuestionText(), item.getAnswerStatus() + " " + item.getYourAnswerText() + " " + item.getCorrectAnswerText());
            // Status 2 marks the wrong answer whose row is opened below.
            if (item.getAnswerStatus() == 2)
                wrongRow = i;
        }
        assertEquals("{What is the degree of 3x^2 + 2x + 1?=1 2 2, What is the sum of the zeroes of x^2 - 5x + 6?=3  5, "
                + "Which number is a zero of x - 5?=2 -5 5}", answers.toString());

        View row = list.getAdapter().getView(wrongRow, null, list);
        row.findViewById(R.id.linkcorrectanswer).performClick();
        list.getAdapter().getView(wrongRow, row, list);   // the row is drawn again under the wait dialog
        // 1.1 s lets the delayed lookup finish; the wait dialog must then be gone and the answer
        // popup shown.
        idle(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Correct Answer", ((TextView) popup.findViewById(R.id.tvViewAnswerText)).getText().toString());
        assertEquals("5", ((TextView) popup.findViewById(R.id.tvAnswerText)).getText().toString());
        assertEquals("x - 5 = 0 when x = 5.", ((TextView) popup.findViewById(R.id.tvSolutionText)).getText().toString());
    }

    @Test
    public void theBackKeyPausesATestOnlyWhenConfirmedAndLeavesTheResultWithItsResult() {
        String id = db.startChapterTest(132, 1001, 0);
        // TestActivity and ViewAllQuestions behave the same on back: a pause prompt, then, on
        // confirmation, result 1 with the attempt kept.
        for (Class<? extends Activity> screen : Arrays.asList(TestActivity.class, ViewAllQuestions.class)) {
            Activity test = open(screen, testExtras(id).setClass(RuntimeEnvironment.getApplication(), screen));
            pressBack(test);
            // Back alone only asks; it does not leave the screen.
            assertFalse(test.isFinishing());
            assertTrue(lastAlertTitle().endsWith("Pauses Remaining"));
            confirm();
            assertTrue(test.isFinishing());
            assertEquals(1, shadowOf(test).getResultCode());
            assertEquals(id, db.startChapterTest(132, 1001, Integer.parseInt(id)));
        }
        assertEquals("2", db.runTestStatusOperation(Integer.parseInt(id), 0, 4, 0));   // both pauses counted

        // The attempt is then finished with operation 2 so TestResult can show it.
        db.runTestStatusOperation(Integer.parseInt(id), 0, 2, 0);
        TestResult result = open(TestResult.class, testExtras(id).setClass(RuntimeEnvironment.getApplication(), TestResult.class));
        pressBack(result);
        // TestResult does not finish at once on back; it finishes within 600 ms of looper time,
        // with result 1.
        assertFalse(result.isFinishing());
        idle(600);
        assertTrue(result.isFinishing());
        assertEquals(1, shadowOf(result).getResultCode());
    }

    @Test
    public void theOverviewsTimeUpDialogCannotBeCancelled() {
        String id = db.startChapterTest(132, 1001, 0);
        ViewAllQuestions viewAll = open(ViewAllQuestions.class, testExtras(id).setClass(RuntimeEnvironment.getApplication(), ViewAllQuestions.class));
        idle(180 * 1000);   // three questions, a minute each
        assertEquals("Time Up", lastAlertTitle());
        // The dialog ignores a back press and stays showing, so it cannot be cancelled.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertTrue(viewAll.isFinishing());
        // Confirming Time Up in the overview returns result 1, not the 4 that ending in
        // TestActivity returns.
        assertEquals(1, shadowOf(viewAll).getResultCode());
    }

    @Test
    public void theUsbCheckStillRunsAfterATestScreenIsPausedAndResumed() {
        String id = db.startChapterTest(132, 1001, 0);
        for (Class<? extends Activity> screen : Arrays.asList(TestActivity.class, ViewAllQuestions.class, TestResult.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    testExtras(id).setClass(RuntimeEnvironment.getApplication(), screen)).setup().pause().resume();
            // Counted just before the broadcast, so the assertion sees exactly the dialog the
            // broadcast causes.
            int shown = ShadowDialog.getShownDialogs().size();
            // A sticky USB_STATE broadcast with connected set to true stands for a plugged-in
            // cable.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
            idle(100);
            // The screen's simple name is the failure message, naming which of the three screens
            // missed the dialog.
            assertEquals(screen.getSimpleName(), shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("USB Connected", lastAlertTitle());
            // Each screen is taken down before the next one is built.
            controller.pause().stop().destroy();
        }
    }
}
