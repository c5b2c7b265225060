/*
 * Main tabbed screen with "Study 1st - 10th" and "Free Videos" pages in a ViewPager.
 * TabsPagerAdapter gets a tab mode derived from the stored student record. When started with a
 * PlayYoutubeVideo extra, as notifications from FcmMessagingService are, onCreate keeps the id in
 * youtubeVideoId and, with network, runs a TypeUpdateTask. The id stays readable through
 * getYoutubeVideoId until clearYoutubeVideoId empties it. The back key clears the session and
 * closes the task, and the options menu offers share, rate and a privacy page.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DemoActivity extends AppCompatActivity {

    FirebaseAnalytics firebaseAnalytics;
    /**
     * Empty means no video. The field becomes null when the launching intent has no
     * PlayYoutubeVideo extra.
     */
    String youtubeVideoId = "";

    TabLayout tabLayout;
    /**
     * Set to 1 only when the student record has a value above zero in either of its first two
     * fields, and left at 0 otherwise.
     */
    int pageMode = 0;
    private BroadcastReceiver usbReceiver;
    DatabaseHelper helper = new DatabaseHelper(this);

    /**
     * Opens the address in a custom tab whose toolbar uses the app's primary colour.
     */
    private void openCustomTab(String path) {
        Uri uri = Uri.parse(path);
        CustomTabsIntent.Builder aBuilder = new CustomTabsIntent.Builder();
        aBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        aBuilder.build().launchUrl(this, uri);
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public void clearYoutubeVideoId() {
        youtubeVideoId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        String activatedStandard = "";
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            new a.a.a.a.a_2(this).a();
            setTitle(R.string.app_name);
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (AppHelper.usbGuard == 1) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getExtras().getBoolean("connected")) {
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(DemoActivity.this);
                            alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertBox.setPositiveButton(getString(R.string.alert_button_text_ok), new

                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishAffinity();
                                        }
                                    });
                            alertBox.setCancelable(false);
                            alertBox.create().show();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                registerReceiver(usbReceiver, filter);
            }
            // Runs before the task below is built, and that task reads AppHelper.deviceInfo.
            AppHelper.collectDeviceInfo(this);
            Intent intent = getIntent();
            activatedStandard = intent.getStringExtra("ActivatedStandard");
            try {
                youtubeVideoId = intent.getStringExtra("PlayYoutubeVideo");
                // A missing extra makes youtubeVideoId null, so equals throws and the inner catch
                // swallows it. The rest of onCreate still runs, and getYoutubeVideoId then returns
                // null.
                if (!youtubeVideoId.equals("") && AppHelper.isNetworkAvailable(this)==1){
                    HomeVideoFragment.TypeUpdateTask activityLogTask = new HomeVideoFragment.TypeUpdateTask(7, youtubeVideoId, getString(R.string.AppClickPath), AppHelper.chapterIndex, AppHelper.deviceInfo);
                    activityLogTask.execute((Void) null);
                }
            } catch (Exception ignored) {
            }
            int tabMode;
            try {
                // The record is split on '#'. "3#0" or "0#2" gives tab mode 2, and "0#0" gives 1.
                // "0" alone throws on the second index and falls to the catch, which also gives 1.
                // When the first field is above zero, || skips the second field entirely.
                String[] stdInfo = helper.studentSignup(0, 0, "", 2, 0).split("#");
                if (stdInfo.length > 0) {
                    if (Integer.parseInt(stdInfo[0]) > 0 || Integer.parseInt(stdInfo[1]) > 0) {
                        pageMode = 1;
                        tabMode = 2;
                    } else {
                        tabMode = 1;
                    }
                } else {
                    tabMode = 1;
                }
            } catch (Exception ignored) {
                tabMode = 1;
            }
            // Get the ViewPager and set it's PagerAdapter so that it can display items
            ViewPager viewPager = findViewById(R.id.viewpager);
            TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), tabMode);
            viewPager.setAdapter(tabsPagerAdapter);
            // Give the TabLayout the ViewPager
            tabLayout = findViewById(R.id.sliding_tabs);
            // Both setText calls below expect the adapter to supply at least two pages. A missing
            // tab throws into the outer catch, which shows the error and returns before the tab
            // selection step.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setText(Html.fromHtml("Study 1st - 10th"));
            tabLayout.getTabAt(1).setText("Free Videos");
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            return;
        }
        try {
            // A non-empty ActivatedStandard extra selects the first tab. A null or empty extra
            // leaves the pager on its starting page.
            if (activatedStandard!=null && !activatedStandard.equals("")) {
                TabLayout.Tab activateTab = tabLayout.getTabAt(0);
                activateTab.select();
            }
        } catch (Exception ignored) {
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_youtube, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // On back, the session is cleared and the whole task is closed rather than
                // returning to an earlier screen. The event is still passed to super afterwards.
                AppHelper.clearSession();
                new a.a.a.a.a_2(this).a();
                finishAffinity();
            } catch (Exception ignored) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.share_click:
                AppHelper.shareApp(this);
                return true;
            case R.id.rate_click:
                AppHelper.openPlayStore(this);
                return true;
            case R.id.privacy_click:
                openCustomTab(getString(R.string.privacyPage));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // When the USB guard is off, usbReceiver is null, and the throw from unregistering is
            // swallowed here.
            unregisterReceiver(usbReceiver);
        } catch (Exception ignored) {
        }
    }
}
