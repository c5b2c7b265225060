/*
 * Runs the sign-in screen: it takes an email and password, checks them locally, and posts them to
 * the server on a background task together with device details and a push token. attemptLogin
 * calls detectNetwork and then validateInputs, shows a spinner that cannot be dismissed, arms a
 * 15-second timeout and starts LoginTask. onPostExecute branches on the server's "success" code:
 * it stores the session and opens DemoActivity, clears the password, or shows an error. loginTask,
 * progressDialog, timeoutHandler and loginButton are shared by the click handler, the timeout
 * runnable and the task callbacks, which all run on the main thread. onCreateView must run before
 * any login, because it creates sessionStore, binds the inputs and reads the device strings.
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
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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

public class SignInFragment extends android.support.v4.app.Fragment {
    /**
     * Set only when AppHelper.usbGuard is 1 during onCreateView; onDestroyView tries to unregister
     * it in every case.
     */
    private BroadcastReceiver usbReceiver;
	/**
	 * A new Handler is created for each attempt; each onPostExecute branch clears its pending
	 * timeout runnable.
	 */
	Handler timeoutHandler;
	JsonHttpClient serverClient = new JsonHttpClient();
	private ProgressDialog progressDialog;
	/**
	 * Null while no attempt is in flight; onPostExecute and onCancelled clear it, and the timeout
	 * runnable reads it.
	 */
	private LoginTask loginTask = null;
	/**
	 * Created in onCreateView; fetchGcmToken and onPostExecute write to it.
	 */
	LanteVioDatabase sessionStore = null;
	private Button loginButton;
    private Handler delayHandler;
	/**
	 * Captured in onAttach, then used for analytics, the database and the timeout alert.
	 */
	android.support.v4.app.FragmentActivity activity;
    FirebaseAnalytics analytics;
	private EditText emailInput;
	private EditText passwordInput;

	private Button helpButton;
	/**
	 * These device strings are joined with commas in doInBackground into the mobiledetails
	 * parameter; androidId, deviceUuid, deviceModel, deviceManufacturer and osVersion are set in
	 * onCreateView, and networkType in detectNetwork.
	 */
	private String androidId;
	private String deviceUuid;
	private String deviceModel;

	private String deviceManufacturer;
	private String osVersion;
	private String networkType;
	private String telephonyId;
	private String subscriberId;
	private String phoneNumber;
	private String networkOperator;

	/**
	 * Only when detectNetwork returns 1 and validateInputs passes does it disable the button, show
	 * the spinner and start the task. With no usable network it shows the login-network alert, and
	 * any exception shows the general error alert.
	 */
	private void attemptLogin() {

		try {
			if (detectNetwork() == 1) {
				boolean cancel = !validateInputs();

				if (cancel) {
					// The button stays usable so the user can correct the field that
					// validateInputs has just focused.
					loginButton.setEnabled(true);
					// There was an error; don't attempt login and focus the first form field with an error
				} else {
					// Disabled so a second tap cannot start a parallel LoginTask; onPostExecute or
					// the timeout runnable enables it again.
					loginButton.setEnabled(false);
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(getString(R.string.WaitMessge));
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
                    // Lowercased and trimmed the same way validateInputs did, so the value sent is
                    // the one that passed the regex.
                    String email = emailInput.getText().toString().toLowerCase().trim();
                    String password = passwordInput.getText().toString().trim();

                    //Create for 15 Seconds
                    timeoutHandler = new Handler();
                    // After 15000 ms this cancels loginTask, so a late reply is dropped and cannot
                    // cross a new attempt, then shows the busy alert and hides the spinner. Every
                    // branch of onPostExecute removes these callbacks, so a reply that arrives in
                    // time suppresses the alert.
                    timeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (loginTask != null) {
                                loginTask.cancel(true);
                            }
                            if (isAdded()) {
                                AppHelper.showAlertDialog(activity, getString(R.string.ServerBusyOrNoInternet), getString(R.string.ServerBusyOrNoInternet_H), getString(R.string.alert_button_text_ok));
                                loginButton.setEnabled(true);
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 15000);
					// Show a progress spinner, and kick off a background task to perform the user login attempt.
					loginTask = new LoginTask(email, password);
					// The single null argument is ignored by doInBackground. The timeout is posted
					// before this call, so it is already armed when the task starts.
					loginTask.execute((Void) null);
				}
			} else {
				if (isAdded()) {
					AppHelper.showAlertDialog(getActivity(), getString(R.string.AppLoginMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
				}
			}
		} catch (Exception ex) {
			if (isAdded()) {
				AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
			}
		}
	}

	/**
	 * Returns 1 only for a connected active network of one of the eight listed types, and records
	 * that type's name in networkType. It returns 0 when there is no connection, when the type is
	 * not listed, or on an exception; an exception also shows the general error alert.
	 */
	private int detectNetwork() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if ((activeNetwork != null && activeNetwork.isConnected())) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "WIFI";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					networkType = "MOBILE";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
					networkType = "BLUETOOTH";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_DUMMY) {
					networkType = "DUMMY";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
					networkType = "ETHERNET";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
					networkType = "MOBILE_DUN";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
					networkType = "VPN";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
					networkType = "WIMAX";
				} else {
					// An unlisted type returns here before networkType is assigned, so the field
					// keeps whatever an earlier call stored.
					return 0;
				}
				return 1;
			}
		} catch (Exception ex) {

			if (isAdded()) {
				AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
			}
		}
		return 0;
	}

	/**
	 * Called from doInBackground, so it runs off the main thread. It fetches the Firebase token
	 * only while AppHelper.selectedFile equals the empty string, caches it there and saves it with
	 * sessionStore.gcmToken(2, ...). Any exception is swallowed, selectedFile stays unchanged, and
	 * the request goes out with whatever selectedFile holds.
	 */
	private void fetchGcmToken() {
		try {
			if (AppHelper.selectedFile.equals("")) {
				AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
				sessionStore.gcmToken(2, AppHelper.selectedFile);
			}
		} catch (Exception ex) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params come from the container.
		View view = inflater.inflate(R.layout.fragment_sign_up_child, null);

		// All setup sits in one try. An exception partway through skips the listeners that follow
		// and shows the general error, but the view is still returned.
		try {
            //Firebase Analytics
            analytics = FirebaseAnalytics.getInstance(activity);

            sessionStore = new LanteVioDatabase(activity);
			AppHelper.blockScreenshots(getActivity());
			// The two sign-up links show this dialog; attemptLogin replaces it with a fresh dialog
			// for each attempt.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.WaitMessge));
			progressDialog.setCanceledOnTouchOutside(false);


            //USB Receiver
            if(AppHelper.usbGuard == 1){
                // On a USB_STATE broadcast whose "connected" extra is true, it shows an alert that
                // cannot be cancelled, and its only button finishes every activity in the task
                // affinity.
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        boolean isConnected = extras.getBoolean("connected");

                        if (isConnected) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml(("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>")));
                            builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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
                // Registered on the host activity, so onDestroyView unregisters it from that same
                // activity.
                getActivity().registerReceiver(usbReceiver, filter);
            }

			//Get device details
			try {
				TelephonyManager telephonyInfo = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				// A new random UUID is made each time this view is created, so the value differs
				// from one screen build to the next.
				deviceUuid = UUID.randomUUID().toString();
				deviceModel = Build.MODEL;
				deviceManufacturer = Build.MANUFACTURER;
				osVersion = Build.VERSION.RELEASE;
			} catch (Exception ex) {
			}

			((TextView) view.findViewById(R.id.versionText)).setText(getString(R.string.version_text) + " " + AppHelper.appVersion);

			// Shows the spinner, then after 500 ms swaps a new SignUpFragment into
			// SignUpFragmentLayout and dismisses the spinner; the second link below does exactly
			// the same.
			view.findViewById(R.id.GoBacktoLogin).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progressDialog.show();
					delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							SignUpFragment signUpFragment = new SignUpFragment();
							// addToBackStack lets Back return to this fragment.
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.SignUpFragmentLayout, signUpFragment, null).addToBackStack(null).commit();
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, 500);
				}
			});

            view.findViewById(R.id.GoBacktoLogin2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    progressDialog.show();
                    delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            SignUpFragment signUpFragment = new SignUpFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.SignUpFragmentLayout, signUpFragment, null).addToBackStack(null).commit();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 500);
                }
            });

			emailInput = view.findViewById(R.id.input_email);
			passwordInput = view.findViewById(R.id.input_password);
			loginButton = view.findViewById(R.id.btn_login);
			helpButton = view.findViewById(R.id.btn_help);

			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isAdded()) {
						AppHelper.showAlertDialog(getActivity(), "<div style='padding-bottom:8px'>Website: <b>www.study-app.example</b></div><div style='padding-bottom:8px'>Email: support@study-app.example</div> <div style='padding-bottom:8px'>Customer Care: 01234567890<br />(Mon - Sat, 8 AM - 4 PM)</div><div style='padding-bottom:8px'>WhatsApp: 01234567890</div>", getString(R.string.confim_h_help), getString(R.string.alert_button_text_close));
					}
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every login attempt starts through attemptLogin; the keyboard actions below
					// only move focus.
					attemptLogin();
				}
			});

			emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					// The Next action moves focus from email to password, then from password to the
					// login button.
					if (id == EditorInfo.IME_ACTION_NEXT) {
						passwordInput.setFocusable(true);
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						return true;
					}
					// Returning false leaves actions other than Next to the default handling.
					return false;
				}
			});

			passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					if (id == EditorInfo.IME_ACTION_NEXT) {
						loginButton.setFocusable(true);
						loginButton.setFocusableInTouchMode(true);
						loginButton.requestFocus();
						return true;
					}
					return false;
				}
			});

			// The email field takes the first focus when the screen opens.
			if (!emailInput.isFocused()) {
				emailInput.setFocusable(true);
				emailInput.setFocusableInTouchMode(true);
				emailInput.requestFocus();
			}

			// Keep the soft keyboard hidden.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception ex) {
			if (isAdded()) {
				AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
			}
		}
		return view;
	}

	/**
	 * getActivity is already non-null here, so activity is set before onCreateView uses it.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	/**
	 * The catch absorbs the failure raised when usbReceiver was never registered because usbGuard
	 * was not 1.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().unregisterReceiver(usbReceiver);
		} catch (Exception ex) {
		}
	}


	/**
	 * doInBackground makes the network call off the main thread and fills resultCode and the
	 * student fields; onPostExecute then branches on resultCode, not on the returned Boolean.
	 * resultCode starts at 99, takes the server's "success" value, or becomes -99 when no JSON
	 * comes back. An exception before "success" is read leaves 99, and both 99 and -99 fall into
	 * the general error branch.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Boolean> {

		private final String email;
		private final String password;
		/**
		 * 1 means signed in and 4 means the email or password was rejected; any other value,
		 * including 99 and -99, shows the general error.
		 */
		private int resultCode = 99;
		private int studentId = 0;
		private int standardId = 0;
		private int flags = 0;
		private String reservedOne = "";
		private String reservedTwo = "";
		private String reservedThree = "";
		/**
		 * The timestamp is formatted with AppHelper.dateTimeFormat when the task is built on the
		 * main thread, not when the request is sent.
		 */
		private String localDateTime = "";
		private String studentName = "";


		LoginTask(String userEmail, String userPassword) {
			email = userEmail;
			password = userPassword;
			localDateTime = (AppHelper.dateTimeFormat.format(new Date())).toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				fetchGcmToken();
				// Eleven values are joined with commas in this fixed order; Java concatenation
				// turns a null field into the text "null".
				String mobiledetails = androidId + "," + telephonyId + "," + subscriberId + "," + phoneNumber + "," + networkOperator + "," + deviceUuid + "," + deviceModel + "," + deviceManufacturer + "," + osVersion + "," + networkType + "," + AppHelper.appVersion;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email", this.email));
				nameValuePairs.add(new BasicNameValuePair("password", this.password));
				nameValuePairs.add(new BasicNameValuePair("localdatetime", localDateTime));
				nameValuePairs.add(new BasicNameValuePair("mobiledetails", mobiledetails));
				nameValuePairs.add(new BasicNameValuePair("gcmtoken", AppHelper.selectedFile));
				nameValuePairs.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
				// getString needs an attached fragment; if it is detached, the exception is caught
				// and the result is false with resultCode 99.
				JSONObject jsonObj = serverClient.sendRequest(getString(R.string.LoginAppPath), "POST", nameValuePairs);
				if (jsonObj != null) {
					// getInt throws if "success" is missing; the catch then returns false, and
					// resultCode keeps its starting value.
					resultCode = jsonObj.getInt("success");

					if (resultCode == 1) {
						JSONArray userDetails = jsonObj.getJSONArray("details");
						// Each element overwrites the same fields, so with two entries the values
						// from index 1 remain. An empty array still returns true, with studentId
						// and standardId left at 0 and studentName left empty.
						if (userDetails.length() > 0) {
							for (int i = 0; i < userDetails.length(); i++) {
								JSONObject detailObj = userDetails.getJSONObject(i);
								studentId = detailObj.getInt("studentid");
								standardId = detailObj.getInt("standardid");
								studentName = detailObj.getString("name");
								// The "serverdate" string is stored in AppHelper.selectedSubject.
								AppHelper.selectedSubject = detailObj.getString("serverdate");
							}
						}
						return true;
					} else {
						return false;
					}
				} else {
					resultCode = -99;
					return false;
				}
			} catch (Exception ex) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first, so a timeout runnable that still fires finds no task to cancel.
			loginTask = null;

			try {
				// If "success" was 1 but reading "details" then threw, resultCode is already 1.
				// This branch still runs, using whatever fields were set before the failure.
				if (resultCode == 1) {
					// The session is stored before the success dialog appears. Leaving the dialog
					// starts DemoActivity in a cleared task with the standard's name.
					sessionStore.studentSignup(studentId, standardId, studentName, 1, 2);
					sessionStore.gcmToken(3, AppHelper.selectedFile);

					///Handler Destroy///
					if (timeoutHandler != null) {
						timeoutHandler.removeCallbacksAndMessages(null);
					}

					///Success///
					if (!getActivity().isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(Html.fromHtml(getString(R.string.loginSuccessfull)));
						builder.setTitle(Html.fromHtml(("<font color=#f44336>" + getString(R.string.loginSuccessfull_H) + "</font>")));
						builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(getActivity(), DemoActivity.class);
								intent.putExtra("ActivatedStandard", sessionStore.getStandardName(standardId));
								// NEW_TASK together with CLEAR_TASK replaces the existing task, so
								// Back from DemoActivity does not return here; finish also ends
								// this activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(intent);
								getActivity().finish();
							}
						});
						builder.setCancelable(false);
						AlertDialog alert = builder.create();
						alert.show();
					}
				} else if (resultCode == 4) {
					// For code 4 only the password is cleared and focused; the email is kept for
					// another try.
					passwordInput.setText("");
					passwordInput.setFocusable(true);
					passwordInput.setFocusableInTouchMode(true);
					passwordInput.requestFocus();
					if (isAdded() && !getActivity().isFinishing()) {
						AppHelper.showAlertDialog(getActivity(), "<div style='padding-bottom:8px'>" + getString(R.string.InvalidEmailOrPassword) + "</div> <div style='padding-bottom:8px'><font color=#f44336><b>Need Help?</b></font></div><div style='padding-bottom:8px'>Email: support@study-app.example</div> <div style='padding-bottom:8px'>Customer Care: 01234567890<br />(Mon - Sat, 8 AM - 4 PM)</div><div style='padding-bottom:8px'>WhatsApp: 01234567890</div>", getString(R.string.InvalidEmailOrPassword_H), getString(R.string.alert_button_text_close));
					}
					///Handler Destroy///
					if (timeoutHandler != null) {
						timeoutHandler.removeCallbacksAndMessages(null);
					}
				} else {
					if (isAdded() && !getActivity().isFinishing()) {
						AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
					}
					///Handler Destroy///
					if (timeoutHandler != null) {
						timeoutHandler.removeCallbacksAndMessages(null);
					}
				}
				// The spinner is dismissed here and, when an exception occurred, in the catch below.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				if (isAdded() && !getActivity().isFinishing()) {
					AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
				}
				///Handler Destroy///
				if (timeoutHandler != null) {
					timeoutHandler.removeCallbacksAndMessages(null);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			// Runs after both the try and the catch, so every completed task enables the button
			// again. A cancelled task skips onPostExecute, and in that case the timeout runnable
			// enables the button.
			loginButton.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			loginTask = null;
		}
	}

	/**
	 * The checks run in this order: email not empty, email contains "@", email at most 51
	 * characters, email matches the regex, then password not empty. The first failure shows its
	 * alert, focuses its field and skips the later checks. If an exception occurs, the general
	 * error is shown and the method returns the outcome of the checks finished so far; with no
	 * failure yet, that is true.
	 */
	public boolean validateInputs() {
		boolean cancel = false;
		try {

			String email = emailInput.getText().toString().toLowerCase().trim();
			String password = passwordInput.getText().toString().trim();

			// Check for a valid email address.
			if (email.isEmpty()) {
				if (isAdded()) {
					AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterEmail), getString(R.string.EnterEmail_H), getString(R.string.alert_button_text_ok));
				}
				emailInput.setFocusable(true);
				emailInput.setFocusableInTouchMode(true);
				emailInput.requestFocus();
				cancel = true;
			} else {
				cancel = false;
			}

			if (!cancel) {
				if (!email.contains("@")) {
					if (isAdded()) {
						AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
					}
					emailInput.setFocusable(true);
					emailInput.setFocusableInTouchMode(true);
					emailInput.requestFocus();
					cancel = true;
				}
			}

			if (!cancel) {
				// The length is measured after trimming and lowercasing; a 52-character address is
				// rejected with the same alert as a malformed one.
				if (email.length() > 51) {
					if (isAdded()) {
						AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
					}
					emailInput.setFocusable(true);
					emailInput.setFocusableInTouchMode(true);
					emailInput.requestFocus();
					cancel = true;
				}
			}

			if (!cancel) {
				String regex = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,3})$";
				Pattern pattern = Pattern.compile(regex);
				if (!pattern.matcher(email).matches()) {
					if (isAdded()) {
						AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterValidEmail), getString(R.string.EnterValidEmail_H), getString(R.string.alert_button_text_ok));
					}
					emailInput.setFocusable(true);
					emailInput.setFocusableInTouchMode(true);
					emailInput.requestFocus();
					cancel = true;
				}
			}

			if (!cancel) {
				// The password only has to be non-empty after trimming, so one made of spaces
				// alone, such as "   ", is rejected.
				if (password.isEmpty()) {
					if (isAdded()) {
						AppHelper.showAlertDialog(getActivity(), getString(R.string.EnterPassword), getString(R.string.EnterPassword_H), getString(R.string.alert_button_text_ok));
					}
					passwordInput.setFocusable(true);
					passwordInput.setFocusableInTouchMode(true);
					passwordInput.requestFocus();
					cancel = true;
				}
			}
		} catch (Exception ex) {
			if (isAdded()) {
				AppHelper.showAlertDialog(getActivity(), getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
			}
		}
		// True when the inputs are valid
		return !cancel;
	}
}
