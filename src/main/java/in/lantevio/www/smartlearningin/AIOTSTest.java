/*
 * Hosts a WebView that loads an AIOTS page for chapter and section keys derived from AppHelper,
 * picking the test or result URL from the ClickType extra. onCreate shows the spinner at once,
 * then loads the page. On each online page start, TestWebViewClient shows the spinner and starts a
 * 10 s CountDownTimer, and each page finish cancels the timer and hides the spinner. Links tapped
 * in the page load in the same WebView, and page alerts and confirms appear as native dialogs.
 * Back or any action bar item returns to AIOTSHomePage.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class AIOTSTest extends android.support.v7.app.AppCompatActivity {

    /**
     * Created in code in onCreate and added to ll_WebView; TestWebViewClient uses this field
     * rather than its view argument when it scrolls.
     */
    WebView webView;
    ScrollView scrollView = null;
    /**
     * Read from the ScrollPosition extra and handed to AIOTSHomePage on back.
     */
    int scrollPosition = 0;
    /**
     * 1 is the default when the extra is absent; a value other than 1 or 2 loads no page.
     */
    int clickType = 0;
    private BroadcastReceiver usbReceiver;
    /**
     * Only assigned in startNetworkTimer, so it stays null until the first online page start; the
     * cancel calls elsewhere sit in try blocks.
     */
    private CountDownTimer timer;
    /**
     * Shown from onCreate and again on each online page start or link load; dismissed by a page
     * finish or by the timer.
     */
    private ProgressDialog progressDialog;

    /**
     * Same rule as the home page: 1 only for a connected active network of one of the eight listed
     * types, otherwise 0. On an exception it shows the general error dialog and returns 0.
     */
    private int isNetworkAvailable() {
        int isAvailable = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                            info.getType() == ConnectivityManager.TYPE_MOBILE ||
                            info.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                            info.getType() == ConnectivityManager.TYPE_WIMAX ||
                            info.getType() == ConnectivityManager.TYPE_VPN ||
                            info.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                            info.getType() == ConnectivityManager.TYPE_DUMMY ||
                            info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        isAvailable = 1;
                    }
                }
            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return isAvailable;
    }

    /**
     * After 10 s, unless a page finish cancels it first, the spinner is dismissed and a
     * no-internet alert shown if the network is still down. A new timer replaces the field on each
     * page start, and the earlier one is cancelled here.
     */
    public void startNetworkTimer(){
        try {
            // Cancelling the previous timer first leaves at most one countdown pending, so an
            // older page start cannot dismiss the spinner of a newer load.
            if (timer != null) timer.cancel();
            // 10000 ms in all, with a tick every 1000 ms; onTick is empty, so only onFinish has an
            // effect.
            timer = new CountDownTimer(10000, 1000) {
                @Override
                public void onFinish() {
                    try {
                        // Cancelling sits in its own try so that a failure here cannot stop the
                        // dismiss and the network check below.
                        timer.cancel();
                    } catch (Exception e) {
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isNetworkAvailable() == 0) {
                        AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            timer.start();
        } catch (Exception e) {
            AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs outside the try so the layout exists before ll_WebView is looked up.
        setContentView(R.layout.activity_aiotstest);
        try {
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // Same USB guard as the home page: registered only when usbGuard is exactly 1.
            if (AppHelper.usbGuard == 1) {
                // On USB_STATE with connected true, shows a red-titled dialog that cannot be
                // cancelled and whose OK calls finishAffinity. A false or missing extra does
                // nothing.
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        boolean isConnected = extras.getBoolean("connected");
                        if (isConnected) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AIOTSTest.this);
                            builder.setMessage(Html.fromHtml(AIOTSTest.this.getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml("<font color=#f44336>" + AIOTSTest.this.getString(R.string.DisconnectUSB_H) + "</font>"));
                            builder.setPositiveButton(AIOTSTest.this.getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int whichButton) {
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
                registerReceiver(usbReceiver, intentFilter);
            }

            Intent intent = getIntent();

            //scroll position
            scrollPosition = intent.getIntExtra("ScrollPosition", 0);

            //click type
            clickType = intent.getIntExtra("ClickType", 1);

            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // Shown before the network check and the first load, so it already covers the first
            // page; a page finish or the timer dismisses it.
            progressDialog.show();

            if (isNetworkAvailable() == 0) {
                AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
            }

            RelativeLayout wvLayout = (RelativeLayout) findViewById(R.id.ll_WebView);
            webView = new WebView(this);
            webView.setScrollContainer(false);

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webView.setLayoutParams(relativeParams);

            // Lets the page's scripts run, including any alert or confirm they raise, which the
            // chrome client below handles.
            webView.getSettings().setJavaScriptEnabled(true);
            // Set before loadUrl, so the first page start already goes through TestWebViewClient.
            webView.setWebViewClient(new TestWebViewClient());

            // Get chapter and section keys
            final String chapterKey = AppHelper.encodeId(AppHelper.chapterIndex);
            final String sectionKey = AppHelper.encodeId(AppHelper.sectionIndex);
            wvLayout.addView(webView);

            // ClickType 2 opens aiotsTest and 1 opens aiotsResult, each with the chapter and
            // section keys as the wpekkoiw and sdiuytj query parameters.
            if(clickType == 2) {
                webView.loadUrl(getString(R.string.aiotsTest) + "?wpekkoiw=" + chapterKey + "&sdiuytj=" + sectionKey);
            }
            else if(clickType == 1) {
                webView.loadUrl(getString(R.string.aiotsResult) + "?wpekkoiw=" + chapterKey + "&sdiuytj=" + sectionKey);
            }

            // Page alert and confirm calls are replaced by native dialogs titled AIOTS Test in
            // red.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         final JsResult result) {
                    // Returning true tells the WebView this dialog handles the alert; the script
                    // stays blocked until OK calls result.confirm, and that is the only way to
                    // close the dialog because it cannot be cancelled.
                    new AlertDialog.Builder(AIOTSTest.this).setTitle(Html.fromHtml("<font color=#f44336>"+"AIOTS Test"+"</font>"))
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();

                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message,
                                           final android.webkit.JsResult result) {
                    // OK resolves the page's confirm as true through result.confirm and Cancel as
                    // false through result.cancel; the dialog cannot be cancelled, so one of the
                    // two buttons has to be pressed.
                    new AlertDialog.Builder(AIOTSTest.this).setTitle(Html.fromHtml("<font color=#f44336>"+"AIOTS Test"+"</font>"))
                            .setMessage(message)
                            .setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();

                    return true;
                }

            });
        } catch (Exception e) {
            // Any failure during setup shows the general error dialog; whatever was set up before
            // it stays in place.
            AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Ties the spinner and the 10 s timer to the WebView's page loads.
     */
    private class TestWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Each finished page is shown from its top.
            webView.scrollTo(0, 0);
            try {
                // timer is null if no online page start has run yet; the try absorbs that, and the
                // spinner is still hidden.
                timer.cancel();
            } catch (Exception e) {
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Offline, only the alert is shown, with no timer and no new spinner. Online, the
            // timer restarts and the spinner stays up until the page finishes or the timer runs
            // out.
            if (isNetworkAvailable() == 0) {
                AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
            } else {
                startNetworkTimer();
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never follows a link by itself. Online, the
            // spinner is shown and the URL is loaded in this same view, which fires onPageStarted
            // again; offline, the link is dropped and the alert is shown.
            if (isNetworkAvailable() == 0) {
                AppHelper.showAlertDialog(AIOTSTest.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
            } else {
                progressDialog.show();
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back reopens AIOTSHomePage as a new task, clearing the current one, and passes the
        // scroll position along; the home page later forwards it to HomeActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent i = new Intent(this, AIOTSHomePage.class);

            i.putExtra("ScrollPosition", scrollPosition);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(i);

        }

        // The superclass still gets the event, for back as well as every other key.
        return super.onKeyDown(keyCode, event);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, the home arrow included, becomes a synthetic back key-down that
        // onKeyDown handles; returning true marks the item as handled.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        this.dispatchKeyEvent(event);

        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When usbGuard was not 1, no receiver was registered; the empty catch absorbs
            // whatever the call throws in that case.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }
}
