/*
 * Prompts the user to update when the stored app version is newer than the installed one.
 * afterLogin chooses between this screen and HomeActivity and passes the store path as the pathPS
 * extra. The screen shows the new-version message with two buttons: one opens pathPS with
 * ACTION_VIEW, and the other asks whether to skip and opens HomeActivity on Yes. Back and the up
 * arrow both go through goToHome, which starts HomeActivity in a fresh, cleared task. A USB
 * receiver is registered in onCreate when the guard is on and removed in onDestroy.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class DialogActivity extends AppCompatActivity {

    String playStorePath = "";
    private BroadcastReceiver usbReceiver;

    /**
     * Where a login goes on to: this screen, with the Play Store path, when the stored version
     * ("version,path" from appVersion(1, 0, "")) is newer than the app's, else HomeActivity.
     */
    static Intent afterLogin(Context context, String appVersion) {
        // The limit -1 keeps trailing empty fields, so "15," splits into "15" and an empty path
        // rather than a single field.
        String[] details = appVersion.split(",", -1);
        // With AppHelper.versionCode 12, "15,path" leads here carrying pathPS "path", while
        // "10,path" or a plain "15" goes to HomeActivity. A non-numeric version throws
        // NumberFormatException to the caller, since nothing here catches it.
        if (details.length > 1 && Integer.parseInt(details[0]) > AppHelper.versionCode)
            return new Intent(context, DialogActivity.class).putExtra("pathPS", details[1]);
        return new Intent(context, HomeActivity.class);
    }

    public void goToHome() {
        Intent nextIntent;
        nextIntent = new Intent(DialogActivity.this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so HomeActivity
        // becomes the only screen and back cannot return here.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(nextIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        try {
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            TextView messageText = findViewById(R.id.text_empty_message);

            messageText.setText(getString(R.string.NewVersionMessage));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Same USB guard as the other screens. When it is skipped, usbReceiver stays null and
            // the unregister in onDestroy fails silently.
            if (AppHelper.usbGuard == 1) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (intent.getExtras().getBoolean("connected")) {
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(DialogActivity.this);
                            alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertBox.setPositiveButton(getString(R.string.alert_button_text_ok), new

                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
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
            LinearLayout mainLayout = findViewById(R.id.header_1);
            Drawable background = mainLayout.getBackground();
            background.setAlpha(128);
            //redirect to this path
            playStorePath = getIntent().getStringExtra("pathPS");
            LinearLayout mainLayout2 = findViewById(R.id.llHeader_2);
            Drawable background2 = mainLayout2.getBackground();
            background2.setAlpha(128);
            Button btn_Cancel = findViewById(R.id.btn_Cancel);
            btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(DialogActivity.this);
                    alertBox.setMessage(Html.fromHtml(getString(R.string.SkipStep)));
                    alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.SkipStep_H) + "</font>"));
                    alertBox.setNegativeButton(getString(R.string.alert_button_text_no), new
                            android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    alertBox.setPositiveButton(getString(R.string.alert_button_text_yes), new
                            android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(DialogActivity.this, HomeActivity.class);
                                    // CLEAR_TOP brings back an existing HomeActivity in this task
                                    // and closes the activities above it, this screen among them.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                    alertBox.setCancelable(false);
                    alertBox.create().show();
                }
            });

            Button btn_goToPS = findViewById(R.id.btn_goToPS);
            btn_goToPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is handed to whichever app handles ACTION_VIEW for that address,
                    // typically the store app or a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStorePath)));
                }
            });

            AppHelper.setHeaderText(this);
        } catch (Exception ignored) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes to a cleared HomeActivity first, and the key event is then still
            // passed to super.
            goToHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate behaves like back.
        if (id == android.R.id.home) {
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            //Unregister BroadcastReceiver when the screen is destroyed.
            unregisterReceiver(usbReceiver);
        } catch (Exception ignored) {
        }
    }

}
