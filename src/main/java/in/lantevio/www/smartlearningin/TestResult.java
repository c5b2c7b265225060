/*
 * Shows the outcome of a finished test: it reads one report record from the local database,
 * formats its start and end timestamps, fills the chapter and time labels, and plots right, wrong
 * and unattempted counts as a bar chart. The test id, quarterly flag, folder path and two scroll
 * positions arrive as intent extras in onCreate and are kept in fields, so the review button can
 * pass them on to ReviewAnswers. The back key, whether pressed or sent by the go-back button,
 * deletes the test folder after a short delay, returns result code 1 and finishes. When
 * AppHelper.usbGuard is 1, a receiver watches USB state and, once its alert is confirmed, closes
 * the task's activities when a cable is connected.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jjoe64.graphview.GraphView;

import java.io.File;

public class TestResult extends android.support.v7.app.AppCompatActivity {

    FirebaseAnalytics analytics;

    /**
     * The same non-cancelable spinner is shared by openReviewAnswers and the back-key path, and
     * each shows it before its delayed work and dismisses it afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced with a new Handler on each review or back action; each one only posts a single
     * delayed Runnable.
     */
    private Handler handler;
    /**
     * Stays null unless usbGuard is 1, which is why onDestroy guards its unregister call with a
     * catch.
     */
    private BroadcastReceiver usbReceiver;

    TextView chapterText, startText, endText;
    Button goBackButton, reviewButton;

    LanteVioDatabase database;

    /**
     * testId and quarterlyTest select the report row; the two scroll positions are never used here
     * and are only handed on to ReviewAnswers.
     */
    private int testId = 0, quarterlyTest = 0, scrollPosition = 0, caScrollPosition = 0;
    /**
     * Directory of the current test's files; the empty default is not a directory, so the back
     * handler deletes nothing if onCreate never replaced it.
     */
    private String folderPath = "";

    {
        // Runs at construction, before onCreate, so the database object exists even if onCreate
        // fails early, and onDestroy can always close it.
        database = new LanteVioDatabase(TestResult.this);
    }


    //region ===== FORMAT DATE & TIME =====
    private String formatDateTime(String date, String time) {

        // Expects the date split on "-" into at least three parts, with the month in the middle
        // one as two digits. For example, "A-03-B" becomes "A-Mar-B", and a month outside 01 to 12
        // is kept unchanged.
        String[] dateArr = date.split("-");

        if (dateArr[1].equals("01")) {
            dateArr[1] = "Jan";
        } else if (dateArr[1].equals("02")) {
            dateArr[1] = "Feb";
        } else if (dateArr[1].equals("03")) {
            dateArr[1] = "Mar";
        } else if (dateArr[1].equals("04")) {
            dateArr[1] = "Apr";
        } else if (dateArr[1].equals("05")) {
            dateArr[1] = "May";
        } else if (dateArr[1].equals("06")) {
            dateArr[1] = "Jun";
        } else if (dateArr[1].equals("07")) {
            dateArr[1] = "Jul";
        } else if (dateArr[1].equals("08")) {
            dateArr[1] = "Aug";
        } else if (dateArr[1].equals("09")) {
            dateArr[1] = "Sep";
        } else if (dateArr[1].equals("10")) {
            dateArr[1] = "Oct";
        } else if (dateArr[1].equals("11")) {
            dateArr[1] = "Nov";
        } else if (dateArr[1].equals("12")) {
            dateArr[1] = "Dec";
        }

        // The hour is mapped to 12-hour form. For example, "14:05" becomes "02:05 PM" and "00:30"
        // becomes "12:30 AM". Hours 01 to 11, or any unmatched text such as an unpadded "9", keep
        // their text and AM.
        String[] timeArr = time.split(":");
        String meridian = "AM";

        if (timeArr[0].equals("00")) {
            timeArr[0] = "12";
            meridian = "AM";
        } else if (timeArr[0].equals("12")) {
            timeArr[0] = "12";
            meridian = "PM";
        } else if (timeArr[0].equals("13")) {
            timeArr[0] = "01";
            meridian = "PM";
        } else if (timeArr[0].equals("14")) {
            timeArr[0] = "02";
            meridian = "PM";
        } else if (timeArr[0].equals("15")) {
            timeArr[0] = "03";
            meridian = "PM";
        } else if (timeArr[0].equals("16")) {
            timeArr[0] = "04";
            meridian = "PM";
        } else if (timeArr[0].equals("17")) {
            timeArr[0] = "05";
            meridian = "PM";
        } else if (timeArr[0].equals("18")) {
            timeArr[0] = "06";
            meridian = "PM";
        } else if (timeArr[0].equals("19")) {
            timeArr[0] = "07";
            meridian = "PM";
        } else if (timeArr[0].equals("20")) {
            timeArr[0] = "08";
            meridian = "PM";
        } else if (timeArr[0].equals("21")) {
            timeArr[0] = "09";
            meridian = "PM";
        } else if (timeArr[0].equals("22")) {
            timeArr[0] = "10";
            meridian = "PM";
        } else if (timeArr[0].equals("23")) {
            timeArr[0] = "11";
            meridian = "PM";
        }

        // Only the hour and minute parts are used, so any seconds part of the time is dropped from
        // the output.
        return dateArr[0] + "-" + dateArr[1] + "-" + dateArr[2]
                + ", " +
                timeArr[0] + ":" + timeArr[1] + " " + meridian;

    }
    //endregion


    private void drawResultGraph(int rightAns, int wrongAns, int notAttempt) {

        //region ===== DRAW RESULT GRAPH =====
        GraphView graph = (GraphView) findViewById(R.id.graph);
        // Bars sit at x = 1, 2 and 3 in the same order as the labels Right, Wrong and Not
        // Attempted.
        com.jjoe64.graphview.series.BarGraphSeries<com.jjoe64.graphview.series.DataPoint> series = new com.jjoe64.graphview.series.BarGraphSeries<>(new com.jjoe64.graphview.series.DataPoint[] {

                new com.jjoe64.graphview.series.DataPoint(1.0, rightAns),
                new com.jjoe64.graphview.series.DataPoint(2.0, wrongAns),
                new com.jjoe64.graphview.series.DataPoint(3.0, notAttempt),

        });

        graph.addSeries(series);

        series.setColor(Color.parseColor("#9A00FF"));
        series.setSpacing(0);
        series.setDrawValuesOnTop(true);
        series.setValuesOnTopSize(40.0F);
        series.setValuesOnTopColor(Color.BLACK);
        series.setDataWidth(0.5);
        series.setAnimated(true);

        graph.getViewport().setMinY(0.0);
        // The Y range runs from 0 to the total question count, so bars are drawn to scale against
        // the whole test. With no questions, both bounds are 0.
        graph.getViewport().setMaxY(rightAns + wrongAns + notAttempt);

        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.setBackgroundColor(Color.WHITE);
        graph.getViewport().setScalable(true);

        com.jjoe64.graphview.helper.StaticLabelsFormatter staticLabelsFormatter = new com.jjoe64.graphview.helper.StaticLabelsFormatter(graph);
        staticLabelsFormatter.setHorizontalLabels(new String[]{"", "Right", "Wrong", "Not Attempted", ""});
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);


        // Pads the X range by one on each side: bars at 1 to 3 give a viewport from 0 to 4,
        // leaving space around the outer bars. The blank first and last labels line up with that
        // padding.
        if (series instanceof com.jjoe64.graphview.series.BarGraphSeries) {
            graph.getViewport().setMinX(series.getLowestValueX() - 1.0);
            graph.getViewport().setMaxX(series.getHighestValueX() + 1.0);
        } else {
            graph.getViewport().setMinX(series.getLowestValueX());
            graph.getViewport().setMaxX(series.getHighestValueX());
        }
        //endregion

    }


    //region ===== GO BACK BUTTON EVENTS =====
    public void goBack() {

        // Only a key-down event is sent; it reaches onKeyDown, so the button goes through the same
        // cleanup and result as the hardware back key.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    }
    //endregion


    //region ===== REVIEW QUESTIONS BUTTON EVENTS =====
    public void openReviewAnswers() {

        // Shown first so the spinner covers the 500 ms delay before ReviewAnswers starts.
        progressDialog.show();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //Start ReviewAnswers
                Intent intent = new Intent(TestResult.this, ReviewAnswers.class);
                //Pass values to be intent page
                intent.putExtra("TestID", String.valueOf(testId));
                // TestID and QuaterlyTest go out as strings, in the same form onCreate reads them
                // in, so ReviewAnswers gets the values this page received. This activity is not
                // finished and stays underneath.
                intent.putExtra("FolderPath", folderPath);
                intent.putExtra("QuaterlyTest", String.valueOf(quarterlyTest));
                intent.putExtra("ScrollPosition", scrollPosition);
                intent.putExtra("CA_ScrollPosition", caScrollPosition);

                //Open ReviewAnswers Page
                startActivity(intent);

                // Checked because the dialog may already be gone by the time the delayed Runnable
                // runs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }, 500L);

    }
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        try {

            // Every step of setup sits in this try. Any failure, such as a missing TestID extra, a
            // missing action bar or a short report record, skips the remaining steps and shows the
            // general error alert instead.
            analytics = FirebaseAnalytics.getInstance(this);

            //Block ScreenShot or Recording
            AppHelper.blockScreenshots(TestResult.this);

            //To set Application Name on Title bar
            TestResult.this.setTitle(R.string.app_name);

            //Wait Dialog intialization
            progressDialog = new ProgressDialog(TestResult.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(TestResult.this.getString(R.string.WaitMessge));
            progressDialog.setCanceledOnTouchOutside(false);
            // The user cannot dismiss the dialog, so it stays until the delayed Runnable closes
            // it.
            progressDialog.setCancelable(false);

            //Add custom logo on action bar
            android.support.v7.app.ActionBar action = getSupportActionBar();
            // getSupportActionBar can return null. A NullPointerException here is caught by the
            // outer catch and leaves the buttons unwired.
            action.setIcon(R.mipmap.ic_launcher_new);
            action.setDisplayShowHomeEnabled(true);
            action.setDisplayHomeAsUpEnabled(true);

            //Broadcast Receiver - To capture attaching of USB Cable
            if (AppHelper.usbGuard == 1) {

                // Built only when usbGuard is 1; otherwise no USB monitoring happens on this page.
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        Bundle extras = intent.getExtras();

                        // Reads the "connected" flag of the USB_STATE broadcast; an intent without
                        // extras would throw on getExtras returning null.
                        boolean isConnected = extras.getBoolean("connected");

                        if (isConnected) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(TestResult.this);
                            alert.setMessage(Html.fromHtml(TestResult.this.getString(R.string.DisconnectUSB)));
                            alert.setTitle(Html.fromHtml("<font color=#f44336>" + TestResult.this.getString(R.string.DisconnectUSB_H) + "</font>"));
                            // The only way out of the non-cancelable alert is this button, and it
                            // calls finishAffinity to end this activity and the ones beneath it in
                            // the task.
                            alert.setPositiveButton(TestResult.this.getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //Close all the activity
                                    TestResult.this.finishAffinity();

                                }
                            });
                            alert.setCancelable(false);
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();

                        }

                    }
                };

                //Intent Filter for BroadCast Receiver
                IntentFilter filter = new IntentFilter();
                // Filters on the USB_STATE action string, so no other broadcast reaches this
                // receiver.
                filter.addAction("android.hardware.usb.action.USB_STATE");
                // The receiver stays registered until onDestroy.
                registerReceiver(usbReceiver, filter);

            }

            Intent intent = getIntent();
            // The TestID and QuaterlyTest extras must be numeric strings; Integer.parseInt throws
            // on null or non-digits, and the outer catch then shows the error alert.
            testId = Integer.parseInt(intent.getStringExtra("TestID"));
            folderPath = intent.getStringExtra("FolderPath");
            quarterlyTest = Integer.parseInt(intent.getStringExtra("QuaterlyTest"));
            scrollPosition = intent.getIntExtra("ScrollPosition", 0);
            caScrollPosition = intent.getIntExtra("CA_ScrollPosition", 0);

            //Set content to each element
            chapterText = (TextView) findViewById(R.id.tvChapter);
            startText = (TextView) findViewById(R.id.tvTestStart);
            endText = (TextView) findViewById(R.id.tvTestEnd);
            goBackButton = (Button) findViewById(R.id.GoBackbtn);
            reviewButton = (Button) findViewById(R.id.ReviewQuestionsbtn);

            //Go Back Button Event
            goBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            //Review Questions Button Event
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReviewAnswers();
                }
            });

            //Get the Test Details from SQLite
            String qRecord = database.getTestReport(testId, quarterlyTest);
            // The report is a single string of fields joined by "###". Indexes 0 to 8 are read,
            // holding start date, end date, two chapter values, total, right, wrong, start time
            // and end time.
            String[] qRecordArr = qRecord.split("###");

            if (qRecordArr.length > 0) {

                int total = Integer.parseInt(qRecordArr[4]);
                int right = Integer.parseInt(qRecordArr[5]);
                int wrong = Integer.parseInt(qRecordArr[6]);
                // The unattempted count is derived rather than stored. For example, a total of 20
                // with 12 right and 5 wrong gives 20 - 17 = 3.
                int notAttempt = total - (right + wrong);

                String strtDate = qRecordArr[0];
                String strtTime = qRecordArr[7];

                String endDate = qRecordArr[1];
                String endTime = qRecordArr[8];

                // strtDate and endDate are reused to hold the formatted "date, time" strings.
                strtDate = formatDateTime(strtDate, strtTime);
                endDate = formatDateTime(endDate, endTime);

                //Set Result Data to the Element
                if (quarterlyTest == 1) {
                    // A quarterly flag of 1 switches only the label to the plural "Chapters:"; the
                    // two chapter fields are shown the same way in both cases.
                    chapterText.setText("Chapters: " + qRecordArr[2] + " (" + qRecordArr[3] + ")");
                } else {
                    chapterText.setText("Chapter: " + qRecordArr[2] + " (" + qRecordArr[3] + ")");
                }
                startText.setText("Start:  " + strtDate);
                endText.setText("End:    " + endDate);

                //To Draw Result Bar Graph
                drawResultGraph(right, wrong, notAttempt);

            }

        } catch (Exception e) {

            //Show Error
            AppHelper.showAlertDialog(TestResult.this, TestResult.this.getString(R.string.error_general), TestResult.this.getString(R.string.error_h_general), TestResult.this.getString(R.string.alert_button_text_ok));

        }

    }


    //region ===== PAGE CLOSE EVENT =====
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            // Failures from closing the database are ignored, so the receiver is still
            // unregistered below.
            database.close();

        } catch (Exception e1) {
        }

        try {
            // This throws when the receiver was never registered. The empty catch ignores it.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }

    }
    //endregion


    //region ===== BACK BUTTON EVENT =====
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //Back Button Click Event Handler
            progressDialog.show();
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The folder is deleted inside the delayed Runnable, so the spinner is visible
                    // while files are removed.
                    File dirPath = new File(folderPath);

                    //To delete all files and sub folders
                    if (dirPath.isDirectory()) {
                        AppHelper.deleteRecursively(dirPath);
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    //Close the on going activity or page
                    TestResult.this.setResult(1, null);
                    TestResult.this.finish();

                }
            }, 500L);

            // The back key is consumed, so only the Runnable closes the page, after its result is set.
            return true;

        }

        // Other keys get the default activity handling.
        return super.onKeyDown(keyCode, event);

    }
    //endregion

}
