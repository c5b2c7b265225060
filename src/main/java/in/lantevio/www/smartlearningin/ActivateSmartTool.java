/*
 * Collects an email, password and chosen standard, validates them, and posts an activation request
 * with device details to the server on a background task, then stores the returned subscription
 * locally. startActivation checks connectivity, which also fills networkType, then runs
 * validateInput, shows a blocking progress dialog, arms a 15-second watchdog on handler and starts
 * ActivationTask. The task's doInBackground sends the request and parses the reply into its own
 * fields. onPostExecute, back on the UI thread, either writes subscriptions to the local database
 * or picks an error dialog by responseCode. The progress dialog, the watchdog handler, the task
 * reference and the activate button's enabled state are shared between these steps and the
 * watchdog.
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
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the spinner's selection listener, so onItemSelected runs for each standard
 * the spinner reports as chosen.
 */
public class ActivateSmartTool extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Null unless usbGuard was 1 when onCreate ran.
     */
    private BroadcastReceiver usbReceiver;
    /**
     * Built at field initialisation with this activity as context. It is queried on the UI thread
     * in onCreate and onPostExecute, from the worker thread through refreshGcmToken, and closed in
     * onDestroy.
     */
    LanteVioDatabase database = new LanteVioDatabase(this);
    /**
     * Used only from doInBackground to send the activation POST and return the parsed JSON reply,
     * or null.
     */
    JsonHttpClient apiClient = new JsonHttpClient();
    Spinner standardSpinner;
    FirebaseAnalytics analytics;
    /**
     * Holds the running request. It is set in startActivation and reset to null in onPostExecute
     * or onCancelled, so the watchdog cancels only a task that has not yet finished.
     */
    private ActivationTask activationTask = null;

    // UI references.
    private EditText emailInput, passwordInput;
    private Button activateButton, helpButton;

    /**
     * Device details joined into the mobiledetails parameter. androidId, installId, deviceModel,
     * deviceManufacturer and androidVersion are filled in onCreate, and networkType is filled by
     * checkConnectivity.
     */
    private String androidId, deviceId, simSerial, macAddress, deviceSerial, installId, deviceModel, deviceManufacturer, androidVersion, networkType;

    /**
     * Spinner text captured at each activation attempt. onItemSelected clears the credentials only
     * when a new choice differs from it, and it is null until the first attempt.
     */
    private String lastStandard;
    /**
     * Recreated on each attempt; removeCallbacksAndMessages(null) on it drops the pending
     * watchdog.
     */
    Handler handler;
    /**
     * Shared by startActivation, the watchdog and onPostExecute. Each dismisses it only if it is
     * still showing, so whichever runs second does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Entry point from the activate button and from the password field's done action. It checks
     * connectivity, then validation, then shows the progress dialog, arms the watchdog and starts
     * the task. Failing either check stops before any request is sent, and any exception shows the
     * general error dialog instead.
     */
    private void startActivation() {
        try {
            // Recorded before the checks, so even a rejected attempt updates the standard that
            // onItemSelected compares against.
            lastStandard = standardSpinner.getSelectedItem().toString();
            // Must run before the task is built, because it sets networkType, which doInBackground
            // puts into the mobile details.
            int status = checkConnectivity();
            if (status == 1) {
                boolean cancel = false;
                if (!validateInput()) {
                    cancel = true;
                }
                // A validation failure leaves the button enabled so the user can correct the form
                // and retry.
                if (cancel) {
                    activateButton.setEnabled(true);
                } else {
                    // Disabled while the request is pending so repeated taps cannot start a second
                    // task. onPostExecute and the watchdog turn it back on.
                    activateButton.setEnabled(false);

                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.WaitMessge));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Neither touch nor back can dismiss the dialog, so the form stays blocked
                    // until onPostExecute or the watchdog closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Lowercased to match validateInput, which tests the same lowercased text
                    // against a lowercase-only pattern.
                    String emailStr = emailInput.getText().toString().toLowerCase();
                    String passwordStr = passwordInput.getText().toString();
                    // Strips the word Standard from the spinner text: "Standard 5" becomes " 5",
                    // then "5" after trim. This stripped value is sent to the server and later
                    // passed on to the next screen.
                    String standardStr = standardSpinner.getSelectedItem().toString().replace("Standard", "").trim();

                    // Created on the UI thread, so the watchdog below also runs on the UI thread
                    // and may touch views.
                    handler = new Handler();
                    // Starts a 15-second watchdog that cancels the request, so a late reply cannot
                    // cross a new attempt, shows the "server busy or no internet" alert,
                    // re-enables the button and dismisses the progress dialog.
                    // onPostExecute removes it with removeCallbacksAndMessages on success, on
                    // response codes 2 to 6, and when post-processing throws. Any path that does
                    // not remove it lets the alert appear later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activationTask != null) {
                                activationTask.cancel(true);
                            }
                            AppHelper.showAlertDialog(ActivateSmartTool.this, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                            activateButton.setEnabled(true);

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 15000);

                    // The task keeps these three strings, so edits made to the form after this
                    // point do not affect this request.
                    activationTask = new ActivationTask(emailStr, passwordStr, standardStr);
                    // An AsyncTask instance can be executed only once, which is why a new one is
                    // built for every attempt.
                    activationTask.execute((Void) null);
                }
            } else {
                // No usable connection: checkConnectivity returned 0 for no active network, a
                // disconnected one, or a type outside the eight it recognises.
                AppHelper.showAlertDialog(this, getString(R.string.AppActMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Returns 1 when an active, connected network of a recognised type exists, and records its
     * type name in networkType; otherwise returns 0. For example, a connected Wi-Fi network gives
     * 1 and networkType "WIFI". On exception it shows the error dialog and still returns 0, so
     * startActivation then also shows its no-connection alert.
     */
    private int checkConnectivity() {
        int status = 0;
        try {
            ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn_manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which is treated
            // the same as being disconnected.
            if (info == null || !info.isConnected())
                return status;
            else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "MOBILE";
                } else if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    networkType = "BLUETOOTH";
                } else if (info.getType() == ConnectivityManager.TYPE_DUMMY) {
                    networkType = "DUMMY";
                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = "ETHERNET";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    networkType = "MOBILE_DUN";
                } else if (info.getType() == ConnectivityManager.TYPE_VPN) {
                    networkType = "VPN";
                } else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
                    networkType = "WIMAX";
                } else {
                    // An unrecognised type returns 0 before status is set, and networkType keeps
                    // any earlier value.
                    return status;
                }

                status = 1;
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return status;
    }

    /**
     * Carries one activation request. doInBackground fills the result fields off the UI thread and
     * onPostExecute reads them on the UI thread; AsyncTask orders the two, so these fields need no
     * locking.
     */
    public class ActivationTask extends AsyncTask<Void, Void, Boolean> {

        private final String emailId;
        private final String password;
        private final String standard;
        /**
         * Starts at 99, which onPostExecute treats as a general failure. It stays 99 when an
         * exception is thrown before the server's success value is read.
         */
        private int responseCode = 99;
        /**
         * Zero until a details row is read.
         */
        private int studentId = 0;
        private int standardId = 0;
        private int uniqueActNo = 0;

        /**
         * Empty until filled from a details row; packageMap chooses the storage branch in
         * onPostExecute.
         */
        private String expiryDate = "";
        private String packageMap = "";
        private String subjectNames = "";
        private String localDateTime="";
        ActivationTask(String emailId, String password, String standard) {
            this.emailId = emailId;
            this.password = password;
            this.standard = standard;
            // Timestamp taken when the task is built on the UI thread, before the request starts,
            // and sent as localdatetime.
            localDateTime = AppHelper.dateTimeFormat.format(new Date()).toString();
        }

        /**
         * Runs on a worker thread: it ensures a messaging token, builds the POST fields and sends
         * them to the ActivateAppPath resource. It sets responseCode from the reply's success
         * value, or to -99 for a null reply. It returns true only when success is 1 and the
         * details parsed, but onPostExecute branches on responseCode rather than on this value.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean authenticated = false;
            try
            {
                // Runs first so the gcmtoken parameter below carries a token fetched now if none
                // was cached.
                refreshGcmToken();

                // Eleven values joined with commas in a fixed order: the ten device fields
                // followed by the app version. A field that has no value appears as the text null.
                String dbMobileDetails = androidId + "," + deviceId + "," + simSerial + "," + macAddress + "," + deviceSerial + "," + installId + "," + deviceModel + "," + deviceManufacturer + "," + androidVersion + "," + networkType + "," + AppHelper.appVersion;

                List<NameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("emailid", emailId));
                postParameters.add(new BasicNameValuePair("password", password));
                postParameters.add(new BasicNameValuePair("standard", standard));
                postParameters.add(new BasicNameValuePair("localdatetime", localDateTime));
                postParameters.add(new BasicNameValuePair("mobiledetails", dbMobileDetails));
                postParameters.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                postParameters.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));

                // Blocks this worker thread until the reply arrives; the watchdog's cancel(true)
                // interrupts this thread.
                JSONObject jsonObject = apiClient.sendRequest(getString(R.string.ActivateAppPath), "POST", postParameters);

                if (jsonObject != null) {
                    // getInt throws when success is missing or not numeric, which leaves
                    // responseCode at 99.
                    responseCode = jsonObject.getInt("success");
                    if (responseCode == 1) {

                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        if (jsonArray.length() > 0) {
                            // Each row overwrites the same fields, so with several rows only the
                            // last row's values are kept. An empty array leaves the defaults in
                            // place and still counts as authenticated.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rowJsonObject = jsonArray.getJSONObject(i);
                                studentId = rowJsonObject.getInt("studentid");
                                standardId = rowJsonObject.getInt("standardid");
                                uniqueActNo = rowJsonObject.getInt("uniqueactno");
                                expiryDate = rowJsonObject.getString("expirydate");
                                packageMap = rowJsonObject.getString("packagemap");
                                subjectNames = rowJsonObject.getString("subjectanmes");
                                // The serverdate value goes into AppHelper.selectedSubject, which
                                // onPostExecute later passes to lastAccessDateTime.
                                AppHelper.selectedSubject = rowJsonObject.getString("serverdate");
                            }
                        }
                        authenticated = true;
                    }
                } else {
                    responseCode = -99;
                }
            }
            catch (Exception ex)
            {
                // Any parse or network exception ends here, and responseCode keeps whatever value
                // it had reached when the exception was thrown.
                authenticated = false;
            }

            return authenticated;
        }

        /**
         * Runs on the UI thread after doInBackground finishes without being cancelled. For code 1
         * it stores the subscriptions, saves the token and server date, drops the watchdog and
         * shows the success dialog. For codes 2 to 6 it shows a help dialog with a code-specific
         * message, and for 99 and -99 it shows the general error. The button is re-enabled on
         * every path.
         */
        @Override
        protected void onPostExecute(final Boolean authenticated) {
            // Cleared first so a watchdog firing after this point finds no task to cancel.
            activationTask = null;
            String dialogTitle = "";
            String dialogMessage = "";

            try {
                if (responseCode == 1) {


                    // The three codes 89, 90 and 91 write fixed sets of standard ids instead of
                    // the single returned standardId. Code 89 writes all ten ids that 90 and 91
                    // write between them: 90 writes 1, 2, 201, 202 and 203, and 91 writes 204 to
                    // 208.
                    if (packageMap.equals("89") || packageMap.equals("90")||packageMap.equals("91")) {

                        // Bundle packages: replace any existing subscription for each covered standard
                        String checkDataId;
                        // For each id the steps are the same: query with mode 1, and if that
                        // returns a non-empty string, call again with mode 2 for the same id, then
                        // insert. Every row shares the returned studentId, uniqueActNo and
                        // expiryDate, and the returned subjectNames is not used in this branch.
                        if (packageMap.equals("89")) {
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 1);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 1);
                            }
                            database.insertSubscription(studentId, 1, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 2);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 2);
                            }
                            database.insertSubscription(studentId, 2, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 201);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 201);
                            }
                            database.insertSubscription(studentId, 201, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 202);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 202);
                            }
                            // From id 202 on, the package string and subject list differ from
                            // those used for ids 1, 2 and 201.
                            database.insertSubscription(studentId, 202, uniqueActNo, expiryDate, "43#7", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,WorkSheet");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 203);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 203);
                            }
                            database.insertSubscription(studentId, 203, uniqueActNo, expiryDate, "43#7", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,WorkSheet");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 204);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 204);
                            }
                            // Id 204 gets its own package string and subject list, distinct from
                            // those of ids 205 to 208.
                            database.insertSubscription(studentId, 204, uniqueActNo, expiryDate, "55#4", "Maths,EVS,English R/W/G,Hindi R/W/G,Olympiad,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 205);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 205);
                            }
                            database.insertSubscription(studentId, 205, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 206);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 206);
                            }
                            database.insertSubscription(studentId, 206, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 207);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 207);
                            }
                            database.insertSubscription(studentId, 207, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 208);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 208);
                            }
                            database.insertSubscription(studentId, 208, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                        } else if (packageMap.equals("90"))
                        {

                            // Same sequence as the first branch for its first five ids, with the
                            // same package strings and subject lists.
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 1);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 1);
                            }
                            database.insertSubscription(studentId, 1, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 2);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 2);
                            }
                            database.insertSubscription(studentId, 2, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 201);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 201);
                            }
                            database.insertSubscription(studentId, 201, uniqueActNo, expiryDate, "43#B", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,Literature");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 202);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 202);
                            }
                            database.insertSubscription(studentId, 202, uniqueActNo, expiryDate, "43#7", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,WorkSheet");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 203);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 203);
                            }
                            database.insertSubscription(studentId, 203, uniqueActNo, expiryDate, "43#7", "Maths,Science,Social Science,English R/W/G,Hindi R/W/G,Vedic,Olympiad,AIOTS,Sanskrit,WorkSheet");

                        }

                        else if (packageMap.equals("91")) {

                            // Same sequence as the first branch for its last five ids.
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 204);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 204);
                            }
                            database.insertSubscription(studentId, 204, uniqueActNo, expiryDate, "55#4", "Maths,EVS,English R/W/G,Hindi R/W/G,Olympiad,WorkSheet");
                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 205);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 205);
                            }
                            database.insertSubscription(studentId, 205, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 206);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 206);
                            }
                            database.insertSubscription(studentId, 206, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 207);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 207);
                            }
                            database.insertSubscription(studentId, 207, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");

                            checkDataId = database.checkOrDeleteSubscription(1, AppHelper.chapterIndex, 208);
                            if (!checkDataId.equals("")) {
                                database.checkOrDeleteSubscription(2, AppHelper.chapterIndex, 208);
                            }
                            database.insertSubscription(studentId, 208, uniqueActNo, expiryDate, "37#4", "Maths,English R/W/G,Hindi R/W/G,EVS,WorkSheet");


                        }


                    }
                    else
                    {

                        // Any other code stores a single row exactly as the server returned it.
                        database.insertSubscription(studentId, standardId, uniqueActNo, expiryDate, packageMap, subjectNames);
                    }

                    // Saved with mode 3 on every success, so the token sent with this request is
                    // recorded locally.
                    database.gcmToken(3, AppHelper.selectedFile);
                    // Uses the serverdate value stored during doInBackground.
                    database.lastAccessDateTime(AppHelper.selectedSubject);

                    if (handler != null) {
                        // Drops the pending watchdog before the dialog, so the busy alert cannot
                        // follow a success.
                        handler.removeCallbacksAndMessages(null);
                    }

                    // Dialogs are skipped when the activity is finishing, because showing a dialog
                    // on a finishing activity can throw.
                    if (!isFinishing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivateSmartTool.this);
                        // Both message and title are parsed as HTML; the title is coloured through
                        // a font tag.
                        dialog.setMessage(Html.fromHtml(getString(R.string.ActivatedSuccessfullMessage)));
                        dialog.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.ActivatedSuccessfullMessage_H) + "</font>"));
                        dialog.setPositiveButton(getString(R.string.alert_button_text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // NEW_TASK together with CLEAR_TASK replaces the whole
                                        // back stack, so going back from the next screen does not
                                        // return here. The stripped standard, for example "5",
                                        // goes along as ActivatedStandard.
                                        Intent intent = new Intent(ActivateSmartTool.this, DemoActivity.class);
                                        intent.putExtra("ActivatedStandard", standard);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        // Not cancelable, so the only way out is the button that moves on to the
                        // next screen.
                        dialog.setCancelable(false);
                        dialog.create().show();
                    }
                } else if (responseCode == 2) {
                    if (!isFinishing()) {
                        // Codes 2 to 6 only collect a title and message here; one shared block
                        // below shows them together with the help text.
                        dialogTitle = getString(R.string.InvalidEmailOrPassword_H);
                        dialogMessage = getString(R.string.InvalidEmailOrPassword);
                    }
                } else if (responseCode == 3) {
                    if (!isFinishing()) {
                        dialogTitle = getString(R.string.IncorrectStandard_H);
                        dialogMessage = getString(R.string.IncorrectStandard);
                    }
                } else if (responseCode == 4) {
                    if (!isFinishing()) {
                        dialogTitle = getString(R.string.NotAbleToActivateNow_H);
                        dialogMessage = getString(R.string.NotAbleToActivateNow);
                    }
                } else if (responseCode == 5) {
                    if (!isFinishing()) {
                        dialogTitle = getString(R.string.DiffMobileAct_H);
                        dialogMessage = getString(R.string.DiffMobileAct);
                    }
                } else if (responseCode == 6) {
                    if (!isFinishing()) {
                        dialogTitle = getString(R.string.DateNotMatched_H);
                        dialogMessage = getString(R.string.DateNotMatched);
                    }
                } else if (responseCode == 99) {
                    if (!isFinishing()) {
                        AppHelper.showAlertDialog(ActivateSmartTool.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                    }
                } else if (responseCode == -99) {
                    if (!isFinishing()) {
                        AppHelper.showAlertDialog(ActivateSmartTool.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                    }
                }
                // Shared by codes 2 to 6. A missing title, which happens when the activity was
                // finishing, falls back to the help title, and any code-specific message is
                // wrapped in a padded block placed ahead of the fixed contact text.
                if (responseCode == 2 || responseCode == 3 || responseCode == 4 || responseCode == 5 || responseCode == 6) {
                    if (dialogTitle.equals("")) {
                        dialogTitle = getString(R.string.confim_h_help);
                    }
                    if (!dialogMessage.equals("")) {
                        dialogMessage = "<div style='padding-bottom:8px'>" + dialogMessage + "</div>";
                    }

                    String message = dialogMessage + "<div style='padding-bottom:8px'><font color=#f44336><b>Need Help?</b></font></div><div style='padding-bottom:8px'>Email: support@studyapp.example</div> <div style='padding-bottom:8px'>Customer Care: 09000000000<br />(Mon - Sat, 8 AM - 4 PM)</div><div style='padding-bottom:8px'>WhatsApp: 09000000000</div>";
                    AppHelper.showAlertDialog(ActivateSmartTool.this, message, dialogTitle, getString(R.string.alert_button_text_close));
                    // The dialog and the watchdog removal happen in the same UI-thread turn, so
                    // the watchdog cannot run between them.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }

                // The progress dialog is dismissed on every non-exception path, including unknown
                // response codes, and on the exception path in the catch below.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Reached when a database call or dialog build throws; only the general error is
                // shown, after which the watchdog and progress dialog are cleared as on the other
                // paths.
                if (!isFinishing()) {
                    AppHelper.showAlertDialog(ActivateSmartTool.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Outside the try, so the button is re-enabled whatever the response code and whether
            // or not an exception occurred.
            activateButton.setEnabled(true);
        }

        /**
         * Called instead of onPostExecute after the watchdog's cancel(true). It only clears the
         * task reference, since the watchdog itself has already dismissed the dialog and
         * re-enabled the button.
         */
        @Override
        protected void onCancelled() {
            activationTask = null;
        }
    }

    /**
     * Fetches a messaging token only when AppHelper.selectedFile, loaded in onCreate, is empty,
     * and stores the new token with mode 2. Any exception, including one from a null getToken
     * result, is swallowed, so activation continues with the empty value.
     */
    private void refreshGcmToken() {
        try
        {
            if (AppHelper.selectedFile.equals("")) {
                AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
                database.gcmToken(2, AppHelper.selectedFile);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Selects the spinner entry whose text equals standard exactly; ArrayAdapter.getPosition
     * returns -1 when no entry matches.
     */
    public void selectStandard(String standard) {
        int pos = 0;
        ArrayAdapter adapter = (ArrayAdapter) standardSpinner.getAdapter();
        pos = adapter.getPosition(standard);
        standardSpinner.setSelection(pos);
    }

    /**
     * Checks, in order, the standard choice, then the email (present, contains @, at most 51
     * characters, matches the pattern), then the password. Once a check fails, isvalid skips the
     * later checks, so only one alert appears and focus moves to the field at fault. Returns false
     * once any check has failed.
     */
    public boolean validateInput() {
        boolean isvalid = true;

        try {
            String emailStr = emailInput.getText().toString().toLowerCase();
            String passwordStr = passwordInput.getText().toString();
            String standardStr = standardSpinner.getSelectedItem().toString();
            // Index 0 of the spinner holds this placeholder, which onCreate adds.
            if (standardStr.equals("Select Standard")) {
                AppHelper.showAlertDialog(this, getString(R.string.SelectStandard), getString(R.string.SelectStandard_H), getString(R.string.alert_button_text_ok));
                standardSpinner.setFocusable(true);
                standardSpinner.setFocusableInTouchMode(true);
                standardSpinner.requestFocus();
                isvalid = false;
            }

            if (isvalid) {
                // Any entry whose text contains Active is rejected with its own message.
                if (standardStr.contains("Active")) {
                    AppHelper.showAlertDialog(this, getString(R.string.SelectDiffStandard), getString(R.string.SelectDiffStandard_H), getString(R.string.alert_button_text_ok));
                    standardSpinner.setFocusable(true);
                    standardSpinner.setFocusableInTouchMode(true);
                    standardSpinner.requestFocus();
                    isvalid = false;
                }
            }

            if (isvalid) {
                if (emailStr.isEmpty()) {
                    AppHelper.showAlertDialog(this, getString(R.string.EnterEmail), getString(R.string.EnterEmail_H), getString(R.string.alert_button_text_ok));
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    isvalid = false;
                }
            }

            if (isvalid) {
                if (!emailStr.contains("@")) {
                    AppHelper.showAlertDialog(this, getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    isvalid = false;
                }
            }

            if (isvalid) {
                // A length over 51 fails; exactly 51 characters passes this check.
                if (emailStr.length() > 51) {
                    AppHelper.showAlertDialog(this, getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    isvalid = false;
                }
            }

            if (isvalid) {
                String emailPattern = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,3})$";
                Pattern pattern = Pattern.compile(emailPattern);
                Matcher matcher = pattern.matcher(emailStr);
                if (!matcher.matches()) {
                    AppHelper.showAlertDialog(this, getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    isvalid = false;
                }
            }

            // The password is only checked for being empty; no length or content rule applies.
            if (isvalid) {
                if (passwordStr.isEmpty()) {
                    AppHelper.showAlertDialog(this, getString(R.string.EnterPassword), getString(R.string.EnterPassword_H), getString(R.string.alert_button_text_ok));
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                    isvalid = false;
                }
            }

        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }

        return isvalid;
    }


    /**
     * Sets up the screen: analytics, the action bar, the version label, the optional USB receiver,
     * device details, the standard list and the input handlers, then preselects the standard
     * passed in the intent. Any exception during setup shows the general error and leaves the
     * remaining steps undone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_smart_tool);
        try {
            analytics=FirebaseAnalytics.getInstance(this);
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            LinearLayout toolbarLayout = findViewById(R.id.header_1);
            // Alpha 128 out of 255 makes the header background about half transparent.
            toolbarLayout.getBackground().setAlpha(128);

            TextView versionText = findViewById(R.id.versionText);
            versionText.setText(getString(R.string.version_text) + " " + AppHelper.appVersion);

            // The USB-state receiver is set up only when usbGuard is 1. When a connection is
            // reported, the dialog's only button closes the whole task with finishAffinity.
            if (AppHelper.usbGuard == 1) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // Only a true connected extra shows the dialog; a broadcast reporting
                        // disconnection does nothing.
                        if (intent.getExtras().getBoolean("connected")) {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivateSmartTool.this);
                            dialog.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            dialog.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            dialog.setPositiveButton(getString(R.string.alert_button_text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishAffinity();
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.create().show();
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                // Registered here in onCreate and unregistered in onDestroy, so it stays active
                // while the screen exists.
                registerReceiver(usbReceiver, filter);
            }
            // Inner try: a failure while reading device details leaves those fields null but does
            // not stop the rest of the setup.
            try {
                TelephonyManager tManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // A fresh random id is made each time this screen is created, so it differs
                // between visits.
                installId = UUID.randomUUID().toString();
                deviceModel = Build.MODEL;
                deviceManufacturer = Build.MANUFACTURER;
                androidVersion = Build.VERSION.RELEASE;
            } catch (Exception ex) {
            }

            // The placeholder comes first, so the database's names start at index 1. For example,
            // a returned "Standard 1,Standard 2 (Active)" gives three entries.
            String standardList = "Select Standard" + "," + database.getStandardNames(3);
            // Loads the stored token with mode 1 before any activation; refreshGcmToken fetches a
            // new one only if this value is empty.
            AppHelper.selectedFile = database.gcmToken(1, "");
            String[] standardArray = standardList.split(",");
            standardSpinner = findViewById(R.id.spinner1);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, standardArray);
            standardSpinner.setAdapter(adapter);
            standardSpinner.setOnItemSelectedListener(this);

            // Set up the activation form
            activateButton = findViewById(R.id.btn_activate);
            helpButton = findViewById(R.id.btn_help);
            emailInput = findViewById(R.id.input_email);
            passwordInput = findViewById(R.id.input_password);

            // Both this button and the password field's done action lead to startActivation.
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivation();
                }
            });

            helpButton = findViewById(R.id.btn_help);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "<div style='padding-bottom:8px'>Website: <b>www.studyapp.example</b></div>" +
                            "<div style='padding-bottom:8px'>Email: support@studyapp.example</div> " +
                            "<div style='padding-bottom:8px'>Customer Care: 09000000000<br />(Mon - Sat, 8 AM - 4 PM)</div>" +
                            "<div style='padding-bottom:8px'>WhatsApp: 09000000000</div>";
                    AppHelper.showAlertDialog(ActivateSmartTool.this, message, getString(R.string.confim_h_help), getString(R.string.alert_button_text_close));
                }
            });

            // The incoming selectedStandard loses its " (Active)" and " (Free Demo)" suffixes
            // before lookup, so "Standard 5 (Active)" becomes "Standard 5". Without this extra the
            // call throws, and the outer catch then skips the password listener and keyboard
            // setting.
            String activatedStandard = getIntent().getStringExtra("selectedStandard").replace(" (Active)", "");
            activatedStandard = activatedStandard.replace(" (Free Demo)", "");
            selectStandard(activatedStandard.trim());
            standardSpinner.requestFocus();

            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Fires on a hardware Enter key or on the keyboard's done action. Returning
                    // false lets the system's default handling of the action continue as well.
                    if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                        startActivation();
                    }

                    return false;
                }
            });

            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Releases the database; a failure while closing is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
        } catch (Exception ex) {
        }
        try {
            // Unregistering throws when the receiver was never registered, for example when
            // usbGuard was not 1. That exception is swallowed on purpose.
            unregisterReceiver(usbReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the credentials when the chosen entry differs from lastStandard, which is null before
     * the first attempt, so any callback before then clears them. It enables the activate button
     * for any real entry without (Active) and never disables it, leaving that to startActivation.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
        try {
            String selectedStandard = standardSpinner.getSelectedItem().toString();
            // Looked up again by id; this is the same view held in activateButton.
            Button getActivatedButton = (Button) findViewById(R.id.btn_activate);
            if (!selectedStandard.equals(lastStandard)) {
                emailInput.setText("");
                passwordInput.setText("");
            }

            if (!selectedStandard.contains("(Active)")) {
                if (!selectedStandard.equals("Select Standard")) {
                    getActivatedButton.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
