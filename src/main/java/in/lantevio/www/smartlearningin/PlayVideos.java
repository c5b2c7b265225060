/*
 * Plays one video file full-screen in landscape, then logs the viewing progress and deletes the
 * file when the user leaves. The path, type and ID come from the launching intent. Both the
 * completion listener and the USB alert's OK button call pressBack, which injects a back key so
 * that onKeyDown runs the same exit steps as a real back press: saveProgress writes to
 * LanteVioDatabase using the shared AppHelper indices, the file is deleted, and the activity
 * finishes. The exitAll flag, set only from the USB alert, makes that exit call finishAffinity
 * instead of finish.
 */
package in.lantevio.www.smartlearningin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.util.Date;

public class PlayVideos extends Activity {

    // dbase object to log the details from here
    LanteVioDatabase logger = new LanteVioDatabase(this);

    /**
     * This path is both played and deleted in onKeyDown.
     */
    String filePath = "";
    int contentType = 0;
    /**
     * The VideoView stays null until onCreate finds it, so an earlier saveProgress throws into its
     * own catch and shows the error dialog.
     */
    VideoView videoView = null;

    // content id
    int contentId = 0;

    // exit the app when usb is connected
    int exitAll = 0;

    // press the phone's back button
    public void pressBack() {
        // Only a key-down event is dispatched, which is enough to reach onKeyDown and its exit
        // steps.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // broadcast receiver to activate (or) deactivate usb based events
    private BroadcastReceiver usbReceiver;

    // record progress of the current video being played
    public void saveProgress() {

        // Duration and position are in milliseconds, and integer division truncates them to whole
        // seconds; for example, 95,900 ms becomes 95.
        try {
            // get the duration and current position
            int duration = videoView.getDuration() / 1000;
            int currentPosition = videoView.getCurrentPosition() / 1000;

            // store the last accessed time
            logger.recordStudentActivity(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
            // The chapter, section and unit indices, app version and account name are read from
            // AppHelper's static fields at the moment of saving.
            logger.videoPlayLogs(3, contentId, AppHelper.chapterIndex, contentType, duration, currentPosition,
                    AppHelper.dateTimeFormat.format(new Date()), "",
                    AppHelper.sectionIndex, AppHelper.unitIndex, AppHelper.appVersion, AppHelper.accountName);

        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_videos);

        try {

            AppHelper.blockScreenshots(this);

            if (AppHelper.usbGuard == 1) {

                // initialize usb broadcast receiver and alert the user
                usbReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // connected?
                        Bundle extras = intent.getExtras();
                        // A missing "connected" extra reads as false, so no alert is shown.
                        boolean state = extras.getBoolean("connected");

                        // alert the user
                        if (state) {

                            AlertDialog.Builder alertBox = new AlertDialog.Builder(PlayVideos.this);
                            alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertBox.setPositiveButton(getString(R.string.alert_button_text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The flag must be set before pressBack, because
                                            // onKeyDown reads it to choose finishAffinity over
                                            // finish.
                                            exitAll = 1;
                                            pressBack();
                                        }
                                    });

                            alertBox.setCancelable(false);
                            alertBox.create().show();
                        }
                    }
                };

                // register to receive events via the broadcast receiver
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                // Registered only under usbGuard 1; onDestroy's catch absorbs the failed
                // unregister otherwise.
                registerReceiver(usbReceiver, filter);
            }


            // landscape mode in mobile
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            Intent videosIntent = getIntent();
            filePath = videosIntent.getStringExtra("FilePath");
            // Missing Type and ID extras default to 0, and those zeros are what saveProgress logs.
            contentType = videosIntent.getIntExtra("Type", 0);
            contentId = videosIntent.getIntExtra("ID", 0);

            videoView = (VideoView) findViewById(R.id.VideoView);
            MediaController mediacontroller = new MediaController(this);

            DisplayMetrics metrics = new DisplayMetrics();
            // The display size read here becomes the minimum size of the VideoView below.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            videoView.setMinimumWidth(width);
            videoView.setMinimumHeight(height);
            videoView.setMediaController(mediacontroller);
            videoView.setVideoPath(filePath);
            // These calls place the video surface above the activity window.
            videoView.setZOrderOnTop(true);
            videoView.setZOrderMediaOverlay(true);
            // Anchoring positions the playback controls over the video view.
            mediacontroller.setAnchorView(videoView);

            // set controller to video view
            mediacontroller.setMediaPlayer(videoView);

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Reaching the end of the video triggers the same save, delete and finish
                    // steps as pressing back.
                    pressBack();
                }
            });

            videoView.start();
        } catch (Exception e) {

            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            // Closing the database and unregistering the receiver sit in separate try blocks, so a
            // failure in the first does not skip the second.
            logger.close();
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {

                // save progress when the back button is pressed
                saveProgress();

                // delete the temp file
                File videoFile = new File(filePath);
                // If filePath is null, the File constructor above throws and the catch below skips
                // finishing the activity.
                if (videoFile.exists()) {
                    videoFile.delete();
                }

                // exitAll is 1 only after the USB alert's OK button has been pressed; otherwise
                // only this screen closes.
                if (exitAll == 1)
                    finishAffinity();
                else
                    finish();
            } catch (Exception e) {
            }
        }
        // The superclass still receives the key, including the synthetic one from pressBack.
        return super.onKeyDown(keyCode, event);
    }
}
