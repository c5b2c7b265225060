/*
 * Drives the app's activation, demo, launcher and home screens under Robolectric against the local
 * server, then checks the dialogs shown, the activities started and what the local database
 * stored. Each test begins with freshStart, which clears what the server received and the saved
 * session. Helpers such as activate, launcher and message click through the screens as a user
 * would, then poll with await, idling the main looper between tries because the screens answer
 * from background tasks. Offline cases remove the active network captured when the class is built,
 * and the USB test compares registered receivers before and after the screens' lifecycles.
 */
package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Activation and login through the app's own screens against the local server (stubs/localserver):
 * its accounts asha (standard 10, until 2030), ravi (standard 10, expired in 2019) and meena
 * (standard 8: Math and Math Olympiad, not Science).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A database on the same application context the screens write to, so assertions read their
     * rows; JUnit builds a new instance per test, so each test opens and closes its own.
     */
    private final LanteVioDatabase db = new LanteVioDatabase(app);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Kept so that online(true) can put back the network that online(false) removed.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    @Before
    public void server() throws Exception {
        // Runs before every test so no received request or stored session from an earlier test
        // changes the outcome.
        freshStart();
    }

    /** The local server running with nothing received, and no session left by an earlier test. */
    static void freshStart() throws Exception {
        LocalServer.start();
        LocalServer.reset();
        AppHelper.clearSession();
        // selectedFile is a static field, so it keeps whatever an earlier test left in it unless
        // it is set back here.
        AppHelper.selectedFile = "";
    }

    @After
    public void close() {
        db.close();
    }

    /** Runs the main thread's work and waits for the screens' background tasks until found gives a value. */
    static <T> T await(Supplier<T> found) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, so about ten seconds of real time plus the
        // idling before the wait fails with "nothing came".
        for (int i = 0; i < 1000; i++) {
            // Idling delivers results that background tasks posted to the main thread; without it,
            // found would never see them.
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null)
                return value;
            // Sleeping in real time gives background threads time to finish before the next round.
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }

    /** The next message dialog (not a progress dialog) shown after previous. */
    static AlertDialog message(final AlertDialog previous) throws Exception {
        return await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a kind of AlertDialog, so it is excluded to skip "please wait"
            // spinners; excluding previous lets a caller wait for a second dialog after handling
            // the first, and isShowing skips dismissed ones.
            return dialog != null && dialog != previous && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
        });
    }

    static String text(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static Intent started() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call returns a later
        // start; it stays null until a start happens, which keeps await polling.
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static ActivateSmartTool activationScreen(String standard) {
        // The extra is the standard followed by " Standard", so "10" becomes "10 Standard"; setup
        // runs the lifecycle up to resume, and idling then flushes work posted during start-up.
        ActivateSmartTool screen = Robolectric.buildActivity(ActivateSmartTool.class,
                new Intent().putExtra("selectedStandard", standard + " Standard")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void submit(ActivateSmartTool screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        // The click only starts the request; the answer appears later as a dialog, which callers
        // fetch with message.
        screen.findViewById(R.id.btn_activate).performClick();
    }

    /** Activates the account for its standard as a user does; the intent of the screen it goes on to. */
    static Intent activate(String email, String password, String standard) throws Exception {
        submit(activationScreen(standard), email, password);
        // The first dialog after submitting is the server's answer, and its positive button leads
        // on to the next screen.
        message(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return started();
    }

    /** The launcher, with the stored subscription restored and its standard selected. */
    static StartActivity launcher() {
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Receivers are matched on the action alone, so this bare intent finds them; connectUsb adds
     * the extra per broadcast.
     */
    static final Intent USB = new Intent("android.hardware.usb.action.USB_STATE");

    /** How many receivers of the USB check are registered. */
    static int usbReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(USB).size();
    }

    /** Connects USB as the system announces it: a sticky USB_STATE with "connected" true. */
    static void connectUsb() {
        // Receivers registered after a sticky broadcast still get it; idling then runs their
        // callbacks on the main thread.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(USB).putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many "disconnect USB" alerts the screen shows. */
    static int usbAlerts(Activity screen) {
        // The alert's text is the resource rendered from HTML to plain text, so it is compared as
        // plain text.
        String alert = Html.fromHtml(screen.getString(R.string.DisconnectUSB)).toString();
        int count = 0;
        // Only showing alerts whose context wraps this screen are counted, so alerts from other
        // screens built in the same test are not credited to it.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen
                    && alert.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                count++;
        return count;
    }

    private void online(boolean on) {
        // With no active network the app takes its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void activationLandsOnDemoActivityAndABadPasswordIsRefused() throws Exception {
        ActivateSmartTool screen = activationScreen("10");
        submit(screen, "asha@example.com", "asha0000");
        AlertDialog refused = message(null);
        assertTrue(text(refused).contains(app.getString(R.string.InvalidEmailOrPassword)));
        // After the refusal nothing is stored for any standard.
        assertEquals("", db.studentSubscription(""));

        // Dismissed first, because message(refused) waits for a dialog other than this one.
        refused.dismiss();
        submit(screen, "asha@example.com", "asha1234");
        message(refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started();
        assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("ActivatedStandard"));
        // The row kept for standard 10 begins with the values the server returned for this
        // account.
        assertTrue(db.studentSubscription("10").startsWith("1001,1,2030-12-31 23:59:59,"));
    }

    /** Logs in on DemoActivity's login tab; the intent of the screen the login opens. */
    private Intent loginOnTheLoginTab(Intent demo) throws Exception {
        // A new DemoActivity is built from the same intent on each call, so one test can log in
        // twice.
        DemoActivity screen = Robolectric.buildActivity(DemoActivity.class, demo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_login2).performClick();
        return started();
    }

    @Test
    public void onlineLoginOpensHomeOrTheNewVersionScreenAndHandsOnTheLogins() throws Exception {
        Intent demo = activate("asha@example.com", "asha1234", "10");
        assertEquals(HomeActivity.class.getName(), loginOnTheLoginTab(demo).getComponent().getClassName());

        // The server now reports a version one above the app's, so the next login goes to the
        // update screen with the store link.
        LocalServer.setLatestVersion(AppHelper.versionCode + 1, false);
        Intent next = loginOnTheLoginTab(demo);
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("market://details?id=in.lantevio.www.smartlearningin", next.getStringExtra("pathPS"));

        // The second login sent the first one's record (8 fields) and deleted it once the server
        // had it; only its own record is left.
        List<Map<String, String>> sent = LocalServer.received("LoginDetailsPath");
        assertEquals("", sent.get(0).get("offlineLoginDetails"));
        assertTrue(sent.get(1).get("offlineLoginDetails").startsWith("1,1001,1,"));
        assertEquals(8, db.getLoginDetails(0).split(",").length);
    }

    @Test
    public void aServerSlowerThanTheTimeoutLeavesTheLoginToTheOfflineRulesAlone() throws Exception {
        DemoActivity screen = Robolectric.buildActivity(DemoActivity.class, activate("asha@example.com", "asha1234", "10")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> server = new ArrayList<>();
        // Background tasks are collected here instead of run, so the server's reply cannot arrive
        // until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(server::add);
        screen.findViewById(R.id.btn_login2).performClick();
        // Seventeen seconds of looper time pass the screen's timeout, so the login falls back to
        // its offline rules and opens HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

        // The server's reply comes after the offline login: it still syncs (the offline count
        // starts again) but opens nothing more.
        for (Runnable reply : new ArrayList<>(server))
            reply.run();
        shadowOf(Looper.getMainLooper()).idle();
        // No further screen was started by the late reply.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, db.getOfflineLoginCount());
    }

    @Test
    public void offlineLoginKeepsToTheExpiryTheClockAndTheCount() throws Exception {
        activate("ravi@example.com", "ravi1234", "10");
        // The expired account is tried offline, so only the stored expiry can refuse it.
        online(false);
        launcher().findViewById(R.id.btn_login).performClick();
        AlertDialog expired = message(null);
        assertEquals(app.getString(R.string.PackageExpired), text(expired));
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(StartActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", db.studentSubscription(""));

        // Back online, because activation needs the server.
        online(true);
        activate("asha@example.com", "asha1234", "10");
        online(false);
        launcher().findViewById(R.id.btn_login).performClick();
        // Advances the looper one second so delayed steps of the offline login run before the
        // started screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, db.getOfflineLoginCount());

        // Stores a last access time one day (86,400,000 ms) ahead of the device clock, which makes
        // the clock look wound back; the returned value is kept and written back later.
        String serverDate = db.lastAccessDateTime(AppHelper.dateTimeFormat.format(System.currentTimeMillis() + 86400000L));
        launcher().findViewById(R.id.btn_login).performClick();
        AlertDialog clock = message(expired);
        assertEquals(app.getString(R.string.DateNotMatched), text(clock));

        db.lastAccessDateTime(serverDate);
        // Called batchSize − 1 times on top of the one offline login already counted, bringing the
        // count to the limit that OfflineLoginLimit reports.
        for (int i = 1; i < AppHelper.batchSize; i++)
            db.updateOfflineLoginCount(1);
        launcher().findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.OfflineLoginLimit), text(message(clock)));
    }

    @Test
    public void anExpiredPackageReportedByTheServerRestartsAtTheLauncherDeactivated() throws Exception {
        activate("ravi@example.com", "ravi1234", "10");
        // Online this time, so the expiry comes from the server's answer.
        launcher().findViewById(R.id.btn_login).performClick();
        AlertDialog expired = message(null);
        assertEquals(app.getString(R.string.PackageExpired), text(expired));

        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = started();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the launcher restarts on an empty task instead of on top of the old
        // screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", db.studentSubscription(""));
        // The app reported the expiry to the server with this account's student id.
        assertEquals("1002", LocalServer.received("PackageExpiredPath").get(0).get("studentid"));
    }

    private static View subject(HomeActivity home, String name) {
        // Subject buttons are matched by their visible text; the AssertionError names the subject
        // that was not found.
        ViewGroup list = home.findViewById(R.id.home_subjects);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((Button) list.getChildAt(i)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError(name);
    }

    @Test
    public void homeOpensTheChaptersOfASubjectAndTheAiotsPage() throws Exception {
        activate("meena@example.com", "meena1234", "8");
        launcher().findViewById(R.id.btn_login).performClick();
        // Robolectric does not launch activities itself, so HomeActivity is built from the intent
        // the login started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started()).setup().get();

        subject(home, "Science").performClick();
        Intent chapters = started();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        // The Details extra joins four values with '#', the second being the subject name.
        assertEquals("32#Science#0#3", chapters.getStringExtra("Details"));
        subject(home, "Math Olympiad Tests").performClick();
        // The "Math Olympiad Tests" button sends "Math Olympiad" as its subject.
        assertEquals("34#Math Olympiad#1#1", started().getStringExtra("Details"));
        subject(home, "AIOTS Tests").performClick();
        assertEquals(AIOTSHomePage.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theUsbCheckOfEachScreenOutlastsAPauseAndEndsWithTheScreen() throws Exception {
        Intent demo = activate("asha@example.com", "asha1234", "10");
        // Counted after activation so the final check compares against receivers that were already
        // registered.
        int before = usbReceivers();
        List<ActivityController<? extends Activity>> screens = Arrays.asList(Robolectric.buildActivity(StartActivity.class),
                Robolectric.buildActivity(ActivateSmartTool.class, new Intent().putExtra("selectedStandard", "10 Standard")),
                Robolectric.buildActivity(DemoActivity.class, demo), Robolectric.buildActivity(DialogActivity.class),
                Robolectric.buildActivity(MoreInfo.class), Robolectric.buildActivity(PlayVideos.class),
                Robolectric.buildActivity(AIOTSHomePage.class), Robolectric.buildActivity(AIOTSTest.class));
        for (ActivityController<? extends Activity> screen : screens)
            screen.setup().pause().resume();
        // One sticky broadcast reaches every resumed screen.
        connectUsb();
        for (ActivityController<? extends Activity> screen : screens)   // DemoActivity's login tab has its own
            assertEquals(screen.get().getClass().getSimpleName(), screen.get() instanceof DemoActivity ? 2 : 1, usbAlerts(screen.get()));

        // After full teardown the count must return to the baseline, so each screen unregisters
        // every receiver it registered.
        for (ActivityController<? extends Activity> screen : screens)
            screen.pause().stop().destroy();
        assertEquals(before, usbReceivers());
    }
}
