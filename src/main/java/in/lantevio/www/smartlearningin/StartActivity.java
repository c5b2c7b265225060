/*
 * Runs the launch screen where a student picks a standard from a spinner filled from the local
 * database, then either activates it or logs in to it. Picking an item in onItemSelected looks up
 * the stored subscription, copies its comma-separated fields into AppHelper's static state and
 * sets offlineLoginFlag, which sets the button label and the path onLoginClicked takes. When
 * online, login collects pending offline records and posts them in LoginSyncTask, whose
 * onLoginSynced clears the sent rows and branches on the server's success code. When offline, or
 * when the server gives no reply, handleOfflineLogin checks expiry, clock and an offline-login
 * count before opening the home screen. An expired package goes through restartApp, which runs
 * PackageCheckTask when online and relaunches the app in either case.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * Acts as its own spinner listener, so selection state is built in onItemSelected; the two inner
 * task classes are non-static and read and write this activity's fields and dialogs directly from
 * their callbacks.
 */
public class StartActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemSelectedListener  {

    /**
     * The database helper is bound to this activity and closed in onDestroy. offlineLoginFlag is 1
     * only after onItemSelected finds a stored subscription with an expiry field; loginResultCode
     * carries the server's success value, or -99 when no reply came, and is reset to 0 before each
     * login and after each result is handled.
     */
    LanteVioDatabase storage = new LanteVioDatabase(this);private Handler delayHandler;JsonHttpClient apiClient = new JsonHttpClient();Spinner standardSpinner;int offlineLoginFlag = 0,pendingSyncCount = 0,loginResultCode = 0;
    /**
     * loadingDialog covers login, packageDialog covers the server check started by restartApp, and
     * demoDialog covers the short delay before the demo screen opens.
     */
    private ProgressDialog loadingDialog, packageDialog, demoDialog;
    private Button loginButton, helpButton;
    /**
     * Both task references are set to null again in their onPostExecute handlers and in
     * onCancelled.
     */
    private StartActivity.LoginSyncTask loginSyncTask = null;
    private StartActivity.PackageCheckTask packageCheckTask = null;
    private BroadcastReceiver usbStateReceiver;
    /**
     * activatedStandard is replaced in onCreate by an intent extra that can be null;
     * onItemSelected checks for both null and empty and uses it for one lookup only.
     */
    private String androidId, loginId, networkType, deviceModel, deviceManufacturer, osVersion, sessionId, activatedStandard = "";


    private void initDefaults() {
    }

    /**
     * Builds a fresh spinner dialog on each click and picks a path: flag 1 with a network runs
     * LoginSyncTask, flag 1 without one runs handleOfflineLogin, and flag 0 opens activation for
     * the chosen standard. Any exception ends in the general error alert.
     */
    private void onLoginClicked() {
        try {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCanceledOnTouchOutside(false);

            // Cleared here so a code left over from an earlier attempt cannot steer onLoginSynced.
            loginResultCode = 0;

            if (offlineLoginFlag == 1) {
                // checkNetworkType also writes networkType, which the details string below reads,
                // so it has to run before that string is built.
                if (checkNetworkType() == 1) {
                    loadingDialog.show();
                    String offlineLoginDetails = storage.getLoginDetails(AppHelper.chapterIndex);
                    String networkDetails = loginId + "," + networkType + "," + AppHelper.dateTimeFormat.format(new Date()) + "," + osVersion;
                    // Each pending local record is read as a string with a first argument of 1;
                    // onLoginSynced later deletes or updates these same records, but only for
                    // codes 101, 102 or 103.
                    String videoPlayLogs = storage.videoPlayLogs(1, 0, 0, 0, 0, 0, "", "", 0, 0, "0", "");
                    String OfflineLoginVideoCounts = storage.recordStudentActivity(3, AppHelper.chapterIndex, 0);
                    String offlineTestResults = storage.syncChapterTestStatus(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    String offlineQTestResults = storage.syncQuarterlyTestStatus(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    loginSyncTask = new StartActivity.LoginSyncTask(offlineLoginDetails, networkDetails, videoPlayLogs, OfflineLoginVideoCounts, offlineTestResults, offlineQTestResults);
                    // The dialog shown above stays up until onLoginSynced dismisses it.
                    loginSyncTask.execute(new Void[]{(Void) null});
                }
                else {
                    handleOfflineLogin();
                }
            } else {
                // Position 0 is the placeholder that onCreate puts in front of the stored names,
                // so choosing it leads to an alert and not to activation.
                final String standardName = standardSpinner.getSelectedItem().toString();
                if (standardName.equals("Select Standard")) {
                    AppHelper.showAlertDialog(StartActivity.this, getString(R.string.SelectStandardActivate), getString(R.string.SelectStandardActivate_H), getString(R.string.alert_button_text_ok));
                } else {
                    // Activation is handled in ActivateSmartTool, which gets the spinner label as
                    // the selectedStandard extra.
                    Intent activateIntent = new Intent(this, ActivateSmartTool.class);
                    activateIntent.putExtra("selectedStandard", standardName);
                    startActivity(activateIntent);
                }
            }
        }
        catch (Exception ex) {
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Reached from the login button when there is no network and from onLoginSynced when the
     * server gave no reply. It shows the home screen only if the package expiry is in the future,
     * the clock is past the stored last-access day, and the offline-login count is below
     * AppHelper.batchSize; with batchSize 5, a count of 4 passes and a count of 5 shows the limit
     * alert.
     */
    private void handleOfflineLogin() {
        try {
            Date dtFromServer = AppHelper.dateTimeFormat.parse(AppHelper.expiryDate);
            // The stored value is a bare day, so midnight is appended to fit the shared date-time
            // format. Any clock time after that midnight passes, including later on the same day.
            Date lastAccess = AppHelper.dateTimeFormat.parse(storage.lastAccessDateTime("") + " 00:00:00");
            String title = "", message = "";
            // Offline login needs an unexpired package, a clock past the last synced date and a count under the limit
            if (System.currentTimeMillis() < dtFromServer.getTime()) {
                if (new Date().after(lastAccess)) {
                    // This path adds to the count through updateOfflineLoginCount(1), and a
                    // successful sync in onLoginSynced calls it with 2.
                    int limit = storage.getOfflineLoginCount();
                    if (limit < AppHelper.batchSize) {
                        loadingDialog.show();
                        // The 1000 ms post gives control back to the main loop first, so the
                        // spinner can draw before the database writes and navigation, which also
                        // run on the main thread.
                        delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                // Records the offline login, its login entry and student activity
                                // before leaving, so the next online sync has them to send.
                                storage.updateOfflineLoginCount(1);
                                storage.recordLoginLogout(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex, AppHelper.dateTimeFormat.format(new Date()), 1, AppHelper.appVersion, AppHelper.accountName);
                                storage.recordStudentActivity(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                                String appVersion = storage.appVersion(1, 0, "");
                                AppHelper.exerciseIndex = 1;
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    // Storage folders are created only when external storage is
                                    // mounted; without it, login still goes ahead.
                                    AppHelper.createStorageFolders(AppHelper.getStoragePath(1, StartActivity.this), storage.getRandomFolders(1), storage.getRandomFolderNames(1));
                                }
                                // Finishing before starting the next screen takes this screen off
                                // the back stack, so Back from home does not return here.
                                finish();
                                Intent homeIntent;
                                // A stored app version sends the student through
                                // DialogActivity.afterLogin, which builds the intent; otherwise
                                // HomeActivity opens directly. Both start at scroll position 0.
                                if (appVersion != "") {
                                    String[] appDetails = appVersion.split(",");
                                    homeIntent = DialogActivity.afterLogin(StartActivity.this, appVersion);
                                } else {
                                    homeIntent = new Intent(StartActivity.this, HomeActivity.class);
                                }
                                homeIntent.putExtra("ScrollPosition", 0);
                                startActivity(homeIntent);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, 1000);
                        // Returning here skips the shared alert below, which only the two failure
                        // branches fill in.
                        return;
                    } else {
                        title = getString(R.string.OfflineLoginLimit);
                        message = getString(R.string.OfflineLoginLimit_H);
                    }
                } else {
                    title = getString(R.string.DateNotMatched);
                    message = getString(R.string.DateNotMatched_H);
                }
                // One alert serves both the limit and the date-mismatch cases; title and message
                // come from whichever check failed.
                AppHelper.showAlertDialog(StartActivity.this, title, message, getString(R.string.alert_button_text_ok));
            } else {
                // An expired package gets a dialog that cannot be cancelled, so its OK button, and
                // through it restartApp, is the only way on.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Html.fromHtml(getString(R.string.PackageExpired)));
                builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.PackageExpired_H) + "</font>"));
                builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        restartApp();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        } catch (Exception ex){
            // Reached when expiryDate or the stored day cannot be parsed, as well as for other
            // failures above.
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Clears the login flag, deactivates the current package and deletes its files, then restarts
     * the app. Online, the restart waits for PackageCheckTask to report back; offline, it happens
     * at once. Both paths build the same relaunch intent.
     */
    private void restartApp()
    {
        offlineLoginFlag = 0;
        try {
            storage.deactivatePackage(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex);
            clearStandardFiles();
            if (checkNetworkType() == 1) {
                packageDialog = new ProgressDialog(this);
                packageDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                packageDialog.setIndeterminate(true);
                packageDialog.setCancelable(false);
                packageDialog.setMessage("Please wait...");
                packageDialog.setCanceledOnTouchOutside(false);
                packageDialog.show();
                packageCheckTask = new StartActivity.PackageCheckTask();
                packageCheckTask.execute(new Void[]{(Void) null});
            } else {
                AppHelper.clearSession();
                // The launcher intent for this app's own package, with the clear-task and new-task
                // flags, restarts from the entry activity on an empty task stack.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        } catch (Exception ex){
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Returns 1 only for a connected network of one of the eight listed types, writing its name
     * into networkType; a connected network of another type returns 0 and leaves networkType as it
     * was. For example, connected Wi-Fi gives "WIFI" and 1, and no active network gives 0.
     */
    private int checkNetworkType() {
        int networkCheck = 0;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnected()) {
                if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "MOBILE";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    networkType = "BLUETOOTH";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                    networkType = "DUMMY";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = "ETHERNET";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    networkType = "MOBILE_DUN";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    networkType = "VPN";
                } else if (nwInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    networkType = "WIMAX";
                } else {
                    return networkCheck;
                }
                networkCheck = 1;
            }
        }catch (Exception ex) {
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return networkCheck;
    }

    /**
     * Asks Firebase for a token only while the cached value is empty, then stores it. Any failure,
     * for example a null token, is ignored and the cached value stays empty. It runs on the sync
     * task's background thread.
     */
    private void registerPushToken() {
        try {
            if (AppHelper.selectedFile.equals("")) {
                AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
                storage.gcmToken(2, AppHelper.selectedFile);
            }
        } catch (Exception ex1) {
        }
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a directory
     * that still has entries.
     */
    private void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursively(child);

            fileOrDirectory.delete();
        } catch (Exception ex){
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Matches by label, so the text must equal an adapter entry exactly, including the " Standard"
     * and " (Active)" suffixes.
     */
    public void selectSpinnerItem(String text) {
        standardSpinner.setSelection(((ArrayAdapter) standardSpinner.getAdapter()).getPosition(text));
    }

    /**
     * Deletes the folder of the current standard only when external storage is mounted and
     * sectionIndex is positive. The path is the storage root, then AppHelper.storageFolderKey,
     * then the name getRandomName returns for that section.
     */
    public void clearStandardFiles() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (AppHelper.sectionIndex > 0) {
                String clearingStandard = storage.getRandomName(1, AppHelper.sectionIndex);
                String storagePath = AppHelper.getStoragePath(1, this);
                File folder = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" + clearingStandard);
                if (folder.exists()) {
                    deleteRecursively(folder);
                }
            }
        }
    }

    /**
     * Sets up the action bar and dialogs, registers the USB receiver when usbGuard is 1, reads
     * device details, fills the spinner, preselects an active subscription and wires the three
     * buttons. A failure in the device-detail block is ignored, so the spinner and buttons are
     * still set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        try {
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            android.support.v7.app.ActionBar actionbar = getSupportActionBar();
            actionbar.setIcon(R.mipmap.ic_launcher_new);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            LinearLayout linearLayout = findViewById(R.id.header_1);
            // An alpha of 128 out of 255 makes the header background about half transparent.
            linearLayout.getBackground().setAlpha(128);
            demoDialog = new ProgressDialog(this);
            demoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            demoDialog.setIndeterminate(true);
            demoDialog.setCancelable(false);
            demoDialog.setMessage("Please wait...");
            demoDialog.setCanceledOnTouchOutside(false);
            try {
                initDefaults();
                // The USB receiver is set up only when usbGuard is 1. If the "connected" extra
                // is true, a dialog that cannot be cancelled closes the whole task.
                if (AppHelper.usbGuard == 1) {
                    usbStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getExtras().getBoolean("connected")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                                builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                                builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                                builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finishAffinity();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.create().show();
                            }
                        }
                    };

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.hardware.usb.action.USB_STATE");
                    // This registration has no matching call in onCreate's failure path. onDestroy
                    // unregisters it and ignores the exception raised when it was never
                    // registered.
                    registerReceiver(usbStateReceiver, intentFilter);
                }
                Intent intent = getIntent();
                // May be null when the screen is opened without this extra.
                activatedStandard = intent.getStringExtra("ActivatedStandard");

                TextView versionText = findViewById(R.id.versionText);
                versionText.setText(getString(R.string.version_text) + " " + AppHelper.appVersion);

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // A new random session id is made each time the activity is created.
                sessionId = UUID.randomUUID().toString();
                deviceModel = Build.MODEL;
                deviceManufacturer = Build.MANUFACTURER;
                osVersion = Build.VERSION.RELEASE;
            } catch (Exception e) {
            }
            // The placeholder goes first, so the stored names start at position 1; a stored value
            // of "A,B" gives the entries Select Standard, A and B.
            String JSON_String = "Select Standard,";
            JSON_String += storage.getStandardNames(2);
            standardSpinner = findViewById(R.id.spinner1);
            String[] standardNames = JSON_String.split(",");
            ArrayAdapter<String> standardAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, standardNames);
            standardSpinner.setAdapter(standardAdapter);
            // A spinner also reports its first selection once laid out, so onItemSelected runs at
            // least once without any tap.
            standardSpinner.setOnItemSelectedListener(this);
            // The cached push token is loaded here, so registerPushToken contacts Firebase only
            // when none was stored.
            AppHelper.selectedFile = storage.gcmToken(1, "");
            JSON_String = "";
            // A subscription record holds six comma-separated fields: chapterIndex, sectionIndex,
            // expiryDate, unitIndex, selectedTopic and standard. For example, "12,3,E,7,T,9" sets
            // sectionIndex to 3 and selects "9 Standard (Active)".
            JSON_String = storage.studentSubscription("");
            String[] strArray = JSON_String.split(",");
            // A record counts as active only when its second field parses to a number above 0.
            if ((JSON_String != "") && (strArray.length > 0) && (Integer.parseInt(strArray[1]) > 0)) {
                AppHelper.chapterIndex = Integer.parseInt(strArray[0]);
                AppHelper.sectionIndex = Integer.parseInt(strArray[1]);
                AppHelper.expiryDate = strArray[2];
                AppHelper.unitIndex = Integer.parseInt(strArray[3]);
                AppHelper.selectedTopic = strArray[4];
                AppHelper.standard = strArray[5];
                // The device's ANDROID_ID becomes the account name, which the tasks send to the
                // server as androidid.
                AppHelper.accountName = androidId;
                selectSpinnerItem(strArray[5] + " Standard (Active)");
            }
            loginButton = findViewById(R.id.btn_login);
            loginButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onLoginClicked();
                        }
                    });
            helpButton = findViewById(R.id.helpbtn);
            helpButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String helpText = "<div style='padding-bottom:8px'>Website: <b>www.tutorapp.example</b></div>" +
                                    "<div style='padding-bottom:8px'>Email: info@tutorapp.example</div> " +
                                    "<div style='padding-bottom:8px'>Customer Care: 01234567890<br />" +
                                    "(Mon - Sat, 8 AM - 4 PM)</div>" +
                                    "<div style='padding-bottom:8px'>WhatsApp: 01234567890</div>";
                            AppHelper.showAlertDialog(StartActivity.this, helpText, getString(R.string.confim_h_help), getString(R.string.alert_button_text_close));
                        }
                    });
            // The demo button waits 800 ms behind a spinner, then opens DemoActivity on a cleared
            // task so this screen does not stay beneath it.
            findViewById(R.id.GoBacktoLogin).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    demoDialog.show();
                    delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            Intent alldemos = new Intent(StartActivity.this, DemoActivity.class);
                            alldemos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alldemos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            alldemos.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(alldemos);
                            if(demoDialog != null && demoDialog.isShowing()){
                                demoDialog.dismiss();
                            }
                        }
                    }, 800);
                }
            });
        } catch (Exception ex) {
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Each release has its own try block, so a failure while closing the database does not skip
     * unregistering the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            storage.close();
        } catch (Exception ex1) { }
        try {
            unregisterReceiver(usbStateReceiver);
        }catch (Exception ex){ }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Reset first, so a standard with no stored subscription falls back to the activation
        // path.
        offlineLoginFlag = 0;
        Button loginButton = (Button) findViewById(R.id.btn_login);
        try {
            String users_standard = parent.getItemAtPosition(pos).toString().trim();
            String JSON_String = "";
            if ((activatedStandard != null) && (activatedStandard != "")) {
                JSON_String = storage.studentSubscription(activatedStandard.trim());
                // Cleared after one use, so later selections look up the label the student picked.
                activatedStandard = "";
            } else {
                JSON_String = users_standard.equals("Select Standard") ? storage.studentSubscription("") : storage.studentSubscription(users_standard.replace("Standard", "").replace(" (Active)", "").trim());
            }
            // A stored subscription enables the button; when its expiry field is present, the
            // record is copied into AppHelper the same way onCreate does it, and offline login is
            // allowed.
            if (!JSON_String.equals("")) {
                loginButton.setEnabled(true);
                String[] strArray = JSON_String.split(",");
                selectSpinnerItem(users_standard + " Standard");
                if ((JSON_String != "") && (strArray.length > 1) && strArray[2] != "") {
                    offlineLoginFlag = 1;
                    AppHelper.chapterIndex = Integer.parseInt(strArray[0]);
                    AppHelper.sectionIndex = Integer.parseInt(strArray[1]);
                    AppHelper.expiryDate = strArray[2];
                    AppHelper.unitIndex = Integer.parseInt(strArray[3]);
                    AppHelper.selectedTopic = strArray[4];
                    AppHelper.standard = strArray[5];
                    AppHelper.accountName = androidId;
                    selectSpinnerItem(strArray[5] + " Standard (Active)");
                }
            } else {
                // With no stored subscription, only a real standard enables the button; the
                // placeholder leaves it as it was.
                if (!users_standard.equals("Select Standard")) {
                    loginButton.setEnabled(true);
                }
            }
            // The label shows which path onLoginClicked will take: login when flag is 1,
            // activation otherwise.
            if (offlineLoginFlag == 1) {
                loginButton.setText(R.string.login_btnname);
            } else {
                loginButton.setText(R.string.act_btnname);
            }
        } catch (Exception ex){
            AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Back clears AppHelper's session state before the default handling runs.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                AppHelper.clearSession();
                break;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Created on the main thread with the pending records and run once. doInBackground posts them,
     * sets loginResultCode and keeps the reply's detail fields, and onPostExecute hands over to
     * onLoginSynced on the main thread.
     */
    public class LoginSyncTask extends AsyncTask {
        /**
         * latestAppVersion starts at "-1", which is the value parsed and stored on a success code
         * when the reply has no details.
         */
        private String pathForPs = "", latestAppVersion = "-1", offlineLoginPending = "0", currentDateTime = "";
        private final String offlineLoginDetails, networkDetails, videoPlayLogs, OfflineLoginVideoCounts, offlineTestResults, offlineQTestResults;

        LoginSyncTask(String offlineLoginDetails, String networkDetails, String videoPlayLogs, String OfflineLoginVideoCounts, String offlineTestResults, String offlineQTestResults) {
            this.offlineLoginDetails = offlineLoginDetails;
            this.networkDetails = networkDetails;
            this.videoPlayLogs = videoPlayLogs;
            this.OfflineLoginVideoCounts = OfflineLoginVideoCounts;
            this.offlineTestResults = offlineTestResults;
            this.offlineQTestResults = offlineQTestResults;
            // Read on the main thread when the task is created; a value of "1" triggers an extra
            // gcmToken(3, ...) call after a successful sync.
            offlineLoginPending = storage.gcmToken(4, AppHelper.selectedFile);
            currentDateTime = AppHelper.dateTimeFormat.format(new Date()).toString();
        }

        /**
         * Always returns false; the outcome travels through loginResultCode and the fields. An
         * exception before the code is set leaves it at 0, which onLoginSynced treats as a general
         * error.
         */
        protected Boolean sendLoginDetails(Void... params) {
            try {
                // Fetched here, off the main thread, so the token can go out as gcmtoken in this
                // same request.
                registerPushToken();
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("studentid", String.valueOf(AppHelper.chapterIndex)));
                nameValuePairs.add(new BasicNameValuePair("standardid", String.valueOf(AppHelper.sectionIndex)));
                nameValuePairs.add(new BasicNameValuePair("uniqueactno", String.valueOf(AppHelper.unitIndex)));
                nameValuePairs.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                nameValuePairs.add(new BasicNameValuePair("appversioncode", String.valueOf(AppHelper.versionCode)));
                nameValuePairs.add(new BasicNameValuePair("androidid", AppHelper.accountName));
                nameValuePairs.add(new BasicNameValuePair("localdatetime", currentDateTime));
                nameValuePairs.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                nameValuePairs.add(new BasicNameValuePair("offlineLoginDetails", this.offlineLoginDetails));
                nameValuePairs.add(new BasicNameValuePair("networkDetails", this.networkDetails));
                nameValuePairs.add(new BasicNameValuePair("videoplaylogs", this.videoPlayLogs));
                nameValuePairs.add(new BasicNameValuePair("offlineloginplayvideocounts", this.OfflineLoginVideoCounts));
                nameValuePairs.add(new BasicNameValuePair("offlinetestresults", this.offlineTestResults));
                nameValuePairs.add(new BasicNameValuePair("offlineqtestresults", this.offlineQTestResults));
                JSONObject json = apiClient.sendRequest(getString(R.string.LoginDetailsPath), "POST", nameValuePairs);
                // A null reply becomes -99, which onLoginSynced turns into the offline-login
                // checks.
                if (json != null) {
                    loginResultCode = json.getInt("success");
                    JSONArray arrDetail = json.getJSONArray("details");
                    if (arrDetail.length() > 0) {
                        // Each detail overwrites the last one, so when there are several, the
                        // values from the final element are the ones kept.
                        for (int i = 0; i < arrDetail.length(); i++) {
                            JSONObject objDetail = arrDetail.getJSONObject(i);
                            // The server date is kept in AppHelper.selectedSubject and later saved
                            // as the last-access day that handleOfflineLogin compares against.
                            AppHelper.selectedSubject = objDetail.getString("serverdate");
                            latestAppVersion = objDetail.getString("latestappversion");
                            pathForPs = objDetail.getString("pathforps");
                        }
                    }
                } else {
                    loginResultCode = -99;
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLoginDetails((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoginSynced((Boolean) o);
        }

        @Override
        protected void onCancelled() {
            loginSyncTask = null;
        }

        /**
         * Runs on the main thread. Codes 101, 102 and 103 first share the sync cleanup, then 101
         * opens home, 102 shows the expired-package dialog, 103 shows the date-mismatch alert, -99
         * retries offline, and any other code shows the general error.
         */
        protected void onLoginSynced(final Boolean isSynced) {
            loginSyncTask = null;
            try {
                // The cleanup deletes exactly the login and video-log strings this task sent,
                // updates the offline count, and saves the server's version, path and date.
                if(loginResultCode == 101 || loginResultCode == 102 || loginResultCode == 103 ){
                    storage.appVersion(2, Integer.parseInt(latestAppVersion), pathForPs);
                    String x = storage.gcmToken(3, AppHelper.selectedFile);
                    if(!offlineLoginDetails.equals("")){
                        storage.deleteStudentLogins(offlineLoginDetails);
                    }
                    if(!videoPlayLogs.equals("")){
                        storage.deleteVideoPlayLogs(videoPlayLogs);
                    }
                    storage.updateOfflineLoginCount(2);
                    if(offlineLoginPending.equals("1")){
                        storage.gcmToken(3, AppHelper.selectedFile);
                        offlineLoginPending = "0";
                    }
                    storage.recordStudentActivity(4, AppHelper.chapterIndex, 0);
                    // Saving the server's date means the next offline check measures the device
                    // clock against the server's day, not the device's own.
                    storage.lastAccessDateTime(AppHelper.selectedSubject);
                    storage.syncChapterTestStatus(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    storage.syncQuarterlyTestStatus(2, AppHelper.chapterIndex, AppHelper.sectionIndex);
                }
                // Code 101 records the login and activity, prepares the storage folders, then
                // finishes this screen and opens home.
                if (loginResultCode == 101) {
                    loginResultCode = 0;
                    storage.recordLoginLogout(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex, AppHelper.dateTimeFormat.format(new Date()), 1, AppHelper.appVersion, AppHelper.accountName);
                    storage.recordStudentActivity(1, AppHelper.chapterIndex, AppHelper.sectionIndex);
                    AppHelper.exerciseIndex = 1;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        AppHelper.createStorageFolders(AppHelper.getStoragePath(1, StartActivity.this), storage.getRandomFolders(1), storage.getRandomFolderNames(1));
                    }
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    finish();
                    // Uses the app version saved by the cleanup above with the reply's
                    // latestappversion and pathforps.
                    Intent homeIntent = DialogActivity.afterLogin(StartActivity.this, storage.appVersion(1, 0, ""));
                    homeIntent.putExtra("ScrollPosition", 0);
                    startActivity(homeIntent);
                } else if(loginResultCode == 102){
                    loginResultCode = 0;
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    // Stops here if the activity is already finishing, so no dialog is built on a
                    // closing window.
                    if (isFinishing()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                    builder.setMessage(Html.fromHtml(getString(R.string.PackageExpired)));
                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.PackageExpired_H) + "</font>"));
                    builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            restartApp();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                } else if(loginResultCode == 103)
                {
                    loginResultCode = 0;
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (isFinishing()) return;
                    AppHelper.showAlertDialog(StartActivity.this, getString(R.string.DateNotMatched), getString(R.string.DateNotMatched_H), getString(R.string.alert_button_text_ok));
                }
                else {
                    if(loginResultCode == -99) {
                        loginResultCode = 0;
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // The dialog was dismissed first; handleOfflineLogin shows it again only
                        // if the offline checks pass.
                        handleOfflineLogin();
                    }
                    else{
                        // Also handles code 0, which is left when the request threw before any
                        // code was set.
                        loginResultCode = 0;
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        if (isFinishing()) return;
                        AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                    }
                }
            } catch (Exception ex) {
                loginResultCode = 0;
                if (isFinishing()) return;
                AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }

    /**
     * Sends the current ids to the package-expiry endpoint in the background and keeps the reply's
     * success value in packageStatus; onPackageChecked then dismisses packageDialog and relaunches
     * the app.
     */
    public class PackageCheckTask extends AsyncTask {
        private int packageStatus = 0;

        PackageCheckTask() {
        }

        protected Boolean checkPackageStatus(Void... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("studentid", String.valueOf(AppHelper.chapterIndex)));
                nameValuePairs.add(new BasicNameValuePair("standardid", String.valueOf(AppHelper.sectionIndex)));
                nameValuePairs.add(new BasicNameValuePair("uniqueactno", String.valueOf(AppHelper.unitIndex)));
                nameValuePairs.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                nameValuePairs.add(new BasicNameValuePair("androidid", AppHelper.accountName));
                JSONObject json = apiClient.sendRequest(getString(R.string.PackageExpiredPath), "POST", nameValuePairs);
                if (json != null) {
                    packageStatus = json.getInt("success");
                }
            } catch (Exception ex) { }
            return false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkPackageStatus((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPackageChecked((Boolean) o);
        }

        @Override
        protected void onCancelled() {
            packageCheckTask = null;
        }

        /**
         * Runs on the main thread after the check, whatever its outcome: clears the session and
         * restarts from the launcher activity on a fresh task.
         */
        protected void onPackageChecked(final Boolean isChecked) {
            packageCheckTask = null;
            try {
                if(packageDialog != null && packageDialog.isShowing()){
                    packageDialog.dismiss();
                }
                AppHelper.clearSession();
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            } catch (Exception ex) {
                if (isFinishing()) return;
                AppHelper.showAlertDialog(StartActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }
}
