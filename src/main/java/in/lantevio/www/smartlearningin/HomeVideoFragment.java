/*
 * Shows a paged list of videos fetched from a server and opens a player for the row the user taps.
 * onCreateView builds the views, reads the student id and device details, and, when the network is
 * up, wires the click, scroll and refresh listeners and calls loadFirstPage. Each list request is
 * a VideoListTask that posts form fields, splits the reply's "#"-separated string into groups of
 * seven fields, and appends one VideoItem per group to videoList. The scroll listener asks for the
 * next page when the last row comes into view. Both tasks share the static device fields and the
 * JSON client, and paging state lives in the fragment's counters, resetFlag and the accumulated
 * allVideos string. A newer app version, either stored or reported by the server, opens
 * showUpdateDialog.
 */
package in.lantevio.www.smartlearningin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVideoFragment extends android.support.v4.app.Fragment {
    //Device details sent with every request
    private static String androidId;
    private static String deviceUuid;//random id generated on each start
    /**
     * The device fields are static, so the static TypeUpdateTask can read them too; each request
     * joins them with commas, in a fixed order, into one mobiledetails value.
     */
    private static String deviceModel;
    private static String deviceManufacturer;
    private static String osVersion;
    private static String deviceFingerprint;
    private static String deviceBoard;
    private static String deviceHardware;
    private static String deviceProduct;
    private static String deviceDisplay;
    /**
     * Static so that both the inner VideoListTask and the static nested TypeUpdateTask, which has
     * no fragment instance, can send requests through one client.
     */
    static JsonHttpClient jsonParser = new JsonHttpClient();
    /**
     * Set in onAttach, which runs before onCreateView, so every later use of activity in this
     * class sees the host.
     */
    android.support.v4.app.FragmentActivity activity;
    Dialog updateDialog;
    FirebaseAnalytics analytics;
    LanteVioDatabase preferenceStore;
    ListView listView;
    LinearLayout noInternetLayout;
    TextView openSettingsText;
    VideoAdapter videoAdapter;
    View footerView;
    ProgressDialog progressDialog;
    /**
     * Static because TypeUpdateTask is a static nested class and clears this reference itself in
     * onPostExecute and onCancelled; it holds only the most recently started task.
     */
    private static TypeUpdateTask typeUpdateTask = null;//To update Click Type
    /**
     * Cleared by the task in onPostExecute or onCancelled.
     */
    private VideoListTask videoListTask = null;
    SwipeRefreshLayout swipeContainer;
    /**
     * Replaced before each list request; onPostExecute removes every pending callback on it, which
     * cancels the 15-second fallback alert. A newer request overwrites the reference, so only the
     * latest handler can be cancelled through this field.
     */
    Handler timeoutHandler;
    /**
     * Backing list handed to VideoAdapter on the first page; later pages append to the same list
     * and call notifyDataSetChanged.
     */
    List<VideoItem> videoList = new ArrayList<>();
    /**
     * Sent as the sortby form field and as the typeid of the click record made on a reload.
     */
    String sortBy;
    TextView[] labelViews = null;
    /**
     * Holds the lastInScreen value that last triggered a page load, so repeated onScroll calls at
     * the same bottom position start only one request.
     */
    int lastScrollPos = 0;
    /**
     * Counts pages already appended and doubles as the page number of the next request: page 0
     * comes first, and after it loads this is 1, so the next request asks for page 1.
     */
    int currentPage = 0;
    /**
     * Countdown label given to each VideoItem. It starts at the server total and drops by one per
     * item: with a total of 25, the first item gets "25" and the second "24".
     */
    int remainingCount = 0;
    /**
     * Index in videoList that the next VideoItem will take; passed into the item.
     */
    int listIndex = 0;
    int pendingCount = 0;
    /**
     * Set to 1 by refresh and loadFirstPage so the next successful mode-1 reply clears the list
     * and counters before appending.
     */
    int resetFlag = 0;
    /**
     * Stays 1 until the first loadFirstPage request, so the click-type record is sent only on
     * later reloads.
     */
    int firstLoad = 1;
    int studentId = 0;
    int tempLocation[];
    int screenLocation[];
    /**
     * Every page's raw reply joined with "#", so field index position*7 of its split gives the
     * first field of the tapped row.
     */
    String allVideos = "";
    String pendingVideoIds = "";

    /*This creates all the initial stuff*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is rebuilt here on each detach and attach, so everything below runs again on
        // refresh and retry, while the instance fields keep their values.
        View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);
        try {
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(activity);
            // If either constructor throws, an alert is shown and setup continues.
            preferenceStore = new LanteVioDatabase(activity);//Internal Storage for the app
        } catch (Exception e) {
            if (isAdded()) {
                AppHelper.showAlertDialog(activity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        //Assign variables per activity requirements
        listView = (ListView) rootView.findViewById(R.id.list);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.llNoInternet);
        openSettingsText = (TextView) rootView.findViewById(R.id.tvOpenSettings);
        // registerGcmToken compares this cached value with the empty string and fetches a new
        // token only while it is empty.
        AppHelper.selectedFile = preferenceStore.gcmToken(5, "");
        // A spinner that touch and back cannot dismiss; it closes only through the delayed
        // handlers, the timeout runnables, onPostExecute or onActivityResult.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.WaitMessge));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        //Collect device details
        try {
            // Any failure here is swallowed, and the static fields then keep whatever an earlier
            // view creation stored, or null.
            final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // A fresh UUID is drawn on every view creation, including refresh rebuilds.
            deviceUuid = UUID.randomUUID().toString();
            deviceModel = android.os.Build.MODEL;
            deviceManufacturer = android.os.Build.MANUFACTURER;
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }

        try {
            // A non-zero AppHelper.chapterIndex takes priority. Otherwise the stored id is used
            // only if it parses to a positive integer, and a parse failure leaves studentId at 0.
            if (AppHelper.chapterIndex == 0) {
                String storedStudentId = preferenceStore.getLastStudentIds("", 1);
                if (storedStudentId != "") {
                    if (Integer.parseInt(storedStudentId) > 0) {
                        studentId = Integer.parseInt(storedStudentId);
                    }
                }
            } else {
                studentId = AppHelper.chapterIndex;
            }
        } catch (Exception ex) {
        }
        //Swipe to refresh
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Posted so the spinner shows once the container is attached, and only when the network
        // check returns 1.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.isNetworkAvailable(activity) == 1) {
                    progressDialog.show();
                }
            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging state is reset before the rebuild so the new view starts from page 0 with
                // a fresh countdown.
                currentPage = 0;
                remainingCount = AppHelper.freeVideoCount;
                listIndex = 0;
                resetFlag = 1;
                Handler handler = new Handler();
                // After one second, the fragment is detached and reattached, which runs
                // onCreateView again and so loadFirstPage. The refresh indicator is stopped here
                // only on the offline path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppHelper.isNetworkAvailable(activity) == 1) {
                            getFragmentManager().beginTransaction().detach(HomeVideoFragment.this).attach(HomeVideoFragment.this).commit();
                        } else {
                            if (isAdded()) {
                                AppHelper.showAlertDialog(activity, HomeVideoFragment.this.getString(R.string.InternetReqMessage), HomeVideoFragment.this.getString(R.string.AppActMessage_H), HomeVideoFragment.this.getString(R.string.alert_button_text_ok));
                            }
                            swipeContainer.setRefreshing(false);
                        }
                    }
                },1000);
            }
        });
        //Retry loading
        openSettingsText.setOnClickListener(new View.OnClickListener() {
            // Retry uses the same detach and attach rebuild as pull-to-refresh. The spinner is
            // dismissed after the one-second check whether or not the network is up.
            public void onClick(View v) {
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppHelper.isNetworkAvailable(activity) == 1) {
                            getFragmentManager().beginTransaction().detach(HomeVideoFragment.this).attach(HomeVideoFragment.this).commit();
                        } else {
                            if (isAdded()) {
                                AppHelper.showAlertDialog(activity, getString(R.string.InternetReqMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                            }
                        }
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                },1000);
            }
        });
        //Record the screen position of the swipe container
        tempLocation = new int[2];
        screenLocation = new int[2];
        swipeContainer.getLocationOnScreen(screenLocation);

        // setupViews has an empty body; it is called with the inflated root.
        setupViews(rootView);

        // The footer, row clicks, scrolling and the first load are wired only when the network
        // check returns 1; otherwise the empty state with its retry text is shown.
        if (AppHelper.isNetworkAvailable(activity) == 1) {
            showContent();
            //Add footer to the listview to show loading wheel
            LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            // Added before loadFirstPage's reply calls setAdapter. On older platform versions,
            // ListView accepts footer views only before an adapter is set.
            footerView = inflater2.inflate(R.layout.progress, null, false);
            listView.addFooterView(footerView);
            //onclick-when an item from listview is selected, the youtube video will be displayed
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, long id) {
                    // The spinner shows at once, and the launch waits one second behind a fresh
                    // network check.
                    progressDialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppHelper.isNetworkAvailable(activity) == 1) {
                                // When the video thumbnail is clicked
                                // The accumulated allVideos string uses the same 7-field layout as
                                // the server reply, so list position p maps to field p*7. The
                                // player receives the first field of each group.
                                String[] videoFields = allVideos.split("#");
                                // The footer row also reports clicks. With two items, split gives
                                // 14 fields, and tapping the footer at position 2 asks for index
                                // 14, which this check rejects, so nothing launches.
                                if (videoFields.length > position * 7) {
                                    YouTubePlayerFragmentActivity.launch(getActivity(), videoFields[position * 7]);
                                }
                            } else {
                                if (isAdded()) {
                                    AppHelper.showAlertDialog(activity, getString(R.string.InternetReqMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                                }
                            }
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    },1000);
                }
            });
            //Load Video List
            loadFirstPage();

            //When the user scrolls through the listview
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    // lastInScreen is one past the last visible row, and totalItemCount includes
                    // the footer. With first 0, 8 visible and total 8, the list is at its bottom.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Pull-to-refresh is enabled only when the first row is at the top, so a
                    // downward swipe mid-list scrolls instead of reloading.
                    if (firstVisibleItem == 0) {
                        swipeContainer.setEnabled(true);
                    } else {
                        swipeContainer.setEnabled(false);
                    }
                    if ((lastInScreen == totalItemCount) && (lastScrollPos != lastInScreen)) {
                        lastScrollPos = lastInScreen;
                        // freeVideoPages holds the total page count from the last reply. Once every
                        // page is loaded, the footer spinner is removed rather than hidden.
                        if (currentPage < AppHelper.freeVideoPages) {
                            // The footer shows straight away, and the request starts after a
                            // three-second delay if the network is still up.
                            footerView.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppHelper.isNetworkAvailable(activity) == 1) {
                                        // If no reply cancels this within 15 seconds, the alert
                                        // shows, the footer hides and the spinner is dismissed.
                                        timeoutHandler = new Handler();
                                        timeoutHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isAdded()) {
                                                    AppHelper.showAlertDialog(activity, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                                                }
                                                footerView.setVisibility(View.GONE);
                                                if (null != progressDialog && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, 15000);
                                        // currentPage already counts loaded pages, so it is
                                        // exactly the next page number.
                                        videoListTask = new HomeVideoFragment.VideoListTask(currentPage, 1, "", sortBy);
                                        videoListTask.execute((Void) null);
                                        // Records the page load as click type 5, with the
                                        // requested page number as its id.
                                        typeUpdateTask = new TypeUpdateTask(5, String.valueOf(currentPage), getString(R.string.AppClickPath), studentId, AppHelper.deviceInfo);
                                        typeUpdateTask.execute((Void) null);
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                        if (isAdded()) {
                                            AppHelper.showAlertDialog(activity, getString(R.string.InternetReqMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                                        }
                                    }
                                }
                            }, 3000);
                        } else {
                            // Reached once currentPage equals the page total, for example 3 of 3.
                            // The footer is removed, not hidden, so it takes no clicks after that.
                            listView.removeFooterView(footerView);
                        }
                    }
                }

            });
            try {
                // The host can hand over a video id to play on open. It is cleared before launch
                // so a rebuilt view does not play it again. If the host is not a DemoActivity, the
                // cast throws and the exception is swallowed.
                String video_id = ((DemoActivity) getActivity()).getYoutubeVideoId();
                if (video_id != null && !video_id.equals("")) {
                    if (AppHelper.isNetworkAvailable(activity) == 1) {
                        ((DemoActivity) getActivity()).clearYoutubeVideoId();
                        YouTubePlayerFragmentActivity.launch(getActivity(), video_id);
                    } else {
                        if (isAdded()) {
                            AppHelper.showAlertDialog(activity, getString(R.string.InternetReqMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            showEmptyState();
        }
        //Show a pending update prompt if a newer version was stored
        try {
            // The stored value is comma-separated: its first field is compared with the running
            // versionCode, and its second is passed to showUpdateDialog as the forced flag. For
            // example, "12,1" with versionCode 10 opens the forced dialog. Otherwise the current
            // versionCode is stored with 0.
            String appVersionInfo = preferenceStore.appVersion(1, 0, 0);
            if (!appVersionInfo.equals("")) {
                String[] versionArr = appVersionInfo.split(",");
                if (versionArr.length > 0) {
                    if (Integer.parseInt(versionArr[0]) > AppHelper.versionCode) {
                        //Show Message
                        showUpdateDialog(Integer.parseInt(versionArr[1]));
                    } else {
                        preferenceStore.appVersion(2, AppHelper.versionCode, 0);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return rootView;
    }

    /**
     * Shows the spinner, then after two seconds resets all paging state and requests page 0 in
     * mode 1, with a 15-second fallback that shows the empty state.
     */
    public void loadFirstPage() {
        try {
            progressDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppHelper.isNetworkAvailable(activity) == 1) {
                        videoList.clear();
                        currentPage = 0;
                        remainingCount = AppHelper.freeVideoCount;
                        listIndex = 0;
                        resetFlag = 1;
                        // Cleared together with videoList so that row positions and the field
                        // groups in allVideos start aligned from zero.
                        allVideos = "";
                        timeoutHandler = new Handler();
                        timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    AppHelper.showAlertDialog(activity, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                                }
                                showEmptyState();
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 15000);
                        //Fetch the video list from the server
                        videoListTask = new HomeVideoFragment.VideoListTask(currentPage, 1, "", sortBy);
                        videoListTask.execute((Void) null);
                        // Skipped on the very first load; later reloads record the sort choice as
                        // click type 1.
                        if (firstLoad == 0) {
                            typeUpdateTask = new TypeUpdateTask(1, sortBy, getString(R.string.AppClickPath), studentId, AppHelper.deviceInfo);
                            typeUpdateTask.execute((Void) null);
                        }
                        firstLoad = 0;
                    } else {
                        if (isAdded()) {
                            AppHelper.showAlertDialog(activity, getString(R.string.InternetReqMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                        }
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            },2000);
        } catch (Exception ex) {
            if (isAdded()) {
                AppHelper.showAlertDialog(activity, 2 + getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }

    public void setupViews(View rootView) {}

    //Handle errors returned by the YouTube player
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with a non-OK result counts as a player failure. The spinner is
        // dismissed for every result, and exceptions are swallowed.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
                com.google.android.youtube.player.YouTubeInitializationResult errorReason = com.google.android.youtube.player.YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                // A recoverable error gets the player library's own dialog, and any other error is
                // shown as a toast with the reason.
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(activity, 0).show();
                } else {
                    String errorMessage = String.format("Player Error: %s", errorReason.toString());
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached from getActivity after super.onAttach, and used as the context by the dialogs,
        // the adapter and the network checks.
        activity = getActivity();
    }

    /**
     * The two methods below are opposite toggles: content shows the list and container, and the
     * empty state shows the no-internet layout and the retry text.
     */
    private void showContent() {
        noInternetLayout.setVisibility(View.GONE);
        openSettingsText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        noInternetLayout.setVisibility(View.VISIBLE);
        openSettingsText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.GONE);
    }

    /**
     * Runs inside doInBackground, off the main thread. When getToken returns null, toString
     * throws, the exception is caught, and selectedFile stays empty, so the next request tries
     * again.
     */
    private void registerGcmToken() {
        try {
            if (AppHelper.selectedFile.equals("")) {//Only fetch the token when none is cached yet
                AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
                preferenceStore.gcmToken(2, AppHelper.selectedFile);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts one request chosen by mode: 1 fetches a list page, 3 posts only the device fields to
     * the view URL, and 2 or 4 also send a video id and a tour type. Only a successful mode-1
     * reply changes the list and the paging state.
     */
    public class VideoListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts at 99, becomes -99 when the client returns no JSON, and otherwise takes the
         * reply's success value. An exception leaves whatever was last set.
         */
        private int successCode = 99;
        private int pageNo = 0;
        private int mode = 0;
        private int latestVersion = 0;
        private int compulsoryVersion = 0;
        /**
         * Shadows the fragment field and holds only this reply, which is why onPostExecute writes
         * HomeVideoFragment.this.allVideos explicitly.
         */
        private String allVideos = "";
        private String videoId = "";
        /**
         * Also shadows the fragment's sortBy, so the value sent is the one captured when the task
         * was built.
         */
        private String sortBy = "";

        VideoListTask(int pageNo, int mode, String videoId, String sort) {
            this.pageNo = pageNo;
            this.mode = mode;
            this.videoId = videoId;
            this.sortBy = sort;
            // The constructor runs on the calling thread, which in this class is always the main
            // thread inside a handler, so touching the footer here is allowed.
            footerView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean status = false;
            try {
                JSONObject json = null;
                List<NameValuePair> httpPostParameters = new ArrayList<NameValuePair>();
                //Pass Parameters
                if (mode == 1) {
                    httpPostParameters.add(new BasicNameValuePair("currentpageno", String.valueOf(pageNo)));
                    httpPostParameters.add(new BasicNameValuePair("sortby", sortBy));
                    registerGcmToken();
                    String deviceInfo = androidId + "," + deviceBoard + "," + deviceHardware + "," + deviceProduct + "," + deviceDisplay + "," + deviceUuid + "," + deviceModel + "," + deviceManufacturer + "," + osVersion + "," + deviceFingerprint + "," + AppHelper.appVersion;
                    httpPostParameters.add(new BasicNameValuePair("studentid", String.valueOf(studentId)));
                    httpPostParameters.add(new BasicNameValuePair("mobiledetails", deviceInfo));
                    httpPostParameters.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                    httpPostParameters.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                    json = jsonParser.sendRequest(getString(R.string.YoutubeDownloadPath), "POST", httpPostParameters);
                } else if (mode == 3) {
                    registerGcmToken();
                    String deviceInfo = androidId + "," + deviceBoard + "," + deviceHardware + "," + deviceProduct + "," + deviceDisplay + "," + deviceUuid + "," + deviceModel + "," + deviceManufacturer + "," + osVersion + "," + deviceFingerprint + "," + AppHelper.appVersion;
                    httpPostParameters.add(new BasicNameValuePair("studentid", String.valueOf(studentId)));
                    httpPostParameters.add(new BasicNameValuePair("mobiledetails", deviceInfo));
                    httpPostParameters.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                    httpPostParameters.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                    json = jsonParser.sendRequest(getString(R.string.YoutubeViewVideos), "POST", httpPostParameters);
                } else if (mode == 2 || mode == 4) {
                    String deviceInfo = androidId + "," + deviceBoard + "," + deviceHardware + "," + deviceProduct + "," + deviceDisplay + "," + deviceUuid + "," + deviceModel + "," + deviceManufacturer + "," + osVersion + "," + deviceFingerprint + "," + AppHelper.appVersion;
                    int viewType = 0;
                    // Only page numbers 1 to 4 are sent as the tour type; any other value, such as
                    // 7, is sent as 0.
                    if (pageNo == 1 || pageNo == 2 || pageNo == 3 || pageNo == 4) {
                        viewType = pageNo;
                    }
                    httpPostParameters.add(new BasicNameValuePair("studentid", String.valueOf(studentId)));
                    httpPostParameters.add(new BasicNameValuePair("mobiledetails", deviceInfo));
                    httpPostParameters.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                    httpPostParameters.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                    httpPostParameters.add(new BasicNameValuePair("videoid", videoId));
                    httpPostParameters.add(new BasicNameValuePair("tourtype", String.valueOf(viewType)));
                    json = jsonParser.sendRequest(getString(R.string.YoutubeViewVideos), "POST", httpPostParameters);
                }
                if (json != null) {
                    successCode = json.getInt("success");
                    // status becomes true only when success is 1. A reply with an empty details
                    // array still counts as success in mode 1, and the page fields then stay at
                    // their defaults.
                    if (successCode == 1) {
                        JSONArray details = json.getJSONArray("details");
                        if (details.length() > 0) {
                            // In mode 1, if details holds several objects, each one overwrites the
                            // last, so the final object's values are kept.
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject jsonvalue = details.getJSONObject(i);
                                if (mode == 1) {
                                    allVideos = jsonvalue.getString("allvideos");
                                    // These AppHelper statics are written on the background thread
                                    // and read later by the scroll listener and the refresh
                                    // handlers.
                                    AppHelper.freeVideoPages = jsonvalue.getInt("totalvideopages");
                                    AppHelper.freeVideoCount = jsonvalue.getInt("totalvideoscount");
                                    latestVersion = jsonvalue.getInt("latestappversion");
                                    compulsoryVersion = jsonvalue.getInt("versioncompulsory");
                                }
                            }
                        }
                        status = true;
                    }
                } else {
                    successCode = -99;
                }
            } catch (Exception e2) {
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread, so all list and dialog work from here on is done there.
            videoListTask = null;
            try {
                if (successCode == 1) {
                    if (mode == 1) {
                        // The first reply after a reset clears the old rows and sets the countdown
                        // and index from the new total before appending.
                        if (resetFlag == 1) {
                            videoList.clear();
                            resetFlag = 0;
                            remainingCount = AppHelper.freeVideoCount;
                            listIndex = 0;
                            HomeVideoFragment.this.allVideos = "";
                        }
                        // Zero means no total has been taken yet, so the server total just stored
                        // in AppHelper.freeVideoCount is used as the starting countdown.
                        if (remainingCount == 0) {//Not set yet, take the total count
                            remainingCount = AppHelper.freeVideoCount;
                        }
                        // Only complete groups of seven fields become items: 23 fields give 3
                        // items, and the last 2 fields are not used for items.
                        String[] videoFields = allVideos.split("#");
                        // The "#" separator keeps the fields of consecutive pages contiguous, so
                        // the position*7 mapping in the click handler runs across page boundaries.
                        if (!HomeVideoFragment.this.allVideos.equals("")) {
                            HomeVideoFragment.this.allVideos += "#" + allVideos;
                        } else {
                            HomeVideoFragment.this.allVideos = allVideos;
                        }
                        int counter = 0;
                        for (int j = 0; j < videoFields.length / 7; j++) {
                            // Fields 0 and 3 to 6 are passed in order, but fields 1 and 2 are
                            // passed in swapped order, with 2 before 1. Each item gets the current
                            // countdown as text and its list index.
                            VideoItem item = new VideoItem(videoFields[counter], videoFields[counter + 2], videoFields[counter + 1], videoFields[counter + 3], videoFields[counter + 4], videoFields[counter + 5], videoFields[counter + 6], String.valueOf(remainingCount), listIndex, studentId);
                            videoList.add(item);
                            remainingCount -= 1;
                            listIndex += 1;
                            counter += 7;
                        }
                        // Refresh and loadFirstPage reset currentPage to 0, so a rebuilt ListView
                        // always gets a fresh adapter. Later pages only notify, because the
                        // adapter holds the same videoList.
                        if (currentPage == 0) {//First page creates the adapter
                            videoAdapter = new VideoAdapter(activity, R.layout.list_single_video, videoList, analytics);
                            listView.setAdapter(videoAdapter);
                        } else {
                            videoAdapter.notifyDataSetChanged();
                        }
                        currentPage += 1;
                        // A newer server version is stored together with its compulsory flag, so
                        // the next onCreateView can prompt again, and the dialog opens now.
                        if (latestVersion > 0) {
                            if (AppHelper.versionCode < latestVersion) {
                                //Save Message to Internal Storage
                                preferenceStore.appVersion(2, latestVersion, compulsoryVersion);
                                showUpdateDialog(compulsoryVersion);
                            }
                        }
                    }

                    // On success, the timeout is cancelled at once and the spinner is dismissed
                    // two seconds later.
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    },2000);
                    if(timeoutHandler==null){return;}
                    timeoutHandler.removeCallbacksAndMessages(null);
                } else {
                    // When there is no reply, nothing is dismissed here; the pending 15-second
                    // timeout shows the alert and closes the spinner.
                    if (successCode == -99) {
                        isAdded();
                    } else {
                        // Any other code shows a general error, closes the spinner and cancels the
                        // timeout.
                        if (isAdded()) {
                            AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }

                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if(timeoutHandler==null){return;}
                        timeoutHandler.removeCallbacksAndMessages(null);
                    }
                }
            } catch (Exception ex) {
                // Any exception during list handling ends the same way, with the message prefixed
                // by a digit.
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), 4 + getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                }

                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(timeoutHandler!=null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the reference on cancel matches what onPostExecute does.
            videoListTask = null;
        }
    }

    /**
     * Posts a click record of studentid, mobiledetails, type and typeid to the given URL. The
     * reply's success value is read but never returned, and nothing in the UI depends on it.
     */
    public static class TypeUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private int successCode = 0;
        private int type = 0;
        private int studentId = 0;
        private String typeId = "";
        private String url = "";
        private String mobileDetails = "";

        TypeUpdateTask(int type, String typeId, String url, int studentId, String mobileDetails) {
            this.type = type;
            this.typeId = typeId;
            this.url = url;
            this.studentId = studentId;
            this.mobileDetails = mobileDetails;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject json = null;
                List<NameValuePair> httpPostParameters = new ArrayList<NameValuePair>();
                // Add Parameters
                String deviceInfo = androidId + "," + deviceBoard + "," + deviceHardware + "," + deviceProduct + "," + deviceDisplay + "," + deviceUuid + "," + deviceModel + "," + deviceManufacturer + "," + osVersion + "," + deviceFingerprint + "," + AppHelper.appVersion;
                httpPostParameters.add(new BasicNameValuePair("studentid", String.valueOf(studentId)));
                httpPostParameters.add(new BasicNameValuePair("mobiledetails", mobileDetails));
                httpPostParameters.add(new BasicNameValuePair("type", String.valueOf(type)));
                httpPostParameters.add(new BasicNameValuePair("typeid", typeId));
                json = jsonParser.sendRequest(url, "POST", httpPostParameters);

                if (json != null) {
                    successCode = json.getInt("success");
                }
            } catch (Exception ex) {
            }
            // Always false; no caller reads the result.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the shared static reference once the post finishes.
            typeUpdateTask = null;
        }

        @Override
        protected void onCancelled() {
            typeUpdateTask = null;
        }
    }
    /**
     * isForced 1 hides the skip button, makes back close every activity in the task, and keeps the
     * dialog open after the upgrade press. Any other value allows skipping, and only 0 dismisses
     * the dialog on upgrade, so a value of 2 keeps it open after upgrade but lets back dismiss it.
     */
    private void showUpdateDialog(int isForced) {
        //Only show the dialog if it is not already showing
        Boolean showPopup = true;
        try {
            // On the first call updateDialog is null, so this throws, the exception is caught, and
            // showPopup stays true.
            if (updateDialog.isShowing()) showPopup = false;
        } catch (Exception ex) {
        }
        if (showPopup) {
            // Copied to a final local so the listeners below can read it.
            final int mode = isForced;
            updateDialog = new Dialog(activity);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.dialog_updateapp);//Bind the Xml File
            // Not cancelable, so back reaches the key listener, which decides between dismissing
            // and finishing the task.
            updateDialog.setCancelable(false);
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mode == 1)
                            activity.finishAffinity();
                        else
                            dialog.dismiss();
                    }
                    return false;
                }
            });
            // Copied from the dialog window and set to wrap content, then applied after show at
            // the end of this method.
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(updateDialog.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ((AppCompatButton) updateDialog.findViewById(R.id.bt_skip)).setVisibility(mode != 1 ? View.VISIBLE : View.GONE);
            ((AppCompatButton) updateDialog.findViewById(R.id.bt_skip)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                }
            });
            ((AppCompatButton) updateDialog.findViewById(R.id.bt_upgrade)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Open Google PlayStore
                    if (mode == 0) {
                        updateDialog.dismiss();
                    }
                    AppHelper.openPlayStore(activity);
                }
            });
            updateDialog.show();
            updateDialog.getWindow().setAttributes(lWindowParams);
        }
    }
}
