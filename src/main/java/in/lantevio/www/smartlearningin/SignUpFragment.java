/*
 * Runs a sign-up form: it wires the name, email and mobile fields, two spinners and an identity
 * radio group, and moves keyboard focus through them in that order. Tapping activate calls
 * attemptSignUp, which checks connectivity with detectNetworkType and then the fields with
 * validateInputs. If both pass, it shows a spinner dialog, arms a 15-second timeout and starts
 * SignUpTask. The task posts the form and a comma-joined device string off the UI thread, and
 * onPostExecute stores the result locally, cancels the timeout and either opens the demo screen or
 * shows an error. identityType, networkType, progressDialog, timeoutHandler and the static buttons
 * are shared across these steps.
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpFragment extends android.support.v4.app.Fragment {
    /**
     * Created only when AppHelper.usbGuard is 1. onDestroyView unregisters it and ignores any
     * exception, which covers the case where it was never registered.
     */
    private BroadcastReceiver usbReceiver;
    /**
     * A new handler is created for each submit. onPostExecute clears all of its callbacks, so the
     * 15-second timeout message is dropped once a reply has been handled.
     */
    Handler timeoutHandler;
    /**
     * Set in onAttach, which runs before onCreateView, so the analytics, database and timeout code
     * can use it.
     */
    android.support.v4.app.FragmentActivity activity;
    /**
     * Replaced on every tap of either back-to-login link. Each tap posts its own 500 ms navigation
     * runnable.
     */
    private Handler backHandler;
    FirebaseAnalytics analytics;
    /**
     * onCreateView creates one instance for the login links, and attemptSignUp replaces it with a
     * fresh one on each submit. The timeout and onPostExecute dismiss whichever instance the field
     * holds at that moment.
     */
    private ProgressDialog progressDialog;
    private EditText nameInput, emailInput, mobileInput;
    /**
     * Static, so these hold the buttons from the most recently inflated view. The timeout runnable
     * and onPostExecute re-enable activateButton through this field.
     */
    static Button activateButton, helpButton;
    Spinner standardSpinner, stateSpinner;
    RadioGroup identityGroup;
    /**
     * Stays 0 until a radio button is picked, and validateInputs rejects a submit while it is 0.
     */
    int identityType = 0;   // 1 -S, 2 -P, 3 -T
    JsonHttpClient httpClient = new JsonHttpClient();    //Http Client
    private SignUpTask signUpTask = null;
    boolean standardSelectionSeen = false;
    boolean stateSelectionSeen = false;
    /**
     * Filled in onCreateView, except networkType, which detectNetworkType sets. SignUpTask joins
     * all of them into one comma-separated string.
     */
    private String androidId, deviceDetail1, deviceDetail2, deviceDetail3, deviceDetail4, uuid, deviceModel, deviceManufacturer, androidVersion, networkType;
    LanteVioDatabase dbHelper = null;

    /**
     * Builds the form's behaviour on the inflated layout inside one try block. If any setup step
     * throws, the general error dialog is shown and the layout is still returned with whatever
     * listeners were already attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout is inflated without parent layout params. It is returned
        // unchanged at the end.
        View fragLayout = inflater.inflate(R.layout.fragment_sign_up, null);

        try {
            analytics = FirebaseAnalytics.getInstance(activity);
            dbHelper = new LanteVioDatabase(activity);
            AppHelper.blockScreenshots(getActivity());
            // This dialog cannot be cancelled or dismissed by an outside touch, so it stays up for
            // the whole 500 ms delay before returning to login.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.WaitMessge));
            progressDialog.setCanceledOnTouchOutside(false);
            if (AppHelper.usbGuard == 1) {
                // USB_STATE broadcasts carry a boolean "connected" extra. When it is true, a
                // dialog that cannot be cancelled appears, and its only button calls
                // finishAffinity, which closes this activity and the ones below it in the task.
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        boolean usbConnected = extras.getBoolean("connected");
                        if (usbConnected == true) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().finishAffinity();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                // Registered on the host activity rather than the fragment, so onDestroyView must
                // unregister it through getActivity.
                getActivity().registerReceiver(usbReceiver, filter);
            }
            // Failures while reading device details are ignored. Any field not yet assigned stays
            // null, and string concatenation in SignUpTask then writes it as the text "null".
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));

                androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                // A new random UUID is made each time the view is created, so reopening the form
                // sends a different value.
                uuid = UUID.randomUUID().toString();
                deviceModel = android.os.Build.MODEL;
                deviceManufacturer = android.os.Build.MANUFACTURER;
                androidVersion = android.os.Build.VERSION.RELEASE;
            } catch (Exception e) {
            }
            // SHOW VERSION INFO
            TextView versionText = fragLayout.findViewById(R.id.versionText);
            versionText.setText(getString(R.string.version_text) + " " + AppHelper.appVersion);


            TextView linkText = fragLayout.findViewById(R.id.GoBacktoLogin);
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the dialog first, then after 500 ms replaces this form with
                    // SignInFragment and dismisses the dialog. addToBackStack lets Back return to
                    // the sign-up form.
                    progressDialog.show();

                    backHandler = new Handler();
                    backHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            SignInFragment signInFragment = new SignInFragment(); // Create new fragment to show
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.SignUpFragmentLayout, signInFragment, null).addToBackStack(null).commit();  // Replace this fragment with it

                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 500);
                }
            });

            // The second login link behaves exactly like the first: same 500 ms delay, same
            // container, same back-stack entry.
            TextView linkText2 = fragLayout.findViewById(R.id.GoBacktoLogin2);
            linkText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.show();

                    backHandler = new Handler();
                    backHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            SignInFragment signInFragment = new SignInFragment(); // Create new fragment to show
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.SignUpFragmentLayout, signInFragment, null).addToBackStack(null).commit();  // Replace this fragment with it

                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 500);
                }
            });

            nameInput = fragLayout.findViewById(R.id.input_name);
            emailInput = fragLayout.findViewById(R.id.input_email);
            mobileInput = fragLayout.findViewById(R.id.input_mobile);
            standardSpinner = fragLayout.findViewById(R.id.spinner1);
            stateSpinner = fragLayout.findViewById(R.id.spinner2);
            activateButton = fragLayout.findViewById(R.id.btn_activate);
            helpButton = fragLayout.findViewById(R.id.btn_help);
            identityGroup = fragLayout.findViewById(R.id.radio_btn_group);
            // Starts with no radio button checked, so the user must make an explicit identity
            // choice before validation passes.
            identityGroup.clearCheck();  //Clear all previous selections of radio buttons.
            final RadioButton studentRadio = fragLayout.findViewById(R.id.radio_student);


            identityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The identity is chosen by comparing the button's visible label. For example,
                    // "Parent" gives 2, and any label other than the three known ones falls back
                    // to 1.
                    RadioButton rb = group.findViewById(checkedId);
                    // Ignores the -1 id a RadioGroup reports when its selection is cleared.
                    if (null != rb && checkedId > -1) {
                        if (rb.getText().equals("Student")) {
                            identityType = 1;      //Student
                        } else if (rb.getText().equals("Parent")) {
                            identityType = 2;
                        } else if (rb.getText().equals("Teacher")) {
                            identityType = 3;
                        } else {
                            identityType = 1;      //Default : Student
                        }
                        // After an identity is chosen, focus moves to the activate button, which
                        // is the last step in the focus chain.
                        activateButton.setFocusable(true);
                        activateButton.setFocusableInTouchMode(true);
                        activateButton.requestFocus();
                    }
                }
            });

            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getString and getActivity need an attached host, so the fixed HTML help text
                    // is shown only while the fragment is added.
                    if (isAdded()) {
                        String helpContent = "<div style='padding-bottom:8px'>Website: <b>www.edu-portal.example</b></div><div style='padding-bottom:8px'>Email: info@edu-portal.example</div> <div style='padding-bottom:8px'>Customer Care: 01234567890<br />(Mon - Sat, 8 AM - 4 PM)</div><div style='padding-bottom:8px'>WhatsApp: 01234567890</div>";
                        AppHelper.showAlertDialog(getActivity(), helpContent, getString(R.string.confim_h_help), getString(R.string.alert_button_text_close));
                    }
                }
            });

            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptSignUp();
                }
            });

            // Pressing Next in the name field moves focus to email. Any other IME action returns
            // false so default handling still runs.
            nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        emailInput.setFocusable(true);
                        emailInput.setFocusableInTouchMode(true);
                        emailInput.requestFocus();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Pressing Next in the email field moves focus to mobile. Other actions are left to
            // the default handler.
            emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        mobileInput.setFocusable(true);
                        mobileInput.setFocusableInTouchMode(true);
                        mobileInput.requestFocus();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Pressing Next in the mobile field moves focus to the standard spinner, which
            // continues the chain into the spinners.
            mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        standardSpinner.setFocusable(true);
                        standardSpinner.setFocusableInTouchMode(true);
                        standardSpinner.requestFocus();
                        handled = true;
                    }
                    return handled;
                }
            });


            // The first selection event comes from the initial layout, so focus moves only on later selections
            standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    // The flag is never reset, so only the first selection callback of this
                    // fragment instance is swallowed.
                    if (!standardSelectionSeen) {
                        standardSelectionSeen = true;
                    } else {
                        stateSpinner.setFocusable(true);
                        stateSpinner.setFocusableInTouchMode(true);
                        stateSpinner.requestFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    if (!stateSelectionSeen) {
                        stateSelectionSeen = true;
                    } else {
                        // After the first real state choice, focus moves to the Student radio
                        // button so the identity group is next.
                        studentRadio.setFocusable(true);
                        studentRadio.setFocusableInTouchMode(true);
                        studentRadio.requestFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Set focus on the first EditText (Name)
            if (!nameInput.isFocused()) {
                nameInput.setFocusable(true);
                nameInput.setFocusableInTouchMode(true);
                nameInput.requestFocus();
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            // A setup failure still returns fragLayout below, so the screen shows, possibly with
            // some listeners missing.
            if (isAdded()) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        return fragLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Attempts to validate input details.
     * If there are form errors, the errors are presented and no action is taken.
     */
    public boolean validateInputs() {
        // Checks run in a fixed order, and the cancel flag makes every later check skip once one
        // fails. Each call therefore shows at most one dialog and focuses at most one field, the
        // first invalid one. The method returns false after any failed check.
        boolean retVal = true;

        try {
            // Store values at the time of the attempt.
            String name = nameInput.getText().toString().trim();
            String email = emailInput.getText().toString().toLowerCase().trim();
            String mobile = mobileInput.getText().toString().trim();
            String standard = standardSpinner.getSelectedItem().toString();
            String state = stateSpinner.getSelectedItem().toString();
            boolean cancel = false;

            // Check all input values.
            // Check for an empty name.
            if (TextUtils.isEmpty(name)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.enterName), getString(R.string.enterName_H), getString(R.string.alert_button_text_ok));
                }
                nameInput.setFocusable(true);
                nameInput.setFocusableInTouchMode(true);
                nameInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            // Check for an empty Email ID.
            if (!cancel && TextUtils.isEmpty(email)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterEmail), getString(R.string.EnterEmail_H), getString(R.string.alert_button_text_ok));
                }
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            // Check for a valid email address.
            if (!cancel && !email.contains("@")) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                }
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            // Check the email length.
            if (!cancel && (email.length() > 51)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                }
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            //email pattern.
            Pattern regex = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,3})$");
            if (!cancel && !regex.matcher(email).matches()) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
                }
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            // Check for an empty Mobile Number.
            if (!cancel && TextUtils.isEmpty(mobile)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.enterMobileNumber), getString(R.string.enterMobileNumber_H), getString(R.string.alert_button_text_ok));
                }
                mobileInput.setFocusable(true);
                mobileInput.setFocusableInTouchMode(true);
                mobileInput.requestFocus();
                cancel = true;
                retVal = false;
            }

            // Check for only numbers in mobile
            if (!cancel && !Pattern.compile("[0-9]+").matcher(mobile).matches()) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.validMobile), getString(R.string.validMobile_H), getString(R.string.alert_button_text_ok));
                }
                mobileInput.setFocusable(true);
                mobileInput.setFocusableInTouchMode(true);
                mobileInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            //Check for 10 digits in Mobile
            if (!cancel && (mobile.length() != 10)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.validMobile2), getString(R.string.validMobile_H), getString(R.string.alert_button_text_ok));
                }
                mobileInput.setFocusable(true);
                mobileInput.setFocusableInTouchMode(true);
                mobileInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            //Mobile should not start with 0 or 1
            if (!cancel && (mobile.substring(0, 1).equals("0") || mobile.substring(0, 1).equals("1"))) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.validMobile3), getString(R.string.validMobile_H), getString(R.string.alert_button_text_ok));
                }
                mobileInput.setFocusable(true);
                mobileInput.setFocusableInTouchMode(true);
                mobileInput.requestFocus();
                cancel = true;
                retVal = false;
            }
            // Check for selection of Standard
            if (!cancel && (standard.equals("Standard"))) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.selectStandard), getString(R.string.selectStandard_H), getString(R.string.alert_button_text_ok));
                }
                standardSpinner.setFocusable(true);
                standardSpinner.setFocusableInTouchMode(true);
                standardSpinner.requestFocus();
                cancel = true;
                retVal = false;
            }

            // Check for selection of State
            if (!cancel && (state.equals("State"))) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.selectStandard), getString(R.string.selectStandard_H), getString(R.string.alert_button_text_ok));
                stateSpinner.setFocusable(true);
                stateSpinner.setFocusableInTouchMode(true);
                stateSpinner.requestFocus();
                cancel = true;
                retVal = false;
            }

            //Check for selection of Identity
            if (!cancel && (identityType == 0)) {
                if (isAdded()) {
                    AppHelper.showAlertDialog(getActivity(), getString(R.string.SelectIdentitySignup), getString(R.string.SelectIdentitySignup_H), getString(R.string.alert_button_text_ok));
                }
                identityGroup.setFocusable(true);
                identityGroup.setFocusableInTouchMode(true);
                identityGroup.requestFocus();
                cancel = true;
                retVal = false;
            }
        } catch (Exception e) {
            if (isAdded()) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        return retVal;
    }

    /**
     * Attempts to sign up the account specified by the sign up form.
     * If there are form errors, the errors are presented and no action is taken.
     */
    private void attemptSignUp() {
        // Order matters here: connectivity is checked first, then the fields, and only then is the
        // request started. With no recognised network, the activation message is shown and
        // validation is skipped.
        try {
            int networkStatus = detectNetworkType();
            if (networkStatus == 1) {
                if (validateInputs()) {
                    // Disabling the button prevents a second submit while a request is in flight.
                    // onPostExecute or the timeout runnable enables it again.
                    activateButton.setEnabled(false);
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(R.string.WaitMessge));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Store values at the time of the attempt.
                    String name = nameInput.getText().toString();
                    String email = emailInput.getText().toString().toLowerCase();
                    String mobile = mobileInput.getText().toString();
                    // Removes the word "Standard" from the selected label. For example, a label
                    // "Standard 8" is sent as "8", and this stripped value is also passed to the
                    // demo screen.
                    String standard = standardSpinner.getSelectedItem().toString().replace("Standard", "").trim();
                    String state = stateSpinner.getSelectedItem().toString().trim();
                    // The identity is copied now, so changing the radio button during the request
                    // does not change what is sent.
                    int identity = identityType;

                    // Show a timeout message if there is no server response in time
                    timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                AppHelper.showAlertDialog(activity, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                                activateButton.setEnabled(true);
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 15000);   // Timeout after 15 seconds

                    // A new task is created per attempt because an AsyncTask can run only once.
                    // The single null argument fills the Void varargs.
                    signUpTask = new SignUpTask(name, mobile, standard, state, email, identity);
                    signUpTask.execute((Void) null);
                }
            } else if (isAdded()) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.AppActMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
            }
        } catch (Exception e1) {
            if (isAdded()) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
    }

    // Returns 1 when a known network type is connected, else 0
    private int detectNetworkType() {
        // Besides returning 1, each recognised connected type records its name in networkType,
        // which is later sent in deviceData. A connected network of an unlisted type returns 0 and
        // leaves networkType unchanged.
        int retVal = 0;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

            if ((activeInfo != null) && activeInfo.isConnected()) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "MOBILE";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    networkType = "BLUETOOTH";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                    networkType = "DUMMY";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = "ETHERNET";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    networkType = "MOBILE_DUN";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    networkType = "VPN";
                    retVal = 1;
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    networkType = "WIMAX";
                    retVal = 1;
                }
            }
        } catch (Exception e2) {
            if (isAdded()) {
                AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            }
        }
        return retVal;
    }

    private void fetchGcmToken() {
        // Fetches a token only while AppHelper.selectedFile is an empty string, then stores it
        // there and passes it to dbHelper.gcmToken with code 2. Any failure, such as a missing
        // token, is ignored and the field keeps its earlier value.
        try {
            if (AppHelper.selectedFile.equals("")) {
                AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
                dbHelper.gcmToken(2, AppHelper.selectedFile);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs one sign-up request. It holds the form values captured at submit time, posts them in
     * doInBackground, and records the server's result code and returned ids for onPostExecute to
     * act on on the UI thread.
     */
    public class SignUpTask extends AsyncTask<Void, Void, Boolean> {
        private final String name;
        private final String mobile;
        private final String standard;
        private final String state;
        private final String email;
        private int identity;

        /**
         * 99 means no parsed reply (for example, the success key was missing), -99 means the
         * client returned null, 1 means success and 100 is handled as a duplicate email. Every
         * other value leads to the general error branch.
         */
        private int serverCode = 99;
        private int studentId = 0;
        private int standardId = 0;
        private String requestDateTime = "";

        SignUpTask(String name, String mobile, String standard, String state, String email, int identity) {
            this.name = name;
            this.mobile = mobile;
            this.standard = standard;
            this.state = state;
            this.email = email;
            this.identity = identity;
            // The timestamp is taken on the UI thread when the task is created, so it reflects the
            // moment of submit rather than when the request is sent.
            requestDateTime = AppHelper.dateTimeFormat.format(new Date()).toString();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // onPostExecute branches on serverCode, not on this returned value.
            Boolean retVal = false;

            try {
                // To get the FCM Token
                fetchGcmToken();

                // Joins eleven values in a fixed order, from androidId through
                // AppHelper.appVersion, separated by commas.
                String deviceData = androidId + "," + deviceDetail1 + "," + deviceDetail2 + "," + deviceDetail3 + "," +
                        deviceDetail4 + "," + uuid + "," + deviceModel + "," + deviceManufacturer + "," + androidVersion + "," + networkType + "," + AppHelper.appVersion;

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("mobile", mobile));
                params.add(new BasicNameValuePair("standard", standard));
                params.add(new BasicNameValuePair("state", state));
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("identity", String.valueOf(identity)));
                params.add(new BasicNameValuePair("localdatetime", requestDateTime));
                params.add(new BasicNameValuePair("mobiledetails", deviceData));
                params.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
                params.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));

                // A null result means no usable response and sets serverCode to -99. Any JSON
                // exception below is swallowed, leaving serverCode at whatever it had reached.
                JSONObject json = httpClient.sendRequest(getString(R.string.SignUpAppPath), "POST", params);
                if (json != null) {
                    serverCode = json.getInt("success");
                    if (serverCode == 1) {
                        JSONArray jdetails = json.getJSONArray("details");
                        if (jdetails.length() > 0) {
                            // If details contains several entries, the values from the last entry
                            // are the ones kept. The serverdate string is stored in
                            // AppHelper.selectedSubject.
                            for (int i = 0; i < jdetails.length(); i++) {
                                JSONObject jobj = jdetails.getJSONObject(i);
                                studentId = jobj.getInt("studentid");
                                standardId = jobj.getInt("standardid");
                                AppHelper.selectedSubject = jobj.getString("serverdate");
                            }
                        }
                        // Success is reported even when details is empty, in which case studentId
                        // and standardId stay 0.
                        retVal = true;
                    }
                } else {
                    serverCode = -99;
                }
            } catch (Exception e) {
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the task reference so a finished task is not held by the fragment.
            signUpTask = null;

            try {
                if (serverCode == 1) {
                    // Saves the new student locally, then calls gcmToken with code 3 and the same
                    // token that was sent. This happens before the timeout is cleared and the
                    // dialog is shown.
                    dbHelper.studentSignup(studentId, standardId, name, 1, 1);
                    dbHelper.gcmToken(3, AppHelper.selectedFile);
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);   // Remove the time out function
                    }
                    if (!getActivity().isFinishing()) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setMessage(Html.fromHtml(getString(R.string.signupSuccessfull)));
                        builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.signupSuccessfull_H) + "</font>"));
                        builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The flags start the demo screen in a new task and clear the
                                // current one, so Back cannot return to the sign-up form. The
                                // stripped standard is passed as an extra.
                                Intent demoIntent = new Intent(getActivity(), DemoActivity.class);
                                demoIntent.putExtra("ActivatedStandard", standard);
                                demoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                demoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                demoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(demoIntent);
                                getActivity().finish();
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else if (serverCode == 100) {
                    // A duplicate-email reply returns focus to the email field and shows help
                    // contact details along with the message.
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    if (isAdded()) {
                        if (!getActivity().isFinishing()) {
                            AppHelper.showAlertDialog(getActivity(), "<div style='padding-bottom:8px'>" + getString(R.string.duplicateEmail) + "</div> <div style='padding-bottom:8px'><font color=#f44336><b>Need Help?</b></font></div><div style='padding-bottom:8px'>Email: info@edu-portal.example</div> <div style='padding-bottom:8px'>Customer Care: 01234567890<br />(Mon - Sat, 8 AM - 4 PM)</div><div style='padding-bottom:8px'>WhatsApp: 01234567890</div>", getString(R.string.duplicateEmail_H), getString(R.string.alert_button_text_close));
                        }
                    }
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);   // Remove the time out function
                    }
                } else {
                    if (isAdded()) {
                        if (!getActivity().isFinishing()) {
                            AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }
                    }
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);   // Remove the time out function
                    }
                }

                // The progress dialog is dismissed on every path once the result has been handled,
                // in the catch below when an exception occurred.
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e2) {
                // An exception while handling the result, such as a missing host activity, still
                // cancels the timeout and dismisses the spinner.
                if (isAdded()) {
                    if (!getActivity().isFinishing()) {
                        AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                    }
                }
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);   // Remove the time out function
                }
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Runs after both the normal and the exception path, so the user can submit again.
            activateButton.setEnabled(true);
        }

        @Override
        protected void onCancelled() {
            // Cancellation only drops the reference. The timeout runnable and the spinner are left
            // for the timeout to handle.
            signUpTask = null;
        }

    }
}
