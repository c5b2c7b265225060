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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChapterTestsTest {

    private LanteVioDatabase db;

    // The session a login leaves for asha (student 1001 of the local server's data): standard 10
    // (id 1) with Maths and Science, whose test subject 13 has the chapter tests 131 and 132.
    @Before
    public void login() {
        db = new LanteVioDatabase(RuntimeEnvironment.getApplication());
        db.insertSubscription(1001, 1, 5001, "2030-12-31 23:59:59", "11,12", "Maths,Science");
        AppHelper.chapterIndex = 1001;
        AppHelper.sectionIndex = 1;
        AppHelper.unitIndex = 5001;
        AppHelper.expiryDate = "2030-12-31 23:59:59";
        AppHelper.selectedTopic = "11,12";
        AppHelper.standard = "10";
    }

    @After
    public void close() {
        db.close();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return activity;
    }

    // Chapter 132 has no pictures, so its test runs without an extracted folder.
    private TestActivity startChapterTest(String testId) {
        return open(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("TestID", testId).putExtra("QuestionNo", "1").putExtra("FolderPath", "")
                .putExtra("QuaterlyTest", "0"));
    }

    private int rightAnswer(int questionId) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT ChapterAnswerID FROM test_answers WHERE ChapterQuestionID = ? AND IsRightAnswer = 1",
                new String[]{String.valueOf(questionId)});
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    // Answers the question on screen: right or with its first wrong choice.
    private void answer(TestActivity test, boolean right) {
        int id = rightAnswer(test.questionText.getId());
        View choice = right ? test.findViewById(id) : test.radioAnswer1.getId() != id ? test.radioAnswer1 : test.radioAnswer2;
        choice.performClick();
    }

    private static String lastAlertTitle() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            CharSequence title = dialogs.get(i) instanceof AlertDialog ? shadowOf((AlertDialog) dialogs.get(i)).getTitle() : null;
            if (title != null && title.length() > 0)
                return title.toString();
        }
        return "";
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
    }

    @Test
    public void endTestIsRefusedWhileAQuestionIsUnansweredUnlessTheTimeIsUp() {
        String id = db.startChapterTest(132, 1001, 0);
        TestActivity test = startChapterTest(id);
        answer(test, true);
        test.endTestButton.performClick();
        assertEquals("2 Questions Remaining", lastAlertTitle());
        assertFalse(test.isFinishing());

        idle(180 * 1000);   // three questions, a minute each
        assertEquals("Time Up", lastAlertTitle());
        confirm();
        assertTrue(test.isFinishing());
        assertEquals(4, shadowOf(test).getResultCode());
        assertEquals("1", db.getTestReport(Integer.parseInt(id), 0).split("###")[5]);
    }

    @Test
    public void aPausePastTheRetryLimitIsRefused() {
        String id = db.startChapterTest(132, 1001, 0);
        for (int pause = 0; pause < AppHelper.retryLimit; pause++) {
            TestActivity test = startChapterTest(id);
            test.pauseButton.performClick();
            assertEquals((AppHelper.retryLimit - pause) + (pause < 2 ? " Pauses Remaining" : " Pause Remaining"), lastAlertTitle());
            confirm();
            assertTrue(test.isFinishing());
            assertEquals(1, shadowOf(test).getResultCode());
            // the paused test is taken up again from the chapter's list
            assertEquals(id, db.startChapterTest(132, 1001, Integer.parseInt(id)));
        }
        TestActivity test = startChapterTest(id);
        test.pauseButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CannotPause_H), lastAlertTitle());
        assertFalse(test.isFinishing());
    }

    @Test
    public void viewAllReturnsToTheChosenQuestion() {
        TestActivity test = startChapterTest(db.startChapterTest(132, 1001, 0));
        answer(test, true);
        test.reviewCheckBox.performClick();
        test.viewAllButton.performClick();
        idle(600);
        Intent viewAllIntent = shadowOf(test).getNextStartedActivity();
        ViewAllQuestions viewAll = open(ViewAllQuestions.class, viewAllIntent);

        ListView list = viewAll.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("(Answered)", ((TextView) first.findViewById(R.id.QuestionStatusTxt)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_QuestionIsForReview).getVisibility());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("(Not Answered)", ((TextView) third.findViewById(R.id.QuestionStatusTxt)).getText().toString());

        list.performItemClick(third, 2, 2);
        idle(600);
        assertEquals(3, shadowOf(viewAll).getResultCode());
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
        TestResult result = open(TestResult.class, new Intent(RuntimeEnvironment.getApplication(), TestResult.class)
                .putExtra("TestID", String.valueOf(id)).putExtra("FolderPath", "").putExtra("QuaterlyTest", "0"));
        result.findViewById(R.id.ReviewQuestionsbtn).performClick();
        idle(600);
        ReviewAnswers review = open(ReviewAnswers.class, shadowOf(result).getNextStartedActivity());

        ListView list = review.findViewById(R.id.list);
        Map<String, String> answers = new TreeMap<>();
        int wrongRow = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ReviewItem item = (ReviewItem) list.getAdapter().getItem(i);
            answers.put(item.getQuestionText(), item.getAnswerStatus() + " " + item.getYourAnswerText() + " " + item.getCorrectAnswerText());
            if (item.getAnswerStatus() == 2)
                wrongRow = i;
        }
        assertEquals("{What is the degree of 3x^2 + 2x + 1?=1 2 2, What is the sum of the zeroes of x^2 - 5x + 6?=3  5, "
                + "Which number is a zero of x - 5?=2 -5 5}", answers.toString());

        View row = list.getAdapter().getView(wrongRow, null, list);
        row.findViewById(R.id.linkcorrectanswer).performClick();
        idle(1100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Correct Answer", ((TextView) popup.findViewById(R.id.tvViewAnswerText)).getText().toString());
        assertEquals("5", ((TextView) popup.findViewById(R.id.tvAnswerText)).getText().toString());
        assertEquals("x - 5 = 0 when x = 5.", ((TextView) popup.findViewById(R.id.tvSolutionText)).getText().toString());
    }
}
