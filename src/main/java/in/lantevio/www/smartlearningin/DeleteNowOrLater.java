/*
 * Lets the user pick which stored copy of some content to delete when copies exist on more than
 * one storage. onCreate reads comma-separated name,size,source triples from the launching intent
 * and sorts them with sortByBytes. It turns each triple into a row such as "SD Card: 300 bytes",
 * drops the row equal to the already selected content and shows the rest as a single-choice list.
 * The delete button runs deleteSelected, which confirms and then empties the app folder on the
 * chosen storage before opening HomeActivity. The other button runs showMultipleDeleteDialog.
 * External storage state is read once in onCreate and only gates deleting from the SD card.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DeleteNowOrLater extends AppCompatActivity {

    Context context = this;
    ListView list;
    ArrayAdapter<String> adapter;
    Button deleteButton;
    Button doNotDeleteButton;
    TextView selectedText;
    /**
     * Display text of the content already in use, such as "SD Card: 300 bytes", taken from the
     * SelectedContent extra and compared against each built row.
     */
    String selectedContent = "";
    /**
     * 1 means the external (SD card) folder and 2 the folder under internal files. The value is
     * only acted on in the Yes handler of deleteSelected.
     */
    int storageType = 0;
    /**
     * Set once in onCreate from the external storage state. Type-1 deletion needs both flags true,
     * so read-only media deletes nothing.
     */
    boolean storageReadable = false, storageWritable = false;
    private BroadcastReceiver usbReceiver;

    /**
     * Sorts the flat array in place, reading each run of three elements as name, size in bytes and
     * source, and returns that same array. The work grows with the square of the number of
     * triples, and any elements after the last full triple are never moved. A size that is not an
     * integer throws inside the try, so the error dialog appears and the array comes back only
     * partly reordered.
     */
    private String[] sortByBytes(String[] contentsByName) {
        try {
            String tempName;
            String tempSize1;
            String tempSource1;
            int offset = 0;
            // Each triple is compared with every triple and swapped when it holds the larger size,
            // which orders them from the largest size down. For sizes 30, 10, 20 the order
            // becomes 30, 20, 10.
            for (int j = 0; j < contentsByName.length / 3; j++) {
                int otherOffset = 0;
                for (int k = 0; k < contentsByName.length / 3; k++) {
                    // Index offset + 1 is the size field of a triple, so only sizes decide the
                    // order while names and sources ride along.
                    if (Integer.parseInt(contentsByName[offset + 1]) > Integer.parseInt(contentsByName[otherOffset + 1])) {
                        // All three fields are swapped together so that each name stays paired
                        // with its size and source.
                        tempName = contentsByName[offset];
                        tempSize1 = contentsByName[offset + 1];
                        tempSource1 = contentsByName[offset + 2];
                        contentsByName[offset] = contentsByName[otherOffset];
                        contentsByName[offset + 1] = contentsByName[otherOffset + 1];
                        contentsByName[offset + 2] = contentsByName[otherOffset + 2];
                        contentsByName[otherOffset] = tempName;
                        contentsByName[otherOffset + 1] = tempSize1;
                        contentsByName[otherOffset + 2] = tempSource1;
                    }
                    otherOffset += 3;
                }
                offset += 3;
            }
        } catch (Exception ignored) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return contentsByName;
    }

    private void bindViews() {
        list = findViewById(R.id.list);
        deleteButton = findViewById(R.id.deletebutton);
        selectedText = findViewById(R.id.selText);
        doNotDeleteButton = findViewById(R.id.donotdeletebutton);
    }

    /**
     * Only confirms that a row is checked before asking. The folder that gets deleted is the one
     * of the storage of the row chosen.
     */
    public void deleteSelected() {
        String selectedFromList = "";
        // The array also keeps positions that were checked once and later unchecked, stored as
        // false, so valueAt filters them. With single choice at most one is true, and the loop
        // keeps the last one found.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        ArrayList<String> selectedItems = new ArrayList<>();
        try {
            for (int i = 0; i < checked.size(); i++) {
                int position = checked.keyAt(i);
                if (checked.valueAt(i)) {
                    selectedFromList = adapter.getItem(position);
                }
            }
            // The variable still holds its initial literal only when the loop found no checked
            // row, which is the case this check catches.
            if (selectedFromList == "") {
                AppHelper.showAlertDialog(this, getString(R.string.SelectAtleastOne), getString(R.string.SelectAtleastOne_H), getString(R.string.alert_button_text_ok));
                return;
            }
            // Rows get the prefix "SD Card: " for source 1 and "Phone Storage: " for source 2 in
            // onCreate, so the prefix recovers the source. This overwrites whatever value onCreate
            // left.
            storageType = selectedFromList.contains("SD Card") ? 1 : 2;
            {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(DeleteNowOrLater.this);
                alertBox.setMessage(Html.fromHtml(getString(R.string.DeleteContent)));
                alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                alertBox.setPositiveButton(getString(R.string.alert_button_text_yes), new

                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                // Type 1 clears the Lantevio folder on external storage, and
                                // only when the media is both readable and writable. Type 2 clears
                                // the same-named folder under the app's internal files directory.
                                if (storageType == 1) {
                                    if (storageReadable && storageWritable) {
                                        File dir = new File(Environment.getExternalStorageDirectory() + "/Lantevio/");
                                        if (dir.isDirectory()) {
                                            String[] children = dir.list();
                                            // Only the folder's direct children are deleted, and
                                            // the folder itself is removed afterwards. File.delete
                                            // succeeds on a directory only once it is empty.
                                            for (int i = 0; i < children.length; i++) {
                                                new File(dir, children[i]).delete();
                                            }
                                            dir.delete();
                                        }
                                    }
                                } else if (storageType == 2) {
                                    File inDir = context.getFilesDir();
                                    File dir = new File(inDir, "Lantevio");
                                    if (dir.isDirectory()) {
                                        String[] children = dir.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(dir, children[i]).delete();
                                        }
                                        dir.delete();
                                    }
                                }
                                // HomeActivity opens after either branch, even when nothing was
                                // deleted, for example when the external media is read-only.
                                Intent nextIntent = new Intent(DeleteNowOrLater.this, HomeActivity.class);
                                startActivity(nextIntent);
                            }
                        });

                alertBox.setNegativeButton(getString(R.string.alert_button_text_no), new

                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                // With cancel off, back and outside taps do not close the dialog, so the user has
                // to answer Yes or No.
                alertBox.setCancelable(false);
                alertBox.create().show();
            }
        } catch (Exception ignored) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Yes only closes the dialog and leaves the list on screen. No leaves for HomeActivity without
     * deleting anything.
     */
    public void showMultipleDeleteDialog() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(DeleteNowOrLater.this);
        alertBox.setMessage(Html.fromHtml(getString(R.string.DeleteMultipleContent)));
        alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
        alertBox.setPositiveButton(getString(R.string.alert_button_text_yes), new

                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();

                    }
                });

        alertBox.setNegativeButton(getString(R.string.alert_button_text_no), new

                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        Intent nextIntent = new Intent(DeleteNowOrLater.this, HomeActivity.class);
                        startActivity(nextIntent);
                    }
                });
        alertBox.setCancelable(false);
        alertBox.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_now_or_later);
        try {
            setTitle(R.string.app_name);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The USB receiver is registered only when AppHelper.usbGuard is 1. Otherwise
            // usbReceiver stays null and the unregister in onDestroy throws, which is swallowed
            // there.
            if (AppHelper.usbGuard == 1) {
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // USB_STATE is a sticky broadcast, so registering delivers the current
                        // state at once. An already connected cable therefore shows this dialog
                        // right away.
                        if (intent.getExtras().getBoolean("connected")) {
                            AlertDialog.Builder alertBox = new AlertDialog.Builder(DeleteNowOrLater.this);
                            alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            alertBox.setPositiveButton(getString(R.string.alert_button_text_ok), new

                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            // finishAffinity closes this screen and the activities
                                            // below it in the task that share its affinity.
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
            // 128 out of 255 draws the header background at about half opacity.
            background.setAlpha(128);
            // The views must be bound here, before the extras are read, because selectedText, list
            // and both buttons are used below.
            bindViews();
            Intent intent = getIntent();

            String externalStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                // You can read and write the media
                storageWritable = true;
                storageReadable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
                // You can only read the media
                storageReadable = true;
                storageWritable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                // to know is we can neither read nor write
                storageWritable = false;
                storageReadable = false;
            }
            // If the extra is missing, the text reads "Selected Content:null" and no row will
            // equal it.
            selectedContent = intent.getStringExtra("SelectedContent");
            selectedText.setText("Selected Content:" + selectedContent);
            // Contents is a flat comma list such as "A,300,1,B,500,2". Sorting puts B (500) ahead
            // of A (300).
            String[] listItems = intent.getStringExtra("Contents").split(",");
            int counter = 0;
            // The array has room for one fewer row than there are triples: 6 elements give 6/3 - 1
            // = 1 slot. This assumes exactly one row matches selectedContent. If none matches, the
            // extra write throws and the general error dialog shows.
            String[] contentName = new String[listItems.length / 3 - 1];
            String[] contentsByName = sortByBytes(listItems);
            for (int i = 0; i < contentsByName.length / 3; i++) {
                String content = "";
                // The third field of each triple is its source: 1 for external storage and 2 for
                // internal storage. Any other value leaves the row text empty.
                if (Integer.parseInt(contentsByName[i * 3 + 2]) == 1) {
                    // Available on External Storage
                    content = "SD Card: " + contentsByName[i * 3 + 1] + " bytes";
                } else if (Integer.parseInt(contentsByName[i * 3 + 2]) == 2) {
                    // Available on Internal Storage
                    content = "Phone Storage: " + contentsByName[i * 3 + 1] + " bytes";
                }
                // Entries equal to the already selected content are left out of the list.
                // storageType ends up as the source of the last entry that was kept, until a row
                // is chosen in deleteSelected.
                if (!content.equals(selectedContent)) {
                    contentName[counter] = content;
                    counter++;
                    storageType = Integer.parseInt(contentsByName[i * 3 + 2]);
                }
            }
            // The single-choice item layout together with CHOICE_MODE_SINGLE shows one radio row
            // per entry, which deleteSelected reads back through the checked positions.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, contentName);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(adapter);
            list.setSelection(0);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            });
            doNotDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMultipleDeleteDialog();
                }
            });
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * The receiver stays registered until the screen is destroyed.
     */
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
