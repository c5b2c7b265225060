/*
 * Lists the storage locations of a content item as single-choice rows and lets the user act on one
 * of them, in one of two modes chosen by the Type extra. With Type "1", the comma-separated
 * Contents extra is read as triples whose second field is a byte count and third a storage code;
 * the Select button is hidden, and Delete asks for confirmation before starting DeleteNowOrLater.
 * With any other non-null type, the extra is read as pairs of storage code and size in MB; the
 * Delete button is hidden, and Select stores the chosen location in AppHelper.storageLocation
 * before opening ChaptersActivity. In both modes sortPairs runs on the records before the row
 * labels are built. When AppHelper.usbGuard is 1, a USB state receiver is registered in onCreate
 * and unregistered in onDestroy.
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
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MultipleContent extends AppCompatActivity {

    Context context = this;

    ListView contentList;
    ArrayAdapter<String> adapter;
    Button deleteButton;
    Button selectButton;

    /**
     * Raw comma-separated Contents extra, kept whole so confirmDelete can forward it unchanged to
     * DeleteNowOrLater.
     */
    String contents = "";
    /**
     * The value "1" selects the triple-based delete mode in onCreate and sortPairs; any other
     * value selects the pair-based select mode.
     */
    String type = "";
    /**
     * Passed through unchanged to ChaptersActivity by openChapters.
     */
    String details = "";
    /**
     * Read from the SelectedChapter extra with a default of 0 and passed on by openChapters.
     */
    int selectedChapter = 0;

    // broadcast receiver to activate (or) deactivate usb based events
    private BroadcastReceiver usbReceiver;

    // the inner loop advances the outer counter too, so a single pass moves the largest entry to the front
    private String[] sortPairs(String[] contentList) {

        // The array is reordered in place by comparing the size field (index 1 of each record) of
        // the record at i0 with that of every record at j0. For example, pairs
        // ["1","50","2","80","1","30"] become ["2","80","1","50","1","30"].
        try {

            // Records are triples in delete mode and pairs otherwise, so the record stride is 3 or
            // 2.
            if (type.equals("1")) {
                String temp0, temp1, temp2;

                int i0 = 0;

                // The inner loop leaves i equal to the record count, and the outer i++ then pushes
                // it past the bound, so this body runs once.
                for (int i = 0; i < contentList.length / 3; i++) {

                    int j0 = 0;

                    for (; i < contentList.length / 3; i++) {

                        // i0 stays at the first record for the whole inner loop, while j0 steps
                        // through every record, including the first.
                        int int1 = Integer.parseInt(contentList[i0 + 1]);
                        int int2 = Integer.parseInt(contentList[j0 + 1]);

                        // A swap happens only when the front record's size is smaller, so the
                        // front always holds the largest size seen so far.
                        if (int1 < int2) {

                            // All three fields move together, so a size never separates from its
                            // storage code or its first field.
                            temp0 = contentList[i0];
                            temp1 = contentList[i0 + 1];
                            temp2 = contentList[i0 + 2];

                            contentList[i0] = contentList[j0];
                            contentList[i0 + 1] = contentList[j0 + 1];
                            contentList[i0 + 2] = contentList[j0 + 2];

                            contentList[j0] = temp0;
                            contentList[j0 + 1] = temp1;
                            contentList[j0 + 2] = temp2;
                        }

                        j0 += 3;
                    }

                    i0 += 3;
                }
            } else {
                String temp0, temp1;

                int i0 = 0;

                for (int i = 0; i < contentList.length / 2; i++) {

                    int j0 = 0;

                    for (; i < contentList.length / 2; i++) {

                        // Worked example: with i0 at 0, comparing 50 with 80 swaps the pairs
                        // ("1","50") and ("2","80"); comparing 80 with 30 then leaves them in
                        // place.
                        int int1 = Integer.parseInt(contentList[i0 + 1]);
                        int int2 = Integer.parseInt(contentList[j0 + 1]);

                        if (int1 < int2) {

                            // Both fields of a pair move together, keeping each storage code with
                            // its size.
                            temp0 = contentList[i0];
                            temp1 = contentList[i0 + 1];

                            contentList[i0] = contentList[j0];
                            contentList[i0 + 1] = contentList[j0 + 1];

                            contentList[j0] = temp0;
                            contentList[j0 + 1] = temp1;
                        }

                        j0 += 2;
                    }

                    i0 += 2;
                }
            }

        } catch (Exception e) {
            // A non-numeric size field lands here, and the array is returned in whatever order it
            // had reached.
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }

        // This is the same array that was passed in, so the caller's array is reordered as well.
        return contentList;
    }

    // show confirm delete dialog
    public void confirmDelete() {

        // In single-choice mode at most one position is checked true; the loop keeps the label of
        // the last true entry it finds.
        try {
            // retrieve the checked position from list view
            SparseBooleanArray checked = contentList.getCheckedItemPositions();

            String selectedItem = "";

            for (int i = 0; i < checked.size(); i++) {
                int pos = checked.keyAt(i);
                if (checked.valueAt(i)) {
                    selectedItem = adapter.getItem(pos);
                }
            }

            // This comparison is true only while selectedItem still holds the initial literal,
            // meaning no checked row was found.
            if (selectedItem == "") {

                // alert the user
                AppHelper.showAlertDialog(this, getString(R.string.SelectAtleastOne), getString(R.string.SelectAtleastOne_H),
                        getString(R.string.alert_button_text_ok));
            } else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // show a confirmation alert to the user before deleting
                alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.SureSelectOption)));
                alertDialogBuilder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.SureSelectOption_H) + "</font>"));

                // A final copy is needed because the anonymous click listener below captures it.
                final String selectedContent = selectedItem;

                alertDialogBuilder.setPositiveButton(getString(R.string.alert_button_text_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                                // DeleteNowOrLater receives the full raw contents string together
                                // with the chosen row label, such as "SD Card: 80 bytes".
                                Intent chapters = new Intent(getApplicationContext(), DeleteNowOrLater.class);
                                chapters.putExtra("Contents", contents);
                                chapters.putExtra("SelectedContent", selectedContent);
                                startActivity(chapters);
                            }
                        });

                alertDialogBuilder.setNegativeButton(getString(R.string.alert_button_text_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        });

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.create().show();
            }

        } catch (Exception e) {

            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }


    public void openChapters() {

        // retrieve the checked position from list view
        SparseBooleanArray checked = contentList.getCheckedItemPositions();
        // getCheckedItemPositions is called before the try block, so a failure here is not caught
        // by this method.
        String selectedItem = "";

        try {

            for (int i = 0; i < checked.size(); i++) {
                int pos = checked.keyAt(i);
                if (checked.valueAt(i)) {
                    selectedItem = adapter.getItem(pos);
                }
            }

            // This is the same literal check as in confirmDelete, true only when no row is
            // checked.
            if (selectedItem == "") {
                // alert the user
                AppHelper.showAlertDialog(this, getString(R.string.SelectAtleastOne), getString(R.string.SelectAtleastOne_H),
                        getString(R.string.alert_button_text_ok));
            } else {

                // get storage location
                if (selectedItem.contains("SD Card")) {
                    // The storage location is taken from the row label text: labels containing "SD
                    // Card" store 1.
                    AppHelper.storageLocation = 1;
                } else if (selectedItem.contains("Phone Storage")) {
                    // Labels containing "Phone Storage" store 2; any other label leaves the
                    // previous value in AppHelper.storageLocation.
                    AppHelper.storageLocation = 2;
                }

                Intent chapters = new Intent(this, ChaptersActivity.class);

                chapters.putExtra("Details", details);
                // DownloadClick is always sent as 1 from this screen.
                chapters.putExtra("DownloadClick", 1);
                chapters.putExtra("SelectedChapter", selectedChapter);
                startActivity(chapters);
            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_content);

        try {

        AppHelper.blockScreenshots(this);

        this.setTitle(R.string.app_name);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher_new);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The receiver is created only when usbGuard is exactly 1; otherwise it stays null, and
        // onDestroy's catch absorbs the failed unregister.
        if (AppHelper.usbGuard == 1) {

            // initialize usb broadcast receiver and alert the user
            usbReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // connected?
                    Bundle extras = intent.getExtras();
                    // A missing "connected" extra reads as false, so no alert is shown.
                    boolean state = extras.getBoolean("connected");

                    // alert the user
                    if (state) {

                        AlertDialog.Builder alertBox = new AlertDialog.Builder(MultipleContent.this);
                        alertBox.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                        alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                        alertBox.setPositiveButton(getString(R.string.alert_button_text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Closes this activity and the ones below it in the task
                                        // that share its affinity.
                                        finishAffinity();
                                    }
                                });

                        // The dialog cannot be cancelled, so OK is the only way to dismiss it.
                        alertBox.setCancelable(false);
                        alertBox.create().show();
                    }
                }
            };

            // register to receive events via the broadcast receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_STATE");
            registerReceiver(usbReceiver, filter);
        }

            LinearLayout header1 = (LinearLayout) findViewById(R.id.header_1);
            header1.getBackground().setAlpha(128);

        // This field is the ListView; the String[] named contentList declared further down hides
        // it, which is why the code after that uses this.contentList.
        contentList = (ListView) findViewById(R.id.list);

        deleteButton = (Button) findViewById(R.id.deletebtn);
        selectButton = (Button) findViewById(R.id.selectbtn);

        Intent intent = getIntent();
        // If the Type extra is missing, type is null and type.equals below throws into the catch,
        // which shows the error dialog.
        type = intent.getStringExtra("Type");
        contents = intent.getStringExtra("Contents");
        details = intent.getStringExtra("Details");
        selectedChapter = intent.getIntExtra("SelectedChapter", 0);

        // For example, "2,80,1,50" splits into four fields. An empty string splits into one empty
        // field, and integer division then gives zero rows.
        String[] contentList = contents.split(",");
        String[] allItems;
        String[] sortedContentList;

            if (type.equals("1")) {
                // Integer division drops trailing fields that do not complete a record; for
                // example, seven fields give two triples.
                allItems = new String[contentList.length / 3];
                sortedContentList = sortPairs(contentList);

                for (int i = 0; i < sortedContentList.length / 3; i++) {

                    int i0 = i * 3;

                    // The third field of each triple is the storage code; a code other than 1 or 2
                    // leaves that row's slot null.
                    if (Integer.parseInt(sortedContentList[i0 + 2]) == 1) {
                        // The label embeds the size field and is the exact text that confirmDelete
                        // forwards and openChapters matches.
                        allItems[i] = "SD Card: " + sortedContentList[i0 + 1] + " bytes";
                    } else if (Integer.parseInt(sortedContentList[i0 + 2]) == 2) {
                        allItems[i] = "Phone Storage: " + sortedContentList[i0 + 1] + " bytes";
                    }
                }

                // on select delete
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        confirmDelete();
                    }
                });

                // Delete mode has no Select action, so only the Delete button stays visible.
                selectButton.setVisibility(View.GONE);
            } else {
                allItems = new String[contentList.length / 2];
                sortedContentList = sortPairs(contentList);

                for (int i = 0; i < sortedContentList.length / 2; i++) {

                    int i0 = i * 2;

                    // In pair mode the storage code is the first field, not the third. For
                    // example, ("2","80") becomes "Phone Storage: 80 MB".
                    if (Integer.parseInt(sortedContentList[i0]) == 1) {
                        allItems[i] = "SD Card: " + sortedContentList[i0 + 1] + " MB";
                    } else if (Integer.parseInt(sortedContentList[i0]) == 2) {
                        allItems[i] = "Phone Storage: " + sortedContentList[i0 + 1] + " MB";
                    }
                }

                // on select chapters
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openChapters();
                    }
                });

                // Select mode has no Delete action, so only the Select button stays visible.
                deleteButton.setVisibility(View.GONE);
            }

            // The single-choice row layout shows a radio button on each row, which matches
            // CHOICE_MODE_SINGLE set on the ListView below.
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, allItems);

            // set single choice item
            this.contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // set adapter
            this.contentList.setAdapter(adapter);
        } catch (Exception e) {
            // A failure anywhere in setup, including a non-numeric code or size, shows the general
            // error dialog and may leave the list without an adapter.
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            // This throws when no receiver was registered, and the empty catch absorbs it.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
    }
}
