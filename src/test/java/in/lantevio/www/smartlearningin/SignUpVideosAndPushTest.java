/*
 * Tests drive the app from its launcher against LocalServer, with freshStart resetting both before
 * each test. The helpers advance the main looper by a screen's delay and then wait through await,
 * read the activities the app starts, and type into form fields. Tests then check the requests
 * LocalServer recorded and what the screens, dialogs, local database and notifications show. One
 * test replaces the AsyncTask executor with a list, so the server's replies can be held back and
 * released on demand.
 */
package in.lantevio.www.smartlearningin;

import static in.lantevio.www.smartlearningin.StartAndLoginTest.await;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.connectUsb;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.freshStart;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.message;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.started;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.text;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.usbAlerts;
import static in.lantevio.www.smartlearningin.StartAndLoginTest.usbReceivers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Sign-up and sign-in, the free videos with their player and update prompt, and push messages,
 * through the app's own screens from its start against the local server (stubs/localserver).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpVideosAndPushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        freshStart();
    }

    /** Lets the screens' delays of so many seconds pass, then waits for their background tasks. */
    static <T> T after(int seconds, Supplier<T> found) throws Exception {
        // idleFor runs every main-looper task due within that span, so delayed posts fire before
        // the supplier is handed to await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return await(found);
    }

    static Intent next() {
        // Robolectric hands each started intent out once, so a second call returns the next one or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static DemoActivity demo(Intent intent) {
        // setup takes the activity through creation, start and resume, and idling then runs
        // whatever it posted to the main looper.
        DemoActivity screen = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** DemoActivity as a new user reaches it: the launcher's GoBacktoLogin link. */
    static DemoActivity demo() throws Exception {
        // The one-second step gives the launcher's delayed start time to run before the started
        // intent is read.
        StartAndLoginTest.launcher().findViewById(R.id.GoBacktoLogin).performClick();
        return demo(after(1, SignUpVideosAndPushTest::next));
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The free videos' list once its first page is in. */
    static ListView videos(DemoActivity screen) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        // The supplier returns null until the first page has set an adapter, which tells after to
        // keep waiting.
        return after(2, () -> list.getAdapter() != null ? list : null);
    }

    @Test
    public void signUpReturnsToTheLoginTabTheMobileNeedsTenDigitsNotFrom0Or1AndLoginOpensHome() throws Exception {
        View form = demo().findViewById(R.id.SignUpFragmentLayout);
        type(form, R.id.input_name, "Neha Das");
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(3);   // 10 Standard
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(1);
        form.findViewById(R.id.radio_student).performClick();
        AlertDialog shown = null;
        // Paired by index with refusals: five digits give validMobile2, ten digits starting with 1
        // give validMobile3, and a valid number with an already registered email gives
        // duplicateEmail.
        String[] mobiles = {"98765", "1987654321", "9876543210"};
        int[] refusals = {R.string.validMobile2, R.string.validMobile3, R.string.duplicateEmail};
        for (int i = 0; i < mobiles.length; i++) {
            type(form, R.id.input_email, i == 2 ? "asha@example.com" : "neha@example.com");
            type(form, R.id.input_mobile, mobiles[i]);
            form.findViewById(R.id.btn_activate).performClick();
            shown = message(shown);
            assertTrue(text(shown).contains(app.getString(refusals[i])));
            shown.dismiss();
        }
        // Only the email changes for the last attempt, so the valid mobile from the third try is
        // still in the field.
        type(form, R.id.input_email, "neha@example.com");
        form.findViewById(R.id.btn_activate).performClick();
        message(shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Reads the second SignUpAppPath request the server recorded.
        Map<String, String> sent = LocalServer.received("SignUpAppPath").get(1);
        // "10" follows spinner1 position 3, the state follows spinner2 position 1, and identity 1
        // follows the student radio button.
        assertEquals("10 Andhra Pradesh 1", sent.get("standard") + " " + sent.get("state") + " " + sent.get("identity"));
        int studentId = LocalServer.account("neha@example.com").studentId;
        // The local database stores the id the server gave the new account.
        assertEquals(String.valueOf(studentId), new LanteVioDatabase(app).studentSignup(0, 0, "", 2, 0));
        DemoActivity again = demo(started());
        // The relaunched screen shows the login tab, which has btn_login2 but no name field.
        assertTrue(again.findViewById(R.id.btn_login2) != null && again.findViewById(R.id.input_name) == null);

        // The login tab has the standard signed up for, and its Login opens home.
        assertEquals("10 Standard", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem().toString());
        again.findViewById(R.id.btn_login2).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signInFromTheSignUpLinkRefusesAWrongPassword() throws Exception {
        DemoActivity screen = demo();
        screen.findViewById(R.id.GoBacktoLogin).performClick();
        // The sign-in fragment takes the SignUpFragmentLayout slot, so its view is found there
        // once the one-second delay has passed.
        View form = after(1, () -> screen.getSupportFragmentManager().findFragmentById(R.id.SignUpFragmentLayout)).getView();
        type(form, R.id.input_email, "asha@example.com");
        type(form, R.id.input_password, "asha0000");
        form.findViewById(R.id.btn_login).performClick();
        AlertDialog wrong = message(null);
        assertTrue(text(wrong).contains(app.getString(R.string.InvalidEmailOrPassword)));

        wrong.dismiss();
        type(form, R.id.input_password, "asha1234");
        form.findViewById(R.id.btn_login).performClick();
        message(wrong).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started();
        assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in reopens DemoActivity with the account's standard and stores its id
        // 1001 locally.
        assertEquals("10", next.getStringExtra("ActivatedStandard"));
        assertEquals("1001", new LanteVioDatabase(app).studentSignup(0, 0, "", 2, 0));
    }

    /** The sign-in form that DemoActivity's sign-up tab links to. */
    static View signIn(DemoActivity screen) throws Exception {
        screen.findViewById(R.id.GoBacktoLogin).performClick();
        return after(1, () -> screen.getSupportFragmentManager().findFragmentById(R.id.SignUpFragmentLayout)).getView();
    }

    @Test
    public void aSignInThatTimedOutIsDroppedSoOnlyTheNextOneLogsIn() throws Exception {
        View form = signIn(demo());
        List<Runnable> server = new ArrayList<>();
        // Each background task is queued in the list instead of being run, so the first sign-in
        // gets no reply.
        ShadowPausedAsyncTask.overrideExecutor(server::add);
        type(form, R.id.input_email, "asha@example.com");
        type(form, R.id.input_password, "asha1234");
        form.findViewById(R.id.btn_login).performClick();
        // Fifteen seconds with no reply make the form give up and show ServerBusyOrNoInternet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AlertDialog busy = message(null);
        assertEquals(app.getString(R.string.ServerBusyOrNoInternet), text(busy));

        busy.dismiss();
        form.findViewById(R.id.btn_login).performClick();
        // Both queued tasks run here, the timed-out one and the retry; iterating a copy keeps the
        // loop safe if running them adds to the list.
        for (Runnable reply : new ArrayList<>(server))
            reply.run();
        message(busy);
        int successes = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && text((AlertDialog) dialog).equals(app.getString(R.string.loginSuccessfull)))
                successes++;
        // Exactly one success dialog may be showing, so the late reply of the dropped sign-in must
        // not log in a second time.
        assertEquals(1, successes);
    }

    @Test
    public void theUsbCheckOfTheSignUpAndSignInFormsEndsWithTheirViews() throws Exception {
        StartAndLoginTest.launcher().findViewById(R.id.GoBacktoLogin).performClick();
        Intent intent = after(1, SignUpVideosAndPushTest::next);
        // Receivers are counted before the screen exists, so the final check shows that destroying
        // it removes every USB receiver it and its forms registered.
        int before = usbReceivers();
        ActivityController<DemoActivity> screen = Robolectric.buildActivity(DemoActivity.class, intent).setup();
        signIn(screen.get());
        // Popping back means both forms have been created before the USB broadcast arrives.
        screen.get().getSupportFragmentManager().popBackStackImmediate();   // back to the sign-up form
        connectUsb();
        assertEquals(2, usbAlerts(screen.get()));   // DemoActivity's and the sign-up form's

        screen.pause().stop().destroy();
        assertEquals(before, usbReceivers());
    }

    @Test
    public void theFirstVideoPageIsListedWithThumbnailsAndTheNextComesOnScroll() throws Exception {
        ListView list = videos(demo());
        // Footer rows are excluded, so only the first page's five videos are counted.
        assertEquals(5, list.getCount() - list.getFooterViewsCount());
        TextView first = list.getChildAt(0).findViewById(R.id.video_launched_date);
        assertEquals("20 Jun 2018: Real Numbers in Ten Minutes", first.getText().toString());
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.video_thumbnail);
        // A drawable not created from a resource id (-1) means the downloaded thumbnail has
        // replaced any resource image.
        await(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == -1 ? true : null);

        // Selecting position 5 scrolls to the end of the first page, and within three seconds the
        // next page brings the count to 7.
        list.setSelection(5);
        after(3, () -> list.getCount() - list.getFooterViewsCount() == 7 ? true : null);
        Map<String, String> click = LocalServer.received("AppClickPath").get(0);
        assertEquals("5 1", click.get("type") + " " + click.get("typeid"));
        // The second YoutubeDownloadPath request, the one made on scroll, carries currentpageno 1.
        assertEquals("1", LocalServer.received("YoutubeDownloadPath").get(1).get("currentpageno"));
    }

    @Test
    public void aTappedVideoPlaysInThePlayerWhichLogsTheViewAndClosesAtItsEnd() throws Exception {
        ListView list = videos(demo());
        // The tap is on the second row, position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent player = after(1, SignUpVideosAndPushTest::next);
        YouTubePlayerFragmentActivity screen = Robolectric.buildActivity(YouTubePlayerFragmentActivity.class, player).setup().get();
        assertEquals("Vp7mR2wLq0s", await(() -> LocalServer.received("YoutubeViewVideos").isEmpty() ? null
                : LocalServer.received("YoutubeViewVideos").get(0).get("videoid")));
        // The player must finish itself within three seconds.
        after(3, () -> screen.isFinishing() ? true : null);
    }

    @Test
    public void aNewerCompulsoryVersionShowsTheUpdateDialogWithoutSkip() throws Exception {
        // A version one above the app's own, flagged compulsory.
        LocalServer.setLatestVersion(AppHelper.versionCode + 1, true);
        demo();
        // The update dialog is told apart from other dialogs by its bt_upgrade button.
        Dialog update = after(2, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.bt_upgrade) != null ? latest : null;
        });
        assertEquals(View.GONE, update.findViewById(R.id.bt_skip).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.bt_upgrade).getVisibility());
    }

    @Test
    public void backOnAnUpdateDialogThatIsNotCompulsoryClosesTheDialogOnly() throws Exception {
        LocalServer.setLatestVersion(AppHelper.versionCode + 1, false);
        DemoActivity screen = demo();
        Dialog update = after(2, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.bt_upgrade) != null ? latest : null;
        });
        assertEquals(View.VISIBLE, update.findViewById(R.id.bt_skip).getVisibility());
        // Back on a dialog that is not compulsory dismisses it while the screen stays open.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(update.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMessageRowLinksItsAnchorsAndItsWebAddressesNewOrRecycled() {
        HistoryListAdapter adapter = new HistoryListAdapter(app, R.layout.list_item, Arrays.asList(
                new HistoryItem("1", "2020-03-15", "See <a href=\"http://127.0.0.1:8765/demos\">the demos</a> or www.example.com")));
        ListView parent = new ListView(app);
        View row = adapter.getView(0, null, parent);
        // Both a fresh row and the same row passed back as convertView are checked, so the links
        // must be set on every bind.
        for (View shown : new View[]{row, adapter.getView(0, row, parent)}) {
            Spanned message = (Spanned) ((TextView) shown.findViewById(R.id.message)).getText();
            List<String> links = new ArrayList<>();
            for (URLSpan link : message.getSpans(0, message.length(), URLSpan.class))
                links.add(link.getURL());
            assertEquals(Arrays.asList("http://127.0.0.1:8765/demos", "http://www.example.com"), links);
        }
    }

    @Test
    public void aDataMessageNotifiesAndItsTapPlaysTheVideoAndLogsTheClick() throws Exception {
        // The Intent carries the app's own data keys as extras, the way the messaging service
        // receives a data message.
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("FCMTitle", "New video")
                .putExtra("FCMMessage", "Chemical reactions").putExtra("FCMData", "a8ZtH4nYc1E")
                .putExtra("FCMIMage", "http://127.0.0.1:8765/thumbnails/a8ZtH4nYc1E.jpg");
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = await(() -> shadowOf(notifications).getAllNotifications().isEmpty() ? null
                : shadowOf(notifications).getAllNotifications().get(0));
        assertEquals("New video", shadowOf(shown).getContentTitle().toString());
        // The downloaded picture is attached to the notification's extras.
        assertTrue(shown.extras.get(Notification.EXTRA_PICTURE) != null);

        // The notification's PendingIntent keeps the intent that a tap would send.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DemoActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("a8ZtH4nYc1E", tapped.getStringExtra("PlayYoutubeVideo"));
        // Opening DemoActivity with PlayYoutubeVideo starts the player and logs a click of type 7
        // with the video id.
        demo(tapped);
        assertEquals(YouTubePlayerFragmentActivity.class.getName(), started().getComponent().getClassName());
        Map<String, String> click = await(() -> LocalServer.received("AppClickPath").isEmpty() ? null : LocalServer.received("AppClickPath").get(0));
        assertEquals("7 a8ZtH4nYc1E", click.get("type") + " " + click.get("typeid"));

        // A message whose picture cannot be had is notified without it.
        Robolectric.buildService(FcmMessagingService.class, new Intent(message).putExtra("FCMTitle", "Quiz tonight")
                .putExtra("FCMIMage", "http://127.0.0.1:8765/pictures/none.jpg")).create().startCommand(0, 2);
        // This waits until a notification with the new title has been posted, even though its
        // picture address cannot be fetched.
        await(() -> {
            for (Notification posted : shadowOf(notifications).getAllNotifications())
                if ("Quiz tonight".equals(String.valueOf(shadowOf(posted).getContentTitle())))
                    return posted;
            return null;
        });
    }
}
