/*
 * Lets the student pick a standard, then routes them to activation or logs them in, online when a
 * network is up and offline otherwise. onCreateView fills the spinner and restores any stored
 * subscription into AppHelper's static fields. Each selection runs onStandardSelected, which
 * reloads those fields and sets loginMode. startOnlineLogin uploads pending local data through
 * LoginTask while a 15-second timer falls back to checkPackageExpiry and proceedOfflineLogin;
 * offlineLoginStarted and timeoutHandler coordinate the two paths. An expired package goes through
 * restartApp, which deactivates it locally, deletes its files, optionally reports it through
 * PackageCheckTask and relaunches the app.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Static, so these references outlive a single fragment instance; onCreateView reassigns both
     * each time the view is built.
     */
    static Button btnActivate, btnOnlineLogin;
    /**
     * Created in onCreateView and closed in onDestroy; nearly every method reads or writes session
     * data through it.
     */
    LanteVioDatabase localStore = null;
    JsonHttpClient httpClient = new JsonHttpClient();
    FragmentActivity hostActivity;
    /**
     * loginMode is 0 when the standard has no usable stored data (login goes to activation), 1 for
     * a subscription with an expiry date, and 2 for a stored standard without one. serverStatus
     * holds the server's "success" code, or -99 when no JSON came back, and is reset to 0 once
     * handled.
     */
    int loginMode = 0, pendingState = 0, serverStatus = 0;
    /**
     * Set when a task starts and cleared in its onPostExecute or onCancelled.
     */
    private LoginTask loginTask = null;
    private PackageCheckTask packageCheckTask = null;
    /**
     * loadingDialog covers login, waitDialog covers opening the demo page, and serverDialog covers
     * the PackageCheckTask call in restartApp.
     */
    private ProgressDialog loadingDialog, waitDialog, serverDialog;
    Spinner standardSpinner;
    /**
     * networkType is filled as a side effect of checkNetworkConnected and then read by
     * startOnlineLogin. androidId becomes AppHelper.accountName in every login path.
     */
    private String networkType, offlineLoginUser, androidId, deviceManufacturer, deviceModel, osVersion, installId;
    /**
     * Holds the 15-second fallback posted by startOnlineLogin or restartApp;
     * removeCallbacksAndMessages(null) on it cancels that pending run.
     */
    Handler timeoutHandler;
    private Handler uiHandler;
    // Set once the offline login is under way, so that a late server reply does not log in again.
    private boolean offlineLoginStarted = false;
    /**
     * Taken from the launching intent's "ActivatedStandard" extra. onStandardSelected consumes it
     * once and then clears it, so later selections use the spinner label.
     */
    private String activatedStandard = "";
    private TextView helpLink;
    private BroadcastReceiver usbReceiver;
    FirebaseAnalytics analytics; View rootView = null;

    /**
     * Builds the dialogs, the optional USB receiver, the standard spinner and the button handlers,
     * then restores any stored subscription. Any exception outside the inner try shows the general
     * error alert, and the partly built rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, null);
        try {
            // hostActivity was set in onAttach, which runs before onCreateView, so it is usable
            // here.
            analytics = FirebaseAnalytics.getInstance(hostActivity);
            localStore = new LanteVioDatabase(hostActivity);
            AppHelper.blockScreenshots(hostActivity);
            hostActivity.setTitle(R.string.app_name);
            // Both dialogs are non-cancelable and ignore outside touches, so only code can dismiss
            // them; every path that shows one has to dismiss it itself.
            waitDialog = new ProgressDialog(hostActivity);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setIndeterminate(true);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(getString(R.string.WaitMessge));
            waitDialog.setCanceledOnTouchOutside(false);
            loadingDialog = new ProgressDialog(hostActivity);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.WaitMessge));
            loadingDialog.setCanceledOnTouchOutside(false);
            // Failures in this inner block are swallowed silently, so the spinner and buttons
            // below are still built even if the receiver or device fields fail.
            try {
                prepareSession();
                // The USB receiver is registered only when AppHelper.usbGuard is exactly 1. On
                // other counts usbReceiver stays null.
                if (AppHelper.usbGuard == 1) {
                    // When the USB state broadcast reports "connected" as true, a non-cancelable
                    // alert appears whose only button closes every activity of the task through
                    // finishAffinity.
                    usbReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getExtras().getBoolean("connected")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                                builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                                builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                                builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        hostActivity.finishAffinity();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.create().show();
                            }
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.hardware.usb.action.USB_STATE");
                    // Registered on every view creation; onDestroyView unregisters it, keeping the
                    // two calls paired.
                    hostActivity.registerReceiver(usbReceiver, filter);
                }
                Intent intent = hostActivity.getIntent();
                // This may be null when the activity was started without the extra;
                // onStandardSelected checks for null before using it.
                activatedStandard = intent.getStringExtra("ActivatedStandard");
                TextView versionTextView = rootView.findViewById(R.id.versionText);
                versionTextView.setText(getString(R.string.version_text) + " " + AppHelper.appVersion);
                TelephonyManager telephonyManager = (TelephonyManager) hostActivity.getSystemService(Context.TELEPHONY_SERVICE);
                androidId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A fresh random value on each view creation, so it does not persist across
                // launches.
                installId = UUID.randomUUID().toString();
                deviceModel = Build.MODEL; deviceManufacturer = Build.MANUFACTURER; osVersion = Build.VERSION.RELEASE;
            } catch (Exception ex) { }
            // The first entry is the "Select Standard" placeholder, followed by the names from
            // getStandardNames(2). Splitting on commas means a result of "A,B" gives the entries
            // Select Standard, A and B, and a name containing a comma would become two entries.
            String spinStandard = "Select Standard," + localStore.getStandardNames(2);
            standardSpinner = rootView.findViewById(R.id.spinner1);
            String[] standardNames = spinStandard.split(",");
            ArrayAdapter adapter = new ArrayAdapter<String>(hostActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    standardNames);
            standardSpinner.setAdapter(adapter);
            // A Spinner calls onItemSelected when its selection changes, and this includes changes
            // made by setSelection. Every selectStandard call can therefore run onStandardSelected
            // again.
            standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    onStandardSelected(adapterView, view, position, l);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
            // AppHelper.selectedFile holds the stored messaging token. LoginTask sends it as
            // "gcmtoken", and ensureFcmToken fills it when it is empty.
            AppHelper.selectedFile = localStore.gcmToken(1, "");
            // The record is comma-separated: [0] chapterIndex, [1] sectionIndex, [2] expiry date,
            // [3] unitIndex, [4] selectedTopic, [5] standard. A non-empty record with fewer than
            // six fields throws here, and the outer catch shows the general error.
            String subscription = localStore.studentSubscription("");
            String[] a_1 = subscription.split(",");
            if (subscription != "" && a_1.length > 0) {
                // The session is restored only when field 1 is positive; zero or a negative value
                // leaves AppHelper untouched and the spinner stays on the placeholder.
                if (Integer.parseInt(a_1[1]) > 0) {
                    AppHelper.chapterIndex = Integer.parseInt(a_1[0]);
                    AppHelper.sectionIndex = Integer.parseInt(a_1[1]);
                    AppHelper.expiryDate = a_1[2];
                    AppHelper.unitIndex = Integer.parseInt(a_1[3]);
                    AppHelper.selectedTopic = a_1[4];
                    AppHelper.standard = a_1[5];
                    AppHelper.accountName = androidId;
                    String standardName = "";
                    // The label has to match a spinner entry exactly. With standard 9, an empty
                    // expiry gives "9 Standard" and a set expiry gives "9 Standard (Active)".
                    if (AppHelper.expiryDate.equals("")) {
                        standardName = a_1[5] + " Standard";
                    } else {
                        standardName = a_1[5] + " Standard (Active)";
                    }
                    // Moving the spinner here also runs onStandardSelected for this label, and
                    // that call sets loginMode.
                    selectStandard(standardName);
                }
            }
            btnActivate = rootView.findViewById(R.id.btn_login);
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivation();
                }
            });
            btnOnlineLogin = rootView.findViewById(R.id.btn_login2);
            btnOnlineLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOnlineLogin();
                }
            });
            helpLink = rootView.findViewById(R.id.helpbtn);
            // Gives the help text pressed, focused and default colours so it behaves like a link.
            applyLinkStyle(helpLink);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAdded guards getString and the dialog against running after the fragment
                    // has detached.
                    if (isAdded())
                        AppHelper.showAlertDialog(hostActivity, "<div style='padding-bottom:8px'>Website: <b>www.studyportal.example</b></div>" +
                                        "<div style='padding-bottom:8px'>Email: " + "info@studyportal.example" + "</div>" +
                                        " <div style='padding-bottom:8px'>Customer Care: " + "01234567890" + "<br />" + "(Mon - Sat, 8 AM - 4 PM)</div>" +
                                        "<div style='padding-bottom:8px'>WhatsApp: " + "01234567890" + "</div>",
                                getString(R.string.confim_h_help), getString(R.string.alert_button_text_close));
                }
            });
            // Despite its id, this button opens the demo page through openDemo.
            Button demosLink = rootView.findViewById(R.id.GoBacktoLogin);
            demosLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDemo();
                }
            });
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return rootView;
    }
    @Override
    public void onAttach(Context activity) { super.onAttach(activity); hostActivity = getActivity(); }
    private void prepareSession() { }
    /**
     * Recomputes loginMode and the AppHelper session fields for the chosen standard. The standard
     * name comes from activatedStandard if set, otherwise from the spinner label. A stored
     * subscription with an expiry date gives mode 1. A subscription without one gives mode 2, and
     * so do stored student ids alone. The buttons are then enabled to match. Any exception shows
     * the general error.
     */
    public void onStandardSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Reset first, so a standard with no stored data leaves mode 0 and login is routed to
        // activation.
        loginMode = 0;
        Button activateButton = rootView.findViewById(R.id.btn_login);
        Button loginButton = rootView.findViewById(R.id.btn_login2);
        try {
            // The label is stripped to its bare name further down. For example, "9 Standard
            // (Active)" loses "Standard" to become "9  (Active)", then loses " (Active)" to become
            // "9 ", and trims to "9".
            String standard = adapterView.getItemAtPosition(position).toString().trim();
            String chpaterName = ""; String studentIds = "";
            // activatedStandard takes priority over the label, so the first selection after
            // activation uses the standard the activation screen passed in.
            if (this.activatedStandard != null && this.activatedStandard != "") {
                chpaterName = this.activatedStandard.trim();
                // Appending " Standard" guarantees the label is never the placeholder, so the
                // later "Select Standard" checks treat it as a real pick.
                standard = chpaterName + " Standard";   // counts as picked in every branch below
            } else if (!standard.equals("Select Standard"))
                chpaterName = standard.replace("Standard", "").replace(" (Active)", "").trim();
            // An empty string means nothing is stored for this name, which sends control to the
            // final else branch.
            String subscription = localStore.studentSubscription(chpaterName);
            if (!subscription.equals("")) {
                String standardName = "";
                String[] a_1 = subscription.split(",");
                standardName = standard + " Standard";
                selectStandard(standardName);
                if (subscription != "" && a_1.length > 1) {
                    ////// Subscribed standards
                    if (!a_1[2].equals("")) {
                        // activatedStandard is cleared so that it applies to one selection only.
                        if (this.activatedStandard != null && this.activatedStandard != "")
                            this.activatedStandard = "";
                        // Mode 1 makes startActivation refuse and makes startOnlineLogin start the
                        // server login.
                        loginMode = 1;
                        AppHelper.chapterIndex = Integer.parseInt(a_1[0]);
                        AppHelper.sectionIndex = Integer.parseInt(a_1[1]);
                        AppHelper.expiryDate = a_1[2];
                        AppHelper.unitIndex = Integer.parseInt(a_1[3]);
                        AppHelper.selectedTopic = a_1[4];
                        AppHelper.standard = a_1[5];
                        AppHelper.accountName = androidId;
                        if (AppHelper.expiryDate.equals(""))
                            standardName = a_1[5] + " Standard";
                        else
                            standardName = a_1[5] + " Standard (Active)";
                        // Reselecting with the "(Active)" suffix keeps the spinner on the entry
                        // that matches the package state.
                        selectStandard(standardName);
                    } else { ///////// Stored standard without expiry date
                        String selectedChapter = "";
                        if (this.activatedStandard != null && this.activatedStandard != "") {
                            selectedChapter = this.activatedStandard;
                            this.activatedStandard = "";
                        } else
                            selectedChapter = standard.replace("Standard", "").replace(" (Active)", "").trim();
                        AppHelper.chapterIndex = Integer.parseInt(a_1[0]);
                        // Clearing expiryDate, unitIndex and selectedTopic makes the condition in
                        // checkPackageExpiry false, so a mode 2 login goes straight to
                        // proceedOfflineLogin when offline.
                        AppHelper.expiryDate = "";
                        AppHelper.unitIndex = 0;
                        AppHelper.selectedTopic = "";
                        // On the placeholder, sectionIndex and AppHelper.standard keep whatever
                        // values they held before.
                        if (!standard.equals("Select Standard")) {
                            AppHelper.sectionIndex = Integer.parseInt(a_1[1]);
                            AppHelper.standard = selectedChapter;
                        }
                        AppHelper.accountName = androidId;
                        loginMode = 2;
                        if (!standard.equals("Select Standard")) {
                            if (AppHelper.expiryDate.equals(""))
                                standardName = selectedChapter + " Standard";
                            else
                                standardName = selectedChapter + " Standard (Active)";
                        } else standardName = "Select Standard";
                        selectStandard(standardName);
                    }
                }
            } else { //////////// No stored subscription for this standard
                String selectedChapter = "";
                if (this.activatedStandard != null && this.activatedStandard != "") {
                    selectedChapter = this.activatedStandard;
                    this.activatedStandard = "";
                } else
                    selectedChapter = standard.replace("Standard", "").replace(" (Active)", "").trim();
                // The result is read as [0] chapterIndex and [1] sectionIndex; a one-field result
                // throws at index 1 for a real standard, and the catch shows the general error.
                studentIds = localStore.getLastStudentIds(selectedChapter, 0);
                String[] a_1 = studentIds.split(",");
                // When nothing is found, no field is set and loginMode stays 0.
                if (studentIds != "" && a_1.length >= 1) {
                    AppHelper.chapterIndex = Integer.parseInt(a_1[0]);
                    AppHelper.expiryDate = "";
                    AppHelper.unitIndex = 0;
                    AppHelper.selectedTopic = "";
                    if (!standard.equals("Select Standard")) {
                        AppHelper.sectionIndex = Integer.parseInt(a_1[1]);
                        AppHelper.standard = selectedChapter;
                    }
                    AppHelper.accountName = androidId;
                    loginMode = 2;
                    String standardName = "";
                    if (!standard.equals("Select Standard")) {
                        if (AppHelper.expiryDate.equals(""))
                            standardName = selectedChapter + " Standard";
                        else
                            standardName = selectedChapter + " Standard (Active)";
                    } else standardName = "Select Standard";
                    selectStandard(standardName);
                }
            }
            // Button states change only for a real standard; on the placeholder they keep their
            // previous state.
            if (!standard.equals("Select Standard")) {
                // Mode 1 disables activation because the package is already active, and black text
                // marks it as disabled. Both modes enable the login button.
                if (loginMode == 1) {
                    loginButton.setText(getString(R.string.login_btnname));
                    activateButton.setEnabled(false);
                    activateButton.setTextColor(Color.BLACK);
                } else {
                    loginButton.setText(getString(R.string.login_btnname));
                    activateButton.setEnabled(true);
                    activateButton.setTextColor(Color.WHITE);
                }
                loginButton.setEnabled(true);
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Removes the downloaded folder of the current standard, found at storage path /
     * storageFolderKey / the name from getRandomName(1, sectionIndex). It does this only when
     * external storage is mounted and sectionIndex is positive. restartApp calls it before
     * clearSession, while sectionIndex is still set.
     */
    public void deleteStandardFiles() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (AppHelper.sectionIndex > 0) {
                String code = localStore.getRandomName(1, AppHelper.sectionIndex);
                String filePath = AppHelper.getStoragePath(1, hostActivity);
                String folderPath = "";
                folderPath = filePath + "/" + AppHelper.storageFolderKey + "/" + code;
                File folder = new File(folderPath);
                if (folder.exists())
                    deleteRecursively(folder);
            }
        }
    }
    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory. A null listing or any other exception shows the general error.
     */
    private void deleteRecursively(File f) {
        try {
            if (f.isDirectory())
                for (File child : f.listFiles())
                    deleteRecursively(child);
            f.delete();
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * The label must equal an adapter entry exactly, including any " (Active)" suffix, for
     * getPosition to find it.
     */
    public void selectStandard(String standard) {
        Spinner spinner = standardSpinner;
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        int position = adapter.getPosition(standard);
        spinner.setSelection(position);
    }
    ////////////////////// DEMOS DETAILS ////////////////////////////
    private void openDemo() {
        try {
            String standard = standardSpinner.getSelectedItem().toString();
            if (standard.equals("Select Standard")) {
                if (isAdded())
                    AppHelper.showAlertDialog(hostActivity, getString(R.string.selectStandard), getString(R.string.selectStandard_H), getString(R.string.alert_button_text_ok));
            } else {
                waitDialog.show();
                uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (checkNetworkConnected() == 1) { ///////// IF INTERNET CONNECTION EXIST
                                // Both ids go through AppHelper.encodeId before being placed in
                                // the query string.
                                String studentCode = AppHelper.encodeId(AppHelper.chapterIndex);
                                String standardCode = AppHelper.encodeId(AppHelper.sectionIndex);
                                openCustomTab(getString(R.string.demosPage) + "?wpekkoiw=" + studentCode + "&sdiuytj=" + standardCode);
                            } else {
                                if (isAdded())
                                    AppHelper.showAlertDialog(hostActivity, getString(R.string.DemoInternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                            }
                        } catch (ActivityNotFoundException anfe) { }
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }, 800);
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    ///////////////////// ACTIVATION DETAILS ////////////////////////
    private void startActivation() {
        String standard = standardSpinner.getSelectedItem().toString();
        if (standard.equals("Select Standard")) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.SelectStandardActivate), getString(R.string.SelectStandardActivate_H), getString(R.string.alert_button_text_ok));
        } else {
            if (loginMode != 1) {
                Intent intent = new Intent(getActivity(), ActivateSmartTool.class); //////// ActivateSmartTool activity ///////////
                intent.putExtra("selectedStandard", standard);
                startActivity(intent);
            } else {
                if (isAdded())
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.packageactiveError), getString(R.string.packageactiveError_H), getString(R.string.alert_button_text_ok));
            }
        }
    }
    ///////////////////// ONLINE LOGIN ///////////////////////////////
    private void startOnlineLogin() {
        try {
            String standard = standardSpinner.getSelectedItem().toString();
            if (standard.equals("Select Standard")) {
                if (isAdded())
                    AppHelper.showAlertDialog(hostActivity, getString(R.string.selectStandard), getString(R.string.selectStandard_H), getString(R.string.alert_button_text_ok));
            } else {
                // Cleared so that a code left from an earlier attempt cannot steer this one.
                serverStatus = 0;
                if (loginMode == 1 || loginMode == 2) {
                    // Besides testing the connection, this call sets networkType, which the
                    // networkDetails string below reads, so it must run first.
                    if (checkNetworkConnected() == 1) { ////////////// NETWORK IS CONNECTED
                        loadingDialog.show();
                        // These pending records are read here on the main thread. LoginTask later
                        // passes the same strings back when deleting the uploaded rows.
                        String offlineLoginDetails = localStore.getLoginDetails(AppHelper.chapterIndex);
                        String networkDetails = offlineLoginUser + "," + networkType + "," + AppHelper.dateTimeFormat.format(new Date()) + "," + osVersion;
                        String videoPlayLogs = localStore.videoPlayLogs(1, 0, 0, 0, 0, 0, "", "", 0, 0, "0", "");
                        String offlinePlayVideoCounts = localStore.recordStudentActivity(3, AppHelper.chapterIndex, 0);
                        String offlineTestResults = localStore.syncChapterTestStatus(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                        String offlineQTestResults = localStore.syncQuarterlyTestStatus(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                        String liveVideosLatestUpdates = localStore.fetchOrSyncLiveVideos(1, "");
                        //////////////// MAINTAIN EXPIRE ROUTINE /////////////////////////////
                        timeoutHandler = new Handler();
                        timeoutHandler.postDelayed(new Runnable() {
                            public void run() {
                                checkPackageExpiry();
                            }
                        }, 15000);
                        loginTask = new LoginTask(offlineLoginDetails, networkDetails, videoPlayLogs, offlinePlayVideoCounts, offlineTestResults, offlineQTestResults, liveVideosLatestUpdates);
                        loginTask.execute((Void) null);
                    } else {
                        checkPackageExpiry();
                    }
                } else {
                    Intent intent = new Intent(hostActivity, ActivateSmartTool.class); //////// ActivateSmartTool activity ///////////
                    intent.putExtra("selectedStandard", standard);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Checks a package with an expiry date before logging in offline. If now is at or past the
     * expiry, a non-cancelable dialog leads to restartApp. Otherwise the login proceeds only if
     * now is after midnight of the stored last-access day. A last access recorded today passes,
     * but a device clock set back to an earlier day fails and shows the date mismatch alert.
     */
    private void checkPackageExpiry() {
        try {
            // The check applies when any package field is set; mode 2 clears all three, so it
            // skips straight to proceedOfflineLogin.
            if (!AppHelper.expiryDate.equals("") || AppHelper.unitIndex != 0 || !AppHelper.selectedTopic.equals("")) {
                // An empty or unparsable expiry date throws here, for example when only unitIndex
                // is set, and the catch shows the general error.
                Date expDate = AppHelper.dateTimeFormat.parse(AppHelper.expiryDate); String lastAccessDate = localStore.lastAccessDateTime("");
                Date lastAccess = AppHelper.dateTimeFormat.parse(lastAccessDate + " 00:00:00");
                long expiryDate = expDate.getTime();
                long currentDate = System.currentTimeMillis();
                // Using >= means the exact expiry instant already counts as expired.
                if (currentDate >= expiryDate) {
                    ////////////// Package expired
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                    builder.setMessage(Html.fromHtml(getString(R.string.PackageExpired)));
                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.PackageExpired_H) + "</font>"));
                    builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            restartApp();
                        }
                    });
                    builder.setCancelable(false);
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Date currentDate_1 = new Date();
                    if (currentDate_1.after(lastAccess)) {
                        proceedOfflineLogin();
                    } else {
                        if (isAdded())
                            AppHelper.showAlertDialog(hostActivity, getString(R.string.DateNotMatched), getString(R.string.DateNotMatched_H), getString(R.string.alert_button_text_ok));
                    }
                }
            } else {
                proceedOfflineLogin();
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    ////////////////////// OFFLINE LOGIN /////////////////////////////////
    private void proceedOfflineLogin() {
        if (localStore.getOfflineLoginCount() >= AppHelper.batchSize) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.OfflineLoginLimit), getString(R.string.OfflineLoginLimit_H), getString(R.string.alert_button_text_ok));
        } else {
            loadingDialog.show();
            // Set before the delay, so a LoginTask reply arriving during that second also sees it
            // and does not start a second login.
            offlineLoginStarted = true;
            uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    // LoginTask's success path calls updateOfflineLoginCount with 2 after a
                    // successful upload, which is what lets this count move again.
                    localStore.updateOfflineLoginCount(1);
                    localStore.recordLoginLogout(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex, AppHelper.dateTimeFormat.format(new Date()), 1, AppHelper.appVersion, AppHelper.accountName);
                    localStore.recordStudentActivity(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    // A non-empty result sends the student through DialogActivity.afterLogin; an
                    // empty one opens HomeActivity directly.
                    String appFeatures = localStore.appVersion(1, 0, "");
                    AppHelper.exerciseIndex = 1;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        String filePath = AppHelper.getStoragePath(1, hostActivity);
                        AppHelper.createStorageFolders(filePath, localStore.getRandomFolders(1), localStore.getRandomFolderNames(1));
                    }
                    // Only mode 2 logins have their subscription checked with
                    // checkSubscription(1), and an empty result triggers checkSubscription(2).
                    if (loginMode == 2) {
                        String packageExpire = localStore.checkSubscription(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                        if (packageExpire.equals(""))
                            localStore.checkSubscription(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    }
                    // Cancels the pending 15-second fallback so checkPackageExpiry does not run
                    // again after this login.
                    if (timeoutHandler != null)
                        timeoutHandler.removeCallbacksAndMessages(null);
                    Intent intent;
                    if (appFeatures != "") {
                        appFeatures.split(",");
                        intent = DialogActivity.afterLogin(hostActivity, appFeatures);
                    } else {
                        intent = new Intent(hostActivity, HomeActivity.class);
                    }
                    intent.putExtra("ScrollPosition", 0); startActivity(intent);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Finishing here keeps the back key from returning to the login screen.
                    hostActivity.finish();
                }
            }, 1000);
        }
    }
    /**
     * Uploads the login with all pending offline data. doInBackground only stores the reply code
     * and detail fields, and onPostExecute on the UI thread applies them and chooses the outcome
     * by serverStatus.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String offlineLoginDetails, networkDetails, videoPlayLogs, offlinePlayVideoCounts, offlineTestResults, offlineQTestResults, liveVideosLatestUpdates;
        /**
         * These defaults stay in place when the reply has no details; for example,
         * latestAppVersion stays "-1" and is stored as that number on a 101 to 103 reply.
         */
        private String latestAppVersion = "-1", offline = "0", pathForPs = "", GCMDate = "", latestLiveVideos = "";

        LoginTask(String offlineLoginDetails, String networkDetails, String videoPlayLogs, String offlinePlayVideoCounts, String offlineTestResults, String offlineQTestResults, String liveVideosLatestUpdates) {
            this.offlineLoginDetails = offlineLoginDetails;
            this.networkDetails = networkDetails;
            this.videoPlayLogs = videoPlayLogs;
            this.offlinePlayVideoCounts = offlinePlayVideoCounts;
            this.offlineTestResults = offlineTestResults;
            this.offlineQTestResults = offlineQTestResults;
            this.liveVideosLatestUpdates = liveVideosLatestUpdates;
            // offline is read in the constructor, which runs on the main thread, and is checked
            // again on a successful reply.
            offline = localStore.gcmToken(4, AppHelper.selectedFile);
            // Captured when the task is created and sent as "localdatetime".
            GCMDate = AppHelper.dateTimeFormat.format(new Date()).toString();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // The return value stays false; onPostExecute ignores it and relies on serverStatus
            // instead.
            boolean result = false;
            try {
                // Runs first so that a missing token is filled in before it is added to the
                // request.
                ensureFcmToken();
                JSONObject json = null; List<NameValuePair> list;
                list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("studentid", String.valueOf(AppHelper.chapterIndex)));
                list.add(new BasicNameValuePair("standardid", String.valueOf(AppHelper.sectionIndex)));
                list.add(new BasicNameValuePair("uniqueactno", String.valueOf(AppHelper.unitIndex)));
                list.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                list.add(new BasicNameValuePair("appversioncode", String.valueOf(AppHelper.versionCode)));
                list.add(new BasicNameValuePair("androidid", AppHelper.accountName));
                list.add(new BasicNameValuePair("localdatetime", GCMDate));
                list.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                list.add(new BasicNameValuePair("offlineLoginDetails", offlineLoginDetails));
                list.add(new BasicNameValuePair("networkDetails", networkDetails));
                list.add(new BasicNameValuePair("videoplaylogs", videoPlayLogs));
                list.add(new BasicNameValuePair("offlineloginplayvideocounts", offlinePlayVideoCounts));
                list.add(new BasicNameValuePair("offlinetestresults", offlineTestResults));
                list.add(new BasicNameValuePair("offlineqtestresults", offlineQTestResults));
                list.add(new BasicNameValuePair("livevideoslatestupdates", liveVideosLatestUpdates));
                String url = getString(R.string.LoginDetailsPath);
                // A null reply sets -99, which onPostExecute turns into the offline expiry check.
                json = httpClient.sendRequest(url, "POST", list);
                if (json != null) {
                    // If "success" is missing or the call throws first, the catch leaves
                    // serverStatus at the 0 set by startOnlineLogin, which leads to the general
                    // error branch.
                    serverStatus = json.getInt("success");
                    JSONArray res = json.getJSONArray("details");
                    if (res.length() > 0) {
                        // Every entry overwrites the same fields, so the values of the last entry
                        // win.
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject json_data = res.getJSONObject(i);
                            AppHelper.selectedSubject = json_data.getString("serverdate"); latestAppVersion = json_data.getString("latestappversion");
                            pathForPs = json_data.getString("pathforps"); latestLiveVideos = json_data.getString("latestlivevideos");
                            // Zero pending packages leads to askQuestionFacility being called with
                            // 1 for this standard, and any other count leads to a call with 0.
                            AppHelper.pendingRequests = Integer.parseInt(json_data.getString("multiplepackages"));
                        }
                    }
                } else serverStatus = -99;
            } catch (Exception ex) { }
            return result;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            loginTask = null;
            try {
                if (AppHelper.pendingRequests == 0)
                    localStore.askQuestionFacility(2, AppHelper.sectionIndex, 1);
                else
                    localStore.askQuestionFacility(2, AppHelper.sectionIndex, 0);
                // For codes 101, 102 and 103 the upload is treated as delivered. The app version
                // and token are stored, the uploaded logins and play logs are deleted, the offline
                // count and test states are synced, and the server date becomes the new
                // last-access date.
                if (serverStatus == 101 || serverStatus == 102 || serverStatus == 103) {
                    // A non-numeric version throws here and ends in the catch's general error.
                    localStore.appVersion(2, Integer.parseInt(latestAppVersion), pathForPs);
                    localStore.gcmToken(3, AppHelper.selectedFile);
                    if (!offlineLoginDetails.equals("")) {
                        localStore.deleteStudentLogins(offlineLoginDetails);
                    }
                    if (!videoPlayLogs.equals("")) {
                        localStore.deleteVideoPlayLogs(videoPlayLogs);
                    }
                    localStore.updateOfflineLoginCount(2);
                    if (offline.equals("1")) {
                        localStore.gcmToken(3, AppHelper.selectedFile);
                        offline = "0";
                    }
                    localStore.recordStudentActivity(4, AppHelper.chapterIndex, 0);
                    // The server date stored here is what checkPackageExpiry later compares with
                    // the device clock.
                    localStore.lastAccessDateTime(AppHelper.selectedSubject);
                    localStore.syncChapterTestStatus(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    localStore.syncQuarterlyTestStatus(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    if (!latestLiveVideos.equals(""))
                        localStore.fetchOrSyncLiveVideos(2, latestLiveVideos);
                }
                // Code 101 completes the online login, in the same way proceedOfflineLogin does.
                if (serverStatus == 101) {
                    serverStatus = 0;
                    // After the 15 s fallback has logged in offline, the sync above is all this
                    // reply adds.
                    if (offlineLoginStarted)
                        return;
                    localStore.recordLoginLogout(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex, AppHelper.dateTimeFormat.format(new Date()), 1, AppHelper.appVersion, AppHelper.accountName);
                    localStore.recordStudentActivity(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    AppHelper.exerciseIndex = 1;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        String filePath = AppHelper.getStoragePath(1, hostActivity);
                        AppHelper.createStorageFolders(filePath, localStore.getRandomFolders(1), localStore.getRandomFolderNames(1));
                    }
                    if (loginMode == 2) {
                        String packageExpire = localStore.checkSubscription(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                        if (packageExpire.equals(""))
                            localStore.checkSubscription(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (timeoutHandler != null)
                        timeoutHandler.removeCallbacksAndMessages(null);
                    Intent intent;
                    hostActivity.finish();
                    // appVersion is read again after the update at the top of this method, so the
                    // app version and path just received are used.
                    intent = DialogActivity.afterLogin(hostActivity, localStore.appVersion(1, 0, ""));
                    intent.putExtra("ScrollPosition", 0); startActivity(intent);
                } else if (serverStatus == 102) {
                    ////////////// Package expired
                    serverStatus = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The alert is skipped if the activity is already finishing, since a dialog
                    // cannot be shown there.
                    if (!hostActivity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                        builder.setMessage(Html.fromHtml(getString(R.string.PackageExpired)));
                        builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.PackageExpired_H) + "</font>"));
                        builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                restartApp();
                            }
                        });
                        builder.setCancelable(false);
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                    if (timeoutHandler == null)
                        return;
                    timeoutHandler.removeCallbacksAndMessages(null);
                } else if (serverStatus == 103) {
                    serverStatus = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (isAdded()) {
                        if (!hostActivity.isFinishing())
                            AppHelper.showAlertDialog(hostActivity, getString(R.string.DateNotMatched), getString(R.string.DateNotMatched_H), getString(R.string.alert_button_text_ok));
                    }
                    if (timeoutHandler == null)
                        return;
                    timeoutHandler.removeCallbacksAndMessages(null);
                } else if (serverStatus == -99) {
                    serverStatus = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    checkPackageExpiry();
                    return;
                } else {
                    serverStatus = 0;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (isAdded()) {
                        if (!hostActivity.isFinishing())
                            AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                    }
                    if (timeoutHandler == null)
                        return;
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception ex) {
                serverStatus = 0;
                if (isAdded()) {
                    if (!hostActivity.isFinishing())
                        AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                }
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            }
        }
        @Override
        protected void onCancelled() { loginTask = null; }
    }

    /**
     * Ends an expired package. It deactivates the package and deletes its files while the
     * AppHelper ids are still set. With a network it reports to the server through
     * PackageCheckTask and relaunches when that finishes. Without one it clears the session and
     * relaunches at once.
     */
    private void restartApp() {
        loginMode = 0;
        try {
            localStore.deactivatePackage(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex);
            deleteStandardFiles();
            if (checkNetworkConnected() == 1) { ///////// IF INTERNET CONNECTION EXIST
                serverDialog = new ProgressDialog(hostActivity);
                serverDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                serverDialog.setIndeterminate(true);
                serverDialog.setCancelable(false);
                serverDialog.setMessage("Please wait...");
                serverDialog.setCanceledOnTouchOutside(false);
                serverDialog.show();
                // Timeout in case the server does not answer
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded()) {
                            AppHelper.showAlertDialog(hostActivity, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                        }
                        if (serverDialog != null && serverDialog.isShowing()) {
                            serverDialog.dismiss();
                        }
                    }
                }, 15000);
                packageCheckTask = new PackageCheckTask();
                packageCheckTask.execute((Void) null);
            } else {  //////// NO INTERNET CONNECTION
                AppHelper.clearSession();
                // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh launcher
                // activity, so no earlier screen remains on the back stack.
                Intent mStartActivity = hostActivity.getPackageManager().getLaunchIntentForPackage(hostActivity.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mStartActivity);
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Reports the expired package to the server. Whatever the reply, onPostExecute clears the
     * session and relaunches the app, and it cancels the restartApp timeout.
     */
    public class PackageCheckTask extends AsyncTask<Void, Void, Boolean> {
        private int successCode = 0;

        PackageCheckTask() { }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONObject json = null; List<NameValuePair> list;
                list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("studentid", String.valueOf(AppHelper.chapterIndex)));
                list.add(new BasicNameValuePair("standardid", String.valueOf(AppHelper.sectionIndex)));
                list.add(new BasicNameValuePair("uniqueactno", String.valueOf(AppHelper.unitIndex)));
                list.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                list.add(new BasicNameValuePair("androidid", AppHelper.accountName));
                String url = getString(R.string.PackageExpiredPath);
                json = httpClient.sendRequest(url, "POST", list);
                if (json != null)
                    successCode = json.getInt("success");
            } catch (Exception ex) {
            }
            // The return value stays false and onPostExecute does not read it.
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            packageCheckTask = null;
            try {
                if (serverDialog != null && serverDialog.isShowing()) {
                    serverDialog.dismiss();
                }
                // clearSession runs only after the earlier steps in restartApp have used the
                // AppHelper ids.
                AppHelper.clearSession();
                Intent mStartActivity = hostActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(
                        hostActivity.getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mStartActivity);
                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacksAndMessages(null);
            } catch (Exception ex) {
                if (isAdded()) {
                    if (!hostActivity.isFinishing())
                        AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                }
                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacksAndMessages(null);
            }
        }
        @Override
        protected void onCancelled() {
            packageCheckTask = null;
        }
    }
    /**
     * Returns 1 only for a connected network of one of the listed types, and records that type in
     * networkType. It returns 0 when offline or for an unlisted type, and networkType then keeps
     * its previous value.
     */
    private int checkNetworkConnected() {
        int status = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    networkType = "WIFI";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    networkType = "MOBILE";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                    networkType = "BLUETOOTH";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_DUMMY)
                    networkType = "DUMMY";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                    networkType = "ETHERNET";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                    networkType = "MOBILE_DUN";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN)
                    networkType = "VPN";
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                    networkType = "WIMAX";
                else return status;
                status = 1;
            }
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(hostActivity, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return status;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            localStore.close();
        } catch (Exception ex) { }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            hostActivity.unregisterReceiver(usbReceiver);
        } catch (Exception ex) { }
    }
    /**
     * Runs from LoginTask.doInBackground. When no token is stored, it fetches one and saves it
     * with gcmToken(2, ...). If getToken returns null the exception is swallowed and the token
     * stays empty for this request.
     */
    private void ensureFcmToken() {
        try {
            if (AppHelper.selectedFile.equals("")) {
                AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
                localStore.gcmToken(2, AppHelper.selectedFile);
            }
        } catch (Exception ex) { }
    }
    /**
     * A ColorStateList uses the first state set that matches, so pressed (white) and focused
     * (black) come first and the empty set supplies the default link colour.
     */
    private void applyLinkStyle(TextView textView) {
        try {
            int[][] colorStates = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_focused},
                    new int[]{}
            };
            int[] colors = new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.black), getResources().getColor(R.color.linkcolor)};
            ColorStateList csl = new ColorStateList(colorStates, colors);
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setTextColor(csl);
        } catch (Exception ex) {
            if (isAdded())
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * When AppHelper reports a network, the click is first recorded through
     * HomeVideoFragment.TypeUpdateTask with type 6, and then the link opens in a Custom Tab with
     * the primary colour toolbar. launchUrl can throw ActivityNotFoundException, which openDemo
     * catches.
     */
    private void openCustomTab(String link) {
        if (AppHelper.isNetworkAvailable(hostActivity) == 1) {
            HomeVideoFragment.TypeUpdateTask typeUpdateTask = new HomeVideoFragment.TypeUpdateTask(6, "", getString(R.string.AppClickPath), AppHelper.chapterIndex, AppHelper.deviceInfo);
            typeUpdateTask.execute((Void) null);
        }
        Uri uri = Uri.parse(link);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(hostActivity, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(hostActivity, uri);
    }
}
