/*
 * Shows two full-width image buttons that open web pages for the chapter and section held in
 * AppHelper, each in a Chrome Custom Tab. onCreate sets up the action bar, an optional USB watcher
 * and a spinner dialog, then calls addButtons. Each button click checks connectivity through
 * isNetworkAvailable, shows the spinner, and one second later opens its URL and hides the spinner.
 * The scroll position handed in through the intent is kept only to be passed back to HomeActivity
 * on back or on any action bar item, which is turned into a synthetic back key.
 */
package in.lantevio.www.smartlearningin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AIOTSHomePage extends android.support.v7.app.AppCompatActivity {

    ScrollView scrollView = null;
    /**
     * Taken from the ScrollPosition extra, 0 if absent, and handed back unchanged to HomeActivity
     * on back so the home list can return to the same place.
     */
    int scrollPosition = 0;
    /**
     * Replaced by a new Handler on every click; it is created on the main thread, so the runnables
     * it posts run there too.
     */
    private Handler handler;
    /**
     * Built in onCreate before addButtons runs; both click paths show it and the delayed runnable
     * hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless AppHelper.usbGuard is 1; onDestroy tries to unregister it either way.
     */
    private BroadcastReceiver usbReceiver;

    /**
     * Opens url in a Custom Tab whose toolbar uses the app's primary colour, so the page is shown
     * outside this activity's own views.
     */
    private void launchCustomTab(String url) {
        Uri uri = Uri.parse(url);
        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
        builder.build().launchUrl(this, uri);
    }

    /**
     * Returns 1 only when an active network exists, is connected and is one of the eight listed
     * types, otherwise 0. If the lookup throws, the general error dialog is shown and 0 is still
     * returned, so callers treat a failure as being offline.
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
            AppHelper.showAlertDialog(AIOTSHomePage.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return isAvailable;
    }

    /**
     * Builds both buttons in code and appends them to aiots_linear_layout in order: the start
     * image first, the toppers image second. Both get the same size, computed from the display,
     * and the same chapter and section keys, which are fixed when this runs, so later changes to
     * AppHelper's indexes do not reach these URLs.
     */
    public void addButtons() {
        try {
            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.aiots_linear_layout);
            final LinearLayout.LayoutParams layoutParams1;
            final LinearLayout.LayoutParams layoutParams2;
            final ImageButton buttonView1;
            final ImageButton buttonView2;

            int width,height;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Sizes below are in pixels of the default display's metrics.
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // encodeId is applied once to the shared chapterIndex and sectionIndex; both click
            // listeners capture these final locals.
            final String chapterKey = AppHelper.encodeId(AppHelper.chapterIndex);
            final String sectionKey = AppHelper.encodeId(AppHelper.sectionIndex);
            // A third of the height, using integer division before rounding: 1920 gives 640 and
            // 1000 gives 333.
            height = ((Math.round(displayMetrics.heightPixels / 3)));
            // The width divided by 1.2 and rounded: 1080 gives 900, and 1000 gives 833.33, which
            // rounds to 833.
            width = ((int) Math.round(displayMetrics.widthPixels / 1.2));

            // Both params start as FILL_PARENT; the computed pixel sizes overwrite those values
            // once the views are added.
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            buttonView1 = new ImageButton(this);
            Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.start_aiots);

            buttonView1.setScaleType(ImageView.ScaleType.FIT_XY);
            // These AbsListView params are replaced by layoutParams1 once addView runs, so they
            // only hold until the button is attached.
            AbsListView.LayoutParams buttonParams1 = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            buttonView1.setLayoutParams(buttonParams1);
            buttonView1.setBackgroundResource(R.drawable.thumbnail_border);
            buttonView1.setImageBitmap(bmp1);

            // Start button: when online it shows the spinner and, after 1000 ms, opens the
            // aiotsTest page with both keys as the wpekkoiw and sdiuytj query parameters. When
            // offline it only shows the internet alert.
            buttonView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkAvailable() == 1) {
                        progressDialog.show();
                        handler = new Handler();
                        // The launch waits one second while the spinner is visible; the null and
                        // isShowing check means dismiss is only called on a dialog that is
                        // actually showing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchCustomTab(getString(R.string.aiotsTest) + "?wpekkoiw=" + chapterKey + "&sdiuytj=" + sectionKey);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 1000);
                    } else {
                        AppHelper.showAlertDialog(AIOTSHomePage.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                    }
                }
            });
            // The first button gets 40 px above and below, and the second only 40 px below, so the
            // gap between them is 40 px rather than 80.
            layoutParams1.setMargins(0, 40, 0, 40);
            // addView installs layoutParams1, so getLayoutParams now returns that same object and
            // its FILL_PARENT sizes are replaced by the computed height and width.
            buttonLayout.addView(buttonView1, layoutParams1);
            buttonView1.getLayoutParams().height = height;
            buttonView1.getLayoutParams().width = width;

            buttonView2 = new ImageButton(this);
            Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.aiots_toppers);
            buttonView2.setScaleType(ImageView.ScaleType.FIT_XY);
            AbsListView.LayoutParams buttonParams2 = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonView2.setLayoutParams(buttonParams2);
            buttonView2.setBackgroundResource(R.drawable.thumbnail_border);
            buttonView2.setImageBitmap(bmp2);

            // Toppers button: takes the same path as the start button but opens the aiotsResult
            // page.
            buttonView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkAvailable() == 1) {
                        progressDialog.show();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchCustomTab(getString(R.string.aiotsResult) + "?wpekkoiw=" + chapterKey + "&sdiuytj=" + sectionKey);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 1000);
                    } else {
                        AppHelper.showAlertDialog(AIOTSHomePage.this, getString(R.string.InternetMessage), getString(R.string.AppActMessage_H), getString(R.string.alert_button_text_ok));
                    }
                }
            });
            layoutParams2.setMargins(0, 0, 0, 40);
            buttonLayout.addView(buttonView2, layoutParams2);
            buttonView2.getLayoutParams().height = height;
            buttonView2.getLayoutParams().width = width;

        } catch (Exception e) {
            // A failure part way through keeps any button already added and shows the general
            // error dialog.
            AppHelper.showAlertDialog(AIOTSHomePage.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs outside the try so the layout is in place before the findViewById calls here and in
        // addButtons.
        setContentView(R.layout.activity_aiotshome_page);
        try {
            AppHelper.blockScreenshots(this);

            setTitle(R.string.app_name);
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            // The up arrow enabled here is delivered to onOptionsItemSelected, which turns it into
            // a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // The USB receiver is registered only when usbGuard is exactly 1; any other value
            // skips it entirely.
            if (AppHelper.usbGuard == 1) {

                // Reacts to the USB_STATE broadcast: when its connected extra is true it shows a
                // dialog whose only button calls finishAffinity, closing this activity and those
                // below it in the task that share its affinity. A false or missing extra does
                // nothing.
                usbReceiver = new BroadcastReceiver() {

                    @Override

                    public void onReceive(Context context, Intent intent) {

                        Bundle extras = intent.getExtras();

                        boolean isConnected = extras.getBoolean("connected");

                        if (isConnected) {

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    AIOTSHomePage.this);

                            builder.setMessage(Html.fromHtml(AIOTSHomePage.this
                                    .getString(R.string.DisconnectUSB)));
                            // The title is wrapped in a font tag so Html.fromHtml renders it red.
                            builder.setTitle(Html
                                    .fromHtml("<font color=#f44336>"
                                            + AIOTSHomePage.this
                                            .getString(R.string.DisconnectUSB_H)
                                            + "</font>"));
                            builder.setPositiveButton(
                                    AIOTSHomePage.this
                                            .getString(R.string.alert_button_text_ok),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface d,
                                                            int whichButton) {

                                            finishAffinity();

                                        }

                                    });

                            // Back and outside taps cannot close the dialog, so OK, and with it
                            // finishAffinity, is the only way out.
                            builder.setCancelable(false);

                            builder.create().show();

                        }

                    }

                };

                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction("android.hardware.usb.action.USB_STATE");

                registerReceiver(usbReceiver, intentFilter);
            }

            // 0 when the caller passed no ScrollPosition.
            scrollPosition = getIntent().getIntExtra("ScrollPosition", 0);

            // The user cannot cancel this spinner by touch or back, so only the delayed runnables
            // in the click listeners dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            scrollView = (ScrollView) findViewById(R.id.aiots_scroll);
            AppHelper.setHeaderText(this);
            addButtons();
        } catch (Exception e) {
            AppHelper.showAlertDialog(AIOTSHomePage.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back starts HomeActivity as a fresh task: CLEAR_TASK together with NEW_TASK removes
        // every activity in the current task, this one included, and NO_ANIMATION suppresses the
        // transition. The saved scroll position goes along as the ScrollPosition extra.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent i = new Intent(this, HomeActivity.class);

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

        // Every menu item, the home arrow included, becomes a synthetic back key-down, so it takes
        // the same route as onKeyDown; returning true marks the item as handled.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        this.dispatchKeyEvent(event);

        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When usbGuard was not 1, usbReceiver was never registered; the empty catch absorbs
            // whatever the call throws in that case.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }
}
