/*
 * Shows a static information screen with an HTML notice and a Cancel button. Cancel, the hardware
 * back key and the action bar up arrow all go through goHome, which restarts HomeActivity in a
 * fresh task. When AppHelper.usbGuard is 1, onCreate also registers a receiver for USB state
 * broadcasts; on a connection it shows an alert that cannot be cancelled, and its OK button closes
 * the app's activities. All setup runs inside one try block, so a failure at any step shows the
 * general error dialog and skips the steps after it.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreInfo extends AppCompatActivity {

    // broadcast receiver to activate (or) deactivate usb based events
    private BroadcastReceiver usbReceiver;

    // go back to the home screen
    public void goHome() {

        Intent i = new Intent(this, HomeActivity.class);
        // HomeActivity receives a scroll position of 0 in the ScrollPosition extra.
        i.putExtra("ScrollPosition", 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together with FLAG_ACTIVITY_NEW_TASK this clears the existing task before HomeActivity
        // starts, so pressing back on the home screen cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        try {

            AppHelper.blockScreenshots(this);

            setTitle(R.string.app_name);

            LinearLayout header1 = (LinearLayout) findViewById(R.id.header_1);
            // An alpha of 128 out of 255 draws the header background at about half opacity.
            header1.getBackground().setAlpha(128);

            TextView tvInfo = (TextView) findViewById(R.id.text_empty_message);
            tvInfo.setText(Html.fromHtml
                    ("<div style='padding-bottom:8px'>" +
                            "All features are available online at www.edu-portal.example or via DVD in Smart Tool. " +
                            "Missing features will be made available in the App in future updates." + "</div>"));

            // If the theme supplies no action bar this returns null, and the calls below throw
            // into the catch that shows the error dialog.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            // The up arrow enabled here reports its clicks as android.R.id.home, which
            // onOptionsItemSelected sends to goHome.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The USB watcher is set up only when usbGuard is exactly 1. Otherwise usbReceiver
            // stays null and the unregister in onDestroy fails quietly.
            if (AppHelper.usbGuard == 1) {

                // initialize usb broadcast receiver and alert the user
                usbReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // connected?
                        Bundle extras = intent.getExtras();
                        // Bundle.getBoolean returns false when the key is absent, so a broadcast
                        // without this extra raises no alert.
                        boolean state = extras.getBoolean("connected");

                        // alert the user
                        if (state) {

                            // The dialog is built on the activity instance, not on the receiver's
                            // context argument, because a dialog needs an activity window.
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(MoreInfo.this);
                            alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertBox.setPositiveButton(getString(R.string.alert_button_text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // finishAffinity closes this activity and the ones
                                            // below it in the task that share its affinity.
                                            finishAffinity();
                                        }
                                    });

                            // Because the dialog cannot be cancelled, back or an outside tap
                            // cannot dismiss it; OK is the only way out.
                            alertBox.setCancelable(false);
                            alertBox.create().show();
                        }
                    }
                };

                // register to receive events via the broadcast receiver
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.hardware.usb.action.USB_STATE");
                // This registration is matched by the unregisterReceiver call in onDestroy.
                registerReceiver(usbReceiver, filter);
            }

            LinearLayout llHeader = (LinearLayout) findViewById(R.id.llHeader_2);
            llHeader.getBackground().setAlpha(128);

            Button btnCancel = (Button) findViewById(R.id.btn_Cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });

            AppHelper.setHeaderText(this);
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }

    // handle back press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event is still passed to the superclass after goHome has started the home
            // screen.
            goHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    // action bar back button pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goHome();
                // Returning true marks the up-arrow click as handled, so the superclass never sees
                // it.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            // This throws if the receiver is null or was never registered, and the empty catch
            // absorbs that. Registered once in onCreate, the watcher stays on until the screen
            // is destroyed.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }
}
