/*
 * Drives ChaptersActivity, and the screens it starts, through Robolectric against LocalServer.
 * Each test logs in by writing a subscription and the AppHelper session fields, opens a chapter
 * screen from a Details extra, and taps icons or table cells. It then waits by alternating real
 * sleeps with main-looper idling, so work on other threads and the main-thread work they post can
 * both progress. Shadows replace the system download manager and, for one test, the storage
 * volumes. A ResponseCache hook records, and can stall, the app's https archive requests. A
 * finished download finishes the screen and starts it again, so most tests carry on with the
 * restarted screen taken from getNextStartedActivity.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import localserver.LocalServer;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

// Download, open, delete and the storage choice of ChaptersActivity, against the local server.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChapterContentTest.NoSystemDownloads.class)
public class ChapterContentTest {

    // The system's download manager with nothing queued (Robolectric's own cursor can't be walked),
    // or while busy with another app's download that has no file yet.
    @Implements(DownloadManager.class)
    public static class NoSystemDownloads {
        /**
         * Static so a test can switch it on before the screen queries; it must be switched off in
         * a finally block or later queries would still report a pending download.
         */
        static boolean busy;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Carries only the local URI and status columns; with busy off it has no rows at all.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS});
            if (busy)
                cursor.addRow(new Object[]{null, DownloadManager.STATUS_PENDING});
            return cursor;
        }
    }

    // A device with an SD card beside the phone's storage.
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class WithSdCard extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The card directory is a sibling of the phone directory named sdcard, so both volumes
            // sit under the same sandbox parent.
            File phone = getExternalFilesDir(type);
            return new File[]{phone, new File(phone.getParentFile(), "sdcard")};
        }
    }

    // Sees the Range of each archive request the app sends (the cache is asked first) and holds
    // the second, the download proper, until the test lets it go.
    static class ArchiveRequests extends ResponseCache {
        /**
         * Range header of each https request in arrival order, stored as the header list's string
         * form, or "null" where none was sent.
         */
        final List<String> ranges = new ArrayList<>();
        /**
         * volatile because get blocks on the app's request thread while the test thread polls held
         * and sets released.
         */
        volatile boolean held, released;

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            // Only https requests are recorded, so other connections through the default cache
            // pass untouched.
            if (uri.getScheme().equals("https")) {
                ranges.add(String.valueOf(headers.get("Range")));
                // held is true only while the list holds exactly two entries, so the second
                // request is the only one stalled; the third sets it false again.
                held = ranges.size() == 2;
                // Polling every 10 ms keeps the request's thread inside the cache lookup until the
                // test sets released.
                while (held && !released)
                    try { Thread.sleep(10); } catch (InterruptedException ignored) { }
            }
            // Returning null means no cached response, so the connection goes on to the network as
            // normal.
            return null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection connection) {
            return null;
        }
    }

    static Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The local server starts once for the class; its state is reset before each test.
        LocalServer.start();
    }

    // Behind the login of asha (student 1001, standard 10 with id 1, Math and Science bought).
    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        // Resetting the server, mounting external storage and clearing storageLocation start each
        // test with no recorded requests and no storage choice.
        LocalServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHelper.storageLocation = 0;
        login(1001, 1, "10", "Maths,Science");
    }

    // The session a login leaves: the student's subscription stored and the session fields set.
    static void login(int student, int standard, String name, String subjects) {
        // Writes the same student, standard id, 5001 and expiry into the database and into the
        // AppHelper statics, so the stored subscription and the session agree.
        LanteVioDatabase db = new LanteVioDatabase(RuntimeEnvironment.getApplication());
        db.insertSubscription(student, standard, 5001, "2030-12-31 23:59:59", "11#12", subjects);
        db.close();
        // chapterIndex takes the student id and sectionIndex the standard id, as the code assigns
        // them.
        AppHelper.chapterIndex = student;
        AppHelper.sectionIndex = standard;
        AppHelper.unitIndex = 5001;
        AppHelper.expiryDate = "2030-12-31 23:59:59";
        AppHelper.standard = name;
        AppHelper.accountName = "robolectric";
    }

    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and visible; the three-second idle then runs
        // main-looper tasks the screen posts with a delay while loading.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    // Math chapter 1 (Real Numbers) of standard 10, bought.
    static ChaptersActivity openRealNumbers() {
        return open(ChaptersActivity.class, new Intent(app, ChaptersActivity.class).putExtra("Details", "11#Math#1#3"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and 10 ms of looper time. The sleep lets other threads
        // progress, and the idle runs what they post to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The final assertion makes a timeout fail the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    // Taps the download icon the function picks on Real Numbers and returns the screen the finished download restarts.
    static ChaptersActivity download(Function<ChaptersActivity, View> icon) throws InterruptedException {
        ChaptersActivity activity = openRealNumbers();
        // The view is clicked only after the function returns, so the function may first change
        // the screen, such as selecting another chapter.
        icon.apply(activity).performClick();
        // A finished download finishes the screen; the intent it started to reopen itself is built
        // into a fresh screen.
        waitFor(activity::isFinishing);
        return open(ChaptersActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    static List<File> archives(File root) throws Exception {
        // Files.walk holds directories open until its stream closes, hence try-with-resources;
        // .app files are found at any depth.
        try (Stream<Path> files = Files.walk(root.toPath())) {
            return files.map(Path::toFile).filter(f -> f.getName().endsWith(".app")).collect(Collectors.toList());
        }
    }

    static File storage() {
        // The primary external files directory, the first volume, which the app uses when no
        // storage has been chosen.
        return app.getExternalFilesDir(null);
    }

    static AlertDialog alert(String title) {
        // Searches every dialog shown so far, not only the latest; String.valueOf makes a missing
        // title compare as "null" instead of throwing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return (AlertDialog) dialog;
        return null;
    }

    /**
     * Clicks the view at a row and column of a table, both counted from 0.
     */
    static void tap(TableLayout table, int row, int column) {
        ((TableRow) table.getChildAt(row)).getChildAt(column).performClick();
    }

    @Test
    public void aSectionDownloadedIsThenShownAsDownloaded() throws Exception {
        ChaptersActivity again = download(screen -> {
            // Before the download the icon shows the download drawable, checked by the resource it
            // was created from.
            assertEquals(R.mipmap.down_file, shadowOf(screen.animationsIcon.getDrawable()).getCreatedFromResId());
            return screen.animationsIcon;
        });

        // The app's first SDownloadPath request to the server names the Animations section.
        assertEquals("Animations", LocalServer.received("SDownloadPath").get(0).get("section"));
        assertEquals("qzLdcaJLLwfn.app", archives(storage()).get(0).getName());
        // On the restarted screen the same icon has turned to the delete drawable.
        assertEquals(R.mipmap.ic_delete, shadowOf(again.animationsIcon.getDrawable()).getCreatedFromResId());
    }

    // A section shown as not downloaded while the download manager is busy stays on disk when tapped.
    @Test
    public void aDownloadRefusedAsBusyKeepsTheSectionOnDisk() throws Exception {
        // A completed download first puts an archive on disk for the busy case to protect.
        download(screen -> screen.animationsIcon);
        File archive = archives(storage()).get(0);
        NoSystemDownloads.busy = true;
        try {
            // Tapping the downloaded section must raise the busy alert, and the archive from above
            // must survive it.
            openRealNumbers().animationsIcon.performClick();
            assertTrue(alert(app.getString(R.string.DownloadManagerBusy_H)) != null);
            assertTrue(archive.exists());
        } finally {
            // busy is static; leaving it on would make later queries report a pending download.
            NoSystemDownloads.busy = false;
        }
    }

    // Meena's package (standard 8) holds Math, not Science: its "(Free)" chapter 1 comes and
    // opens, its chapter 3 is not purchased (the server answers 3).
    @Test
    public void aSubjectOutsideThePackageGivesItsFreeItemsAndIsElseNotPurchased() throws Exception {
        // A second login replaces the session fields with student 1003 and standard id 201, on top
        // of the earlier subscription row.
        login(1003, 201, "8", "Maths,Olympiad");
        ChaptersActivity activity = open(ChaptersActivity.class,
                new Intent(app, ChaptersActivity.class).putExtra("Details", "32#Science#0#3"));
        Spinner chapters = activity.findViewById(R.id.spinner1);
        // The chapter spinner's first row is drawn through its adapter so its label can be read.
        View first = chapters.getAdapter().getView(0, null, chapters);
        assertTrue(((TextView) first.findViewById(R.id.textView)).getText().toString().endsWith(" (Free)"));

        // Tapping the icon on the free chapter downloads it; the screen finishes and restarts as
        // it does for a bought chapter.
        activity.animationsIcon.performClick();
        waitFor(activity::isFinishing);
        ChaptersActivity again = open(ChaptersActivity.class, shadowOf(activity).getNextStartedActivity());
        // Row 0, column 1 of the animations table opens the downloaded video, which must start
        // PlayVideos.
        tap(again.findViewById(R.id.tlayout_animations), 0, 1);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(PlayVideos.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        ((Spinner) again.findViewById(R.id.spinner1)).setSelection(2);
        // After spinner position 2 is selected, this idle lets the screen reload its tables for
        // that chapter before the icon is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        again.animationsIcon.performClick();
        waitFor(() -> alert(app.getString(R.string.NotPurchased_H)) != null);

        // The second SDownloadPath request, made for the locked chapter, carries the new student
        // id.
        assertEquals("1003", LocalServer.received("SDownloadPath").get(1).get("studentid"));
        // Only the free chapter's archive is on disk after the refusal.
        assertEquals(1, archives(storage()).size());
    }

    @Test
    public void aDownloadPausesWhenTheConnectionDropsAndResumesByRange() throws Exception {
        ArchiveRequests requests = new ArchiveRequests();
        // Installing a default ResponseCache makes every URL connection consult it first, which is
        // how Range headers are seen.
        ResponseCache.setDefault(requests);
        try {
            ChaptersActivity activity = openRealNumbers();
            activity.animationsIcon.performClick();
            // The download is now stalled inside its second request before any byte has arrived.
            waitFor(() -> requests.held);

            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // A null active network plus a connectivity broadcast takes the device offline; the
            // idle lets the app's receiver run on the main looper.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog's banner must show the offline text, quotes included.
            TextView banner = ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_connection);
            assertEquals("\"No Internet Connection\"", banner.getText().toString());
            // The stalled request is let go only after the drop has been seen.
            requests.released = true;

            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Broadcasting on every poll keeps giving the app a connectivity change until a fourth
            // request arrives.
            waitFor(() -> {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return requests.ranges.size() >= 4;
            });
            waitFor(activity::isFinishing);

            // Prepare and download, dropped before a byte came; prepare and the resume from the bytes on disk.
            File archive = archives(storage()).get(0);
            // Absent headers print as null, and the resume asks from offset 0 because nothing
            // reached disk before the drop.
            assertEquals("[null, null, null, [bytes=0-]]", requests.ranges.toString());
            // zip4j's header check confirms the resumed file is a whole zip archive.
            assertTrue(new ZipFile(archive).isValidZipFile());
        } finally {
            // Restores the default so later tests' connections skip the hook.
            ResponseCache.setDefault(null);
        }
    }

    // Paused from its dialog, a download is not taken up again behind it when the connection changes.
    @Test
    public void aDownloadPausedFromItsDialogStaysPaused() throws Exception {
        ArchiveRequests requests = new ArchiveRequests();
        ResponseCache.setDefault(requests);
        try {
            ChaptersActivity activity = openRealNumbers();
            activity.animationsIcon.performClick();
            waitFor(() -> requests.held);
            // The pause button in the latest dialog is clicked while the request is still stalled,
            // before it is released.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_pause).performClick();
            requests.released = true;
            // About a second of repeated connectivity broadcasts gives the app every chance to
            // resume, which it must not do.
            for (int i = 0; i < 100; i++) {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }

            // Still two requests means no further prepare or resume request went out after the
            // pause.
            assertEquals(2, requests.ranges.size());
            assertFalse(activity.isFinishing());
        } finally {
            ResponseCache.setDefault(null);
        }
    }

    // A check entry locked like the app's own whose text is no cipher text of signingSeed.
    @Test
    public void anArchiveWhoseCheckEntryIsWrongIsDeletedWithSomethingWrong() throws Exception {
        ChaptersActivity activity = download(screen -> screen.animationsIcon);
        File archive = archives(storage()).get(0);
        ZipFile zip = new ZipFile(archive);
        // The check entry's name comes from a string resource; the genuine entry is removed and a
        // replacement with the same name is streamed in.
        zip.removeFile(app.getString(R.string.CheckFileName));
        ZipParameters check = new ZipParameters();
        check.setFileNameInZip(app.getString(R.string.CheckFileName));
        check.setSourceExternalStream(true);
        // Encrypted with AES-256 and AppHelper.STATIC_KEY, so the entry can be opened and only its
        // text is wrong.
        check.setEncryptFiles(true);
        check.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        check.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        check.setPassword(AppHelper.STATIC_KEY);
        zip.addStream(new ByteArrayInputStream("tampered".getBytes()), check);

        // Opening the first animation must detect the bad entry, delete the archive and start no
        // other screen.
        tap(activity.findViewById(R.id.tlayout_animations), 0, 1);
        waitFor(() -> alert(app.getString(R.string.SomethingWrong_H)) != null);

        assertFalse(archive.exists());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void aVideoPlaysInPlayVideosIsLoggedAndDeletedOnBack() throws Exception {
        ChaptersActivity activity = download(screen -> screen.animationsIcon);

        tap(activity.findViewById(R.id.tlayout_animations), 0, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The player is given the path of an .mp4 that exists on disk before playback starts.
        File video = new File(play.getStringExtra("FilePath"));
        assertTrue(video.getName().endsWith(".mp4") && video.exists());
        PlayVideos player = open(PlayVideos.class, play);

        // Only ACTION_DOWN is sent; the player must finish on it alone.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(player.isFinishing());
        // Going back deletes the video file the player was given.
        assertFalse(video.exists());
        LanteVioDatabase db = new LanteVioDatabase(app);
        // The playback is logged: the returned log text contains the student id 1001 among its
        // comma-separated fields.
        assertTrue(db.videoPlayLogs(1, 0, 0, 0, 0, 0, "", "", 0, 0, "", "").contains(",1111,1001,1,"));
        assertEquals("1001,1,0,1", db.recordStudentActivity(3, 1001, 1));
        db.close();
    }

    @Test
    public void aPdfGoesToAViewerThroughAChooser() throws Exception {
        // emptyImage serves as the download icon for the worksheet PDF opened below.
        ChaptersActivity activity = download(screen -> screen.emptyImage);

        // Row 1, column 0 of the worksheets table opens a PDF.
        tap(activity.findViewById(R.id.tlayout_worksheets), 1, 0);
        assertAPdfGoesThroughAChooser(activity);
    }

    static void assertAPdfGoesThroughAChooser(ChaptersActivity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The view intent is wrapped in ACTION_CHOOSER, with the inner intent held in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The file must start with the %PDF header, so a real PDF was written where the intent
        // points.
        assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())).startsWith("%PDF"));
    }

    // Polynomials' Sum 2 has construction steps: its row opens them from the sum's archive.
    @Test
    public void aSumsConstructionStepsOpenFromTheSumsDownloadedArchive() throws Exception {
        ChaptersActivity activity = download(screen -> {
            ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
            // Spinner position 1 selects Polynomials, and the idle lets its sums table load before
            // the icon is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Row 2, column 1 of the sums table is the download icon; the construction steps row
            // tapped afterwards is row 3.
            return ((TableRow) ((TableLayout) screen.findViewById(R.id.tlayout_math_sums)).getChildAt(2)).getChildAt(1);
        });

        tap(activity.findViewById(R.id.tlayout_math_sums), 3, 0);
        assertAPdfGoesThroughAChooser(activity);
    }

    @Test
    public void aDownloadedSectionIsDeletedAfterItsTwoConfirmations() throws Exception {
        ChaptersActivity activity = download(screen -> screen.animationsIcon);
        File archive = archives(storage()).get(0);

        activity.animationsIcon.performClick();
        // First confirmation of the delete prompt; one tap alone must delete nothing.
        alert(app.getString(R.string.DeleteContent_H)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(archive.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second confirmation is whatever dialog the first opened; the idle runs the deletion.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(archive.exists());
        // After deletion the screen finishes.
        assertTrue(activity.isFinishing());
    }

    // A finished chapter test whose archive lost its check entry: starting it again and viewing its
    // result each say what went wrong, and the loading dialog goes.
    @Test
    public void aTestWhoseArchiveIsBrokenSaysSoAndLetsGoOfTheScreen() throws Exception {
        LanteVioDatabase db = new LanteVioDatabase(app);
        // startChapterTest returns the attempt id as text, which runTestStatusOperation takes as
        // an int.
        db.runTestStatusOperation(Integer.parseInt(db.startChapterTest(131, 1001, 0)), 0, 2, 0);
        db.close();
        Intent tests = new Intent(app, ChaptersActivity.class).putExtra("Details", "13#Math#1#1");
        ChaptersActivity activity = open(ChaptersActivity.class, tests);
        // The chapter test's download icon has the chapter id 131 as its view id.
        activity.findViewById(131).performClick();
        waitFor(activity::isFinishing);
        ChaptersActivity again = open(ChaptersActivity.class, shadowOf(activity).getNextStartedActivity());
        // The first archive found, the test just downloaded, loses its check entry.
        new ZipFile(archives(storage()).get(0)).removeFile(app.getString(R.string.CheckFileName));

        for (int row = 2; row > 0; row--) {   // Start Test again..., then View Result...
            tap(again.findViewById(R.id.tlayout_tests), row, 2);
            // 1.1 s of looper time lets each action's delayed step run, so its alert is up before
            // it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Dialog latest = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.SomethingWrong_H), String.valueOf(shadowOf((AlertDialog) latest).getTitle()));
            // Dismissing before the next row keeps getLatestDialog pointing at the next action's
            // alert.
            latest.dismiss();
        }
        // Every dialog shown in the test is checked, so a loading dialog left open by either row
        // fails it.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    // Of the two copies left on different storages, the one of the row checked is deleted.
    @Test
    public void deleteNowOrLaterDeletesTheStorageOfTheRowChecked() {
        // The card copy lives under the external storage root and the phone copy under the
        // internal files directory, each in a Lantevio folder.
        File card = new File(Environment.getExternalStorageDirectory(), "Lantevio");
        File phone = new File(app.getFilesDir(), "Lantevio");
        // mkdirs returns false for a folder that already exists, so both must be created fresh
        // here.
        assertTrue(card.mkdirs() && phone.mkdirs());
        DeleteNowOrLater screen = open(DeleteNowOrLater.class, new Intent(app, DeleteNowOrLater.class)
                .putExtra("Contents", "a.app,30,2,a.app,20,1,a.app,10,2").putExtra("SelectedContent", "Phone Storage: 30 bytes"));
        ListView rows = screen.findViewById(R.id.list);
        rows.setItemChecked(0, true);
        // Row order is not assumed: the storage behind row 0 is read from its label.
        File chosen = rows.getItemAtPosition(0).toString().startsWith("SD Card: ") ? card : phone;
        screen.findViewById(R.id.deletebutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation performs the deletion, which the idle then runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(chosen.exists());
        // The other storage's copy is left in place.
        assertTrue((chosen == card ? phone : card).exists());
    }

    // The download asks where to go first; the SD card picked in MultipleContent takes it.
    @Test
    @Config(shadows = WithSdCard.class)
    public void withTwoStoragesTheOneChosenInMultipleContentTakesTheDownload() throws Exception {
        ChaptersActivity activity = openRealNumbers();
        // With two volumes the tap starts MultipleContent instead of downloading.
        activity.animationsIcon.performClick();
        MultipleContent choice = open(MultipleContent.class, shadowOf(activity).getNextStartedActivity());
        ListView places = choice.findViewById(R.id.list);
        // Only rows labelled SD Card: are checked, and every other row is unchecked.
        for (int i = 0; i < places.getCount(); i++)
            places.setItemChecked(i, places.getItemAtPosition(i).toString().startsWith("SD Card: "));
        choice.findViewById(R.id.selectbtn).performClick();
        // Selecting stores the choice in the static storageLocation, 1 for the second volume.
        assertEquals(1, AppHelper.storageLocation);

        Intent back = shadowOf(choice).getNextStartedActivity();
        // MultipleContent returns to ChaptersActivity with DownloadClick 1, so the reopened screen
        // downloads without another tap.
        assertEquals(1, back.getIntExtra("DownloadClick", 0));
        ChaptersActivity chapters = open(ChaptersActivity.class, back);
        waitFor(chapters::isFinishing);

        // Index 1 is the sdcard sibling directory the WithSdCard shadow returns.
        File card = app.getExternalFilesDirs(null)[1];
        assertEquals("qzLdcaJLLwfn.app", archives(card).get(0).getName());
        // storage() is the phone directory and the card directory is its sibling, so no path under
        // storage() starts with the card path. allMatch is true on an empty stream, so this holds
        // only when the phone volume has no archive.
        assertTrue(archives(storage()).stream().allMatch(f -> f.getPath().startsWith(card.getPath())));
    }
}
