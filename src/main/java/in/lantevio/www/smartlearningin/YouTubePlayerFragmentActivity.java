/*
 * Plays one YouTube video full screen and, once the player is ready, posts a record of the view
 * with device details to a server in the background. launch stores the video id in a static field
 * before starting the activity, so the id is shared across instances and the last launch decides
 * which video plays. onCreate picks the student id, collects device fields and initializes the
 * player view; onInitializationSuccess then starts VideoDetailsTask, loads the video and attaches
 * PlayerEventListener, which closes the activity when the video ends. If the request does not
 * succeed, the task shows the general error dialog.
 */
package in.lantevio.www.smartlearningin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class YouTubePlayerFragmentActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static String VIDEO_ID = "";

    /**
     * collectDeviceInfo assigns only androidId, uuid, deviceModel, deviceManufacturer and
     * osRelease. The other fields stay null and appear as "null" in the joined details string.
     */
    private static String androidId, deviceId, hardwareId, sdkVersion, deviceBrand, uuid, deviceModel, deviceManufacturer, osRelease, deviceProduct;

    private PlayerEventListener playerListener;

    /**
     * A single static client shared by all instances and their tasks.
     */
    static JsonHttpClient jsonParser = new JsonHttpClient();

    private int studentId = 0;

    private VideoDetailsTask loadTask = null;

    LanteVioDatabase session = new LanteVioDatabase(this);


    /**
     * Launches this activity to play the given video.
     *
     * @param activity the {@link Activity} from which to launch.
     * @param videoId  the ID of the video to be played.
     */
    public static void launch(Activity activity, String videoId) {
        Intent intent = new Intent(activity, YouTubePlayerFragmentActivity.class);
        // Clear any activities above an existing instance
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id is stored before startActivity, so the new instance reads it in
        // onInitializationSuccess.
        VIDEO_ID = videoId;
        activity.startActivity(intent);
    }

    public YouTubePlayerFragmentActivity() {

        playerListener = new PlayerEventListener();
    }

    private void collectDeviceInfo(){

        try{

            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            androidId =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // A fresh random value on each call, so every view report carries a different uuid.
            uuid = UUID.randomUUID().toString();

            deviceModel = android.os.Build.MODEL;

            deviceManufacturer = android.os.Build.MANUFACTURER;

            osRelease = android.os.Build.VERSION.RELEASE;
        }
        catch (Exception ex){

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        Toast.makeText(YouTubePlayerFragmentActivity.this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
                                         final YouTubePlayer player, boolean wasRestored) {

        if (player == null) return;

        try {
            // Send mobile details
            loadTask = new VideoDetailsTask();
            // The report runs in the background at the same time as the video loads, and its
            // result does not affect playback.
            loadTask.execute((Void) null);

            player.loadVideo(VIDEO_ID);

            player.setFullscreen(true);

            player.setPlayerStateChangeListener(playerListener);
        }
        catch(Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_player_fragment);

        try{
            // A nonzero AppHelper.chapterIndex is used directly as the student id. Otherwise the
            // stored last id is used if it is positive.
            if(AppHelper.chapterIndex == 0){
                String selectedStudentId = session.getLastStudentIds("", 1);
                if(selectedStudentId != ""){
                    // A value that is not numeric throws here, and the catch leaves studentId at
                    // 0.
                    if(Integer.parseInt(selectedStudentId) > 0) {
                        studentId = Integer.parseInt(selectedStudentId);
                    }
                }
            }
            else{
                studentId = AppHelper.chapterIndex;
            }
        }
        catch (Exception ex){

        }

        try {
            collectDeviceInfo();

            YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
            // The result comes back through onInitializationSuccess, or onInitializationFailure,
            // which shows a toast.
            youTubeView.initialize(AppHelper.apiKey, this);
        }
        catch (Exception ex){

        }
    }

    /**
     * Asynchronous call that posts the viewed video and the device details
     * to the server.
     */
    public class VideoDetailsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * 99 until a response arrives, -99 when the client returns null, otherwise the server's
         * "success" value.
         */
        private int status = 99;

        VideoDetailsTask() {
            status = 99;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<NameValuePair> mobileParams = new ArrayList<>();

                // Get MobileDetails
                String mobileDetails = androidId + "," +
                        deviceId + "," +
                        hardwareId + "," +
                        sdkVersion + "," +
                        deviceBrand + "," +
                        uuid + "," +
                        deviceModel + "," +
                        deviceManufacturer + "," +
                        osRelease + "," +
                        deviceProduct + "," +
                        AppHelper.appVersion;

                mobileParams.add(new BasicNameValuePair("studentid", String.valueOf(studentId)));
                mobileParams.add(new BasicNameValuePair("mobiledetails", mobileDetails));
                mobileParams.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                mobileParams.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                mobileParams.add(new BasicNameValuePair("videoid", VIDEO_ID));
                mobileParams.add(new BasicNameValuePair("tourtype", String.valueOf(0)));

                // Getting JSON from URL
                JSONObject json = jsonParser.sendRequest(getString(R.string.YoutubeViewVideos), "POST", mobileParams);

                if(json != null ) {

                    // If "success" is missing, getInt throws, the catch returns false, and status
                    // keeps its earlier value.
                    status = json.getInt("success");

                    if(status == 1){
                        JSONArray details = json.getJSONArray("details");
                        if (details.length() > 0) {
                            for (int i = 0; i < details.length(); i++) {
                                details.getJSONObject(i);
                            }
                        }
                    }
                }
                else{
                    status = -99;
                    return false;
                }
            }
            catch (Exception ex) {

                return false;
            }
            // Only a "success" value of exactly 1 counts as success.
            return status == 1;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            onDetailsLoaded(success);
        }

        @Override
        protected void onCancelled() {

            loadTask = null;
        }

        // Shows an error when the request did not succeed
        protected void onDetailsLoaded(final Boolean success) {

            // The decision below reads the status field rather than the success argument, so any
            // status other than 1 (99, -99 or another server value) shows the error dialog.
            loadTask = null;

            try{

                if(status == 1){

                }
                else{

                    AppHelper.showAlertDialog(YouTubePlayerFragmentActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                }
            }
            catch (Exception ex){

                AppHelper.showAlertDialog(YouTubePlayerFragmentActivity.this, "4" + getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }

    private final class PlayerEventListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

            // Closing the activity when the video ends returns the user to the screen that called
            // launch.
            YouTubePlayerFragmentActivity.this.finish();
        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    }
}
