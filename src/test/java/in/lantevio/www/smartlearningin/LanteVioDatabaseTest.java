/*
 * Tests LanteVioDatabase through a fresh instance for each test, created as a field on the
 * Robolectric application and closed after it. The tests cover subscriptions and the standard
 * list, the offline login counter, the last access date, chapter and quarterly tests with their
 * answer, status and report strings, and the video play and login logs. Most results are delimited
 * strings that the tests split on ",", "#", "###" or "@@@@@" and check by field position. The logs
 * are deleted by passing back the exact string they were read as.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanteVioDatabaseTest {

    // A fresh database holds the catalogue of res/raw/catalogue.txt: standards 1 ("10"), 2 ("9")
    // and 201 ("8"); subject 33 is the Math test subject of 201, with test chapters 331 and 332.
    private final LanteVioDatabase db = new LanteVioDatabase(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void subscriptionIsRestoredMarkedActiveAndGoneOnceDeactivated() {
        // With argument 2 all three seeded standards are named, ordered "8", "9", "10".
        assertEquals("8 Standard,9 Standard,10 Standard", db.getStandardNames(2));

        db.insertSubscription(7, 201, 5, "2030-12-31 23:59:59", "43#7", "Maths,Science");
        // The argument order differs from the result: the expiry comes before the 5, and the last
        // field is the standard name "8". An empty filter and "8" both find the row, while "9"
        // gives "".
        assertEquals("7,201,2030-12-31 23:59:59,5,43#7,8", db.studentSubscription(""));
        assertEquals("7,201,2030-12-31 23:59:59,5,43#7,8", db.studentSubscription("8"));
        assertEquals("", db.studentSubscription("9"));
        assertEquals("8 Standard (Active),9 Standard,10 Standard", db.getStandardNames(2));
        // With argument 3 the subscribed standard "8" is left out.
        assertEquals("9 Standard,10 Standard", db.getStandardNames(3));

        // After deactivation the row is no longer found, not merely unmarked, and the "(Active)"
        // tag is dropped.
        db.deactivatePackage(7, 201, 5);
        assertEquals("", db.studentSubscription(""));
        assertEquals("8 Standard,9 Standard,10 Standard", db.getStandardNames(2));
    }

    @Test
    public void offlineLoginsAreCountedAndTheCountResets() {
        assertEquals(0, db.getOfflineLoginCount());
        // Argument 1 adds one to the count and argument 2 resets it to zero, whatever its value
        // was.
        db.updateOfflineLoginCount(1);
        db.updateOfflineLoginCount(1);
        assertEquals(2, db.getOfflineLoginCount());
        db.updateOfflineLoginCount(2);
        assertEquals(0, db.getOfflineLoginCount());
    }

    @Test
    public void lastAccessDateIsReturnedBeforeTheNewOneIsStored() {
        // Each call returns the value stored before it. An empty argument only reads it, so the
        // seeded default comes back twice until a non-empty date replaces it.
        assertEquals("2018-01-01", db.lastAccessDateTime(""));
        assertEquals("2018-01-01", db.lastAccessDateTime("2024-05-01"));
        assertEquals("2024-05-01", db.lastAccessDateTime(""));
    }

    @Test
    public void chapterTestIsAnsweredPausedFinishedAndReported() {
        // A new chapter test gives its id as a string. Starting the same chapter for the same
        // student again with 0 gives "0", while passing the id of the unfinished test returns that
        // id.
        int id = Integer.parseInt(db.startChapterTest(331, 7, 0));
        assertTrue(id > 0);
        assertEquals("0", db.startChapterTest(331, 7, 0));
        String[] question = db.getTestStatus(id, 1, 0, 0).split("@@@@@");
        assertEquals("3", question[2]);
        // The first status part at index 2 gives "3", and the part at index 1 splits into eight
        // "###" fields.
        assertEquals(8, question[1].split("###").length);

        db.saveStudentAnswer(id, 3311, 33111, 0); // right
        db.saveStudentAnswer(id, 3312, 33121, 0); // wrong
        // After the two answers, operation 5 gives "1"; after operation 1, operation 4 also gives
        // "1".
        assertEquals("1", db.runTestStatusOperation(id, 0, 5, 0));
        db.runTestStatusOperation(id, 0, 1, 0);
        assertEquals("1", db.runTestStatusOperation(id, 0, 4, 0));
        assertEquals("0", db.getTestReport(id, 0).split("###")[4]); // not finished: no counts
        assertEquals(String.valueOf(id), db.startChapterTest(331, 7, id));

        // Only after operation 2 does the report carry counts: 3, 1 and 1 follow three questions
        // with one right and one wrong answer.
        db.runTestStatusOperation(id, 0, 2, 0);
        String[] report = db.getTestReport(id, 0).split("###");
        assertEquals("Rational Numbers", report[2]);
        assertEquals("Math", report[3]);
        assertEquals("3", report[4]);
        assertEquals("1", report[5]);
        assertEquals("1", report[6]);
    }

    @Test
    public void quarterlyTestTakesItsQuestionsFromTheChosenChapters() {
        String started = db.startTest(33, 7, 0, "331,332");
        int id = Integer.parseInt(started.split("###")[0]);
        assertTrue(id > 0);
        // startTest returns the new id and the chosen chapters joined by "###", so the caller gets
        // both without a second query.
        assertEquals(id + "###331,332", started); // the new test's chapters come with its id
        assertEquals(id + "#1", db.chapterTestStatus(12, 33, 7));
        assertEquals(8, db.testChapters(id, "", 2).split("#").length);

        String[] questions = db.getTestStatusDetails(id, 1).split("@@@@@")[1].split("###");
        // Four questions come back with five fields each. The loop reads the second field of each
        // group and divides it by ten to get its chapter, for example 3311 / 10 = 331 in integer
        // division.
        assertEquals(4 * 5, questions.length);
        for (int i = 1; i < questions.length; i += 5) {
            int chapter = Integer.parseInt(questions[i]) / 10;
            assertTrue(chapter == 331 || chapter == 332);
        }
        assertEquals("4", db.getTestStatus(id, 1, 0, 1).split("@@@@@")[2]);
    }

    @Test
    public void uploadedLogsAreDeletedByTheIdsTheyWereReadWith() {
        db.videoPlayLogs(3, 1111, 7, 1, 300, 120, "2024-05-01 10:00:00", "", 201, 5, "1.0", "a1");
        db.videoPlayLogs(3, 1112, 7, 2, 300, 300, "2024-05-01 10:10:00", "", 201, 5, "1.0", "a1");
        // Mode 3 writes a play log and mode 1 reads all of them; two rows give 22 comma fields,
        // eleven per row.
        String logs = db.videoPlayLogs(1, 0, 0, 0, 0, 0, "", "", 0, 0, "0", "");
        assertEquals(22, logs.split(",").length);
        db.videoPlayLogs(3, 1113, 7, 3, 60, 60, "2024-05-01 10:20:00", "", 201, 5, "1.0", "a1");
        // The third row was written after the read, so deleting by the read string removes only
        // the first two, and 1113 is then the first row's second field.
        db.deleteVideoPlayLogs(logs);
        assertEquals(1113, Integer.parseInt(db.videoPlayLogs(1, 0, 0, 0, 0, 0, "", "", 0, 0, "0", "").split(",")[1]));

        db.recordLoginLogout(7, 201, 5, "2024-05-01 10:00:00", 1, "1.0", "a1");
        db.recordLoginLogout(7, 201, 5, "2024-05-01 11:00:00", 2, "1.0", "a1");
        String logins = db.getLoginDetails(7);
        // A login and its logout come back as one row, with the logout time at index 5.
        assertEquals("2024-05-01 11:00:00", logins.split(",")[5]);
        db.recordLoginLogout(7, 201, 5, "2024-05-02 10:00:00", 1, "1.0", "a1");
        db.deleteStudentLogins(logins);
        // The login recorded after the read survives the deletion and is then first, with its time
        // at index 4.
        assertEquals("2024-05-02 10:00:00", db.getLoginDetails(7).split(",")[4]);
    }
}
