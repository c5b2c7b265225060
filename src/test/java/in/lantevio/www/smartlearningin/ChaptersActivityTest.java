/*
 * Robolectric tests of ChaptersActivity, which is opened with a "Details" extra of '#'-separated
 * fields and fills a subject label, a chapter spinner and several section tables. Each test starts
 * from the session that login seeds through ChapterContentTest. It opens the screen with open,
 * then reads the screen's views directly or through cell, which takes text from a row and column
 * of a TableLayout. errorShown checks for the general-error alert. One test pauses and resumes
 * three screens, then checks that each still raises the USB alert when a sticky USB_STATE
 * broadcast arrives.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    // The session a login leaves: student 7 with an active subscription to standard 201 ("8") of
    // the seeded catalogue, whose Math subject 31 has chapters 311 and 312 and test subject 33.
    @Before
    public void login() {
        ChapterContentTest.login(7, 201, "8", "Maths,Science");
    }

    // Opens the screen and lets it lay out, select, and build the sections a second later.
    private static ChaptersActivity open(String details) {
        // The Intent targets ChaptersActivity and carries the details string unchanged, so every
        // field split and check happens inside the screen.
        return ChapterContentTest.open(ChaptersActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Details", details));
    }

    private static boolean errorShown() {
        // The text is resolved from the app's own resources, so the lookup matches the string the
        // screen uses; any non-null alert counts as shown.
        return ChapterContentTest.alert(RuntimeEnvironment.getApplication().getString(R.string.error_h_general)) != null;
    }

    private static String cell(TableLayout table, int row, int column) {
        // The casts assume every child of the table is a TableRow and the addressed cell is a
        // TextView; a row or column past the end makes getChildAt return null, so the test fails
        // with a NullPointerException rather than reading an empty string.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void showsTheChaptersOfTheSubjectAndTheSectionsOfTheFirst() {
        // The fourth field differs across these tests: 3 here for the chapter sections, 1 for the
        // test subject and 2 for live lectures.
        ChaptersActivity activity = open("31#Math#1#3");

        assertEquals("Math", ((TextView) activity.findViewById(R.id.selected_subject)).getText().toString());
        Spinner chapters = activity.findViewById(R.id.spinner1);
        // Subject 31 has chapters 311 and 312 in the seeded session, so the spinner holds exactly
        // two entries.
        assertEquals(2, chapters.getCount());
        // Passing no convertView makes the adapter build the row fresh; position 1 is the second
        // chapter, whose number label reads "2. ".
        View row = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("2. ", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Linear Equations in One Variable", ((TextView) row.findViewById(R.id.textView)).getText().toString());

        // In the animations table the title sits in column 1 of the first row, while in the video
        // lecture table it sits in column 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llayout_animations).getVisibility());
        assertEquals("Animation: Rational Numbers", cell(activity.findViewById(R.id.tlayout_animations), 0, 1));
        assertEquals(View.VISIBLE, activity.animationsIcon.getVisibility());  // its id becomes the chapter's
        assertEquals("Video Lecture: Rational Numbers", cell(activity.findViewById(R.id.tlayout_video_lectures), 0, 0));
        // A screen opened with four valid fields must not raise the general error; the
        // too-few-fields test checks the opposite.
        assertFalse(errorShown());
    }

    // A practice questions row is its number and its record's title, which is empty for these.
    @Test
    public void aPracticeQuestionsRowShowsItsNumberOnce() {
        // This replaces the session set up before the test with student 1001 on standard 1 ("10"),
        // whose subject 11 this test opens.
        ChapterContentTest.login(1001, 1, "10", "Maths,Science");
        ChaptersActivity activity = open("11#Math#1#3");
        // The cell must equal "1. " exactly, so a number shown twice or a non-empty title after it
        // fails the check.
        assertEquals("1. ", cell(activity.findViewById(R.id.tlayout_math_practice_sums), 0, 0));
    }

    // Paused and resumed, the chapter screen and the two storage screens still refuse a USB connection.
    @Test
    public void afterAPauseAUsbConnectionIsStillRefused() {
        Context app = RuntimeEnvironment.getApplication();
        // All three screens finish a full pause and resume before the broadcast is sent.
        Robolectric.buildActivity(ChaptersActivity.class, new Intent(app, ChaptersActivity.class)
                .putExtra("Details", "31#Math#1#3")).setup().pause().resume();
        Robolectric.buildActivity(MultipleContent.class, new Intent(app, MultipleContent.class)
                .putExtra("Type", "0").putExtra("Contents", "1,100,2,200")).setup().pause().resume();
        Robolectric.buildActivity(DeleteNowOrLater.class, new Intent(app, DeleteNowOrLater.class)
                .putExtra("Contents", "a.app,10,1,a.app,20,2").putExtra("SelectedContent", "SD Card: 10 bytes")).setup().pause().resume();
        // A sticky broadcast stays available to receivers registered later; idling the main looper
        // delivers it to the registered receivers before the dialogs are counted.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();

        String usb = app.getString(R.string.DisconnectUSB_H);
        // Only AlertDialogs whose title equals DisconnectUSB_H are counted, so the expected three
        // means one alert per screen; a missing or duplicate alert from any screen changes the
        // count.
        assertEquals(3, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && usb.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
    }

    @Test
    public void detailsWithTooFewFieldsShowTheGeneralError() {
        // Only two fields are given, where every other test passes four.
        open("31#Math");
        assertTrue(errorShown());
    }

    // Content type 1 lists the test subjects and their chapter and mixed tests, content type 2 the
    // live lectures of standards 101 and 102 (content type 3 is the first test's path).
    @Test
    public void opensForTheTestSubjectsAndTheLiveLectures() {
        ChaptersActivity tests = open("33#Math#1#1");
        assertEquals(View.VISIBLE, tests.findViewById(R.id.llayout_tests).getVisibility());
        assertEquals("Rational Numbers", cell(tests.findViewById(R.id.tlayout_tests), 0, 1));
        assertEquals(View.VISIBLE, tests.findViewById(R.id.llayout_qtests).getVisibility());
        // This text is checked on the test subject screen, next to the visible quarterly-test
        // section.
        assertEquals("You can give this Test 5 times",
                ((TextView) tests.findViewById(R.id.tview_remaining_tests)).getText().toString());

        // A second screen is opened in the same test; its checks do not depend on the first one.
        ChaptersActivity lectures = open("41#Math#1#2");
        assertEquals(View.VISIBLE, lectures.findViewById(R.id.spinner2).getVisibility());
        assertEquals(View.VISIBLE, lectures.findViewById(R.id.llayout_livevideos).getVisibility());
        // The lecture title is read from the row at index 1, column 1, not from the first row.
        assertEquals("Quadratic Equations: Lecture 1", cell(lectures.findViewById(R.id.tlayout_livevideos), 1, 1));
        assertFalse(errorShown());
    }
}
