package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;

/**
 * Screen listing the content categories for one chapter or subject. All state comes from the
 * launching Intent; "Details" is required, and any failure in setup is reported through one
 * generic error dialog rather than crashing.
 */
public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner chapterSpinner;
    Spinner subjectSpinner;
    TextView titleView;
    ImageView ncertIcon;
    ImageView videoLecturesIcon;
    ImageView mathPracticeIcon;
    ImageView iconThird;
    ImageView activitiesIcon;
    ImageView animationsIcon;
    ImageView emptyImage;
    ImageView mathSkillsIcon;
    ImageView testsIcon;
    ImageView liveVideosIcon;

    FirebaseAnalytics analytics;
    private DownloadManager downloadManager;
    /**
     * Built during field initialisation, before onCreate runs, so the constructor receives an
     * Activity whose Context is not yet attached. Its close() in onDestroy must stay paired with
     * this single instance.
     */
    LanteVioDatabase database = new LanteVioDatabase(this);

    private SharedPreferences preferences;
    private int chapterId = 0;
    private int detailChapterIndex = 0;
    private int downloadClick = 0;
    private int selectedChapter = 0;
    private int selectedSubject = 0;
    private int selectedStandard = 0;
    private BroadcastReceiver networkReceiver2;
    private int contentType = 0;
    private String storagePath = "";
    private String subjectName = "";
    private String chapterFolder = "";
    private String classLevel = "";
    private String chapterKey = "";
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    boolean dataLoaded = false;
    String[] chapterNames = null;
    String[] cachedItems = null;
    ScrollView scrollLayout = null;
    int scrollPosition = 0;
    int caScrollPosition2 = 0;
    JsonHttpClient helper = new JsonHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);

            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.WaitMessge));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(Boolean.FALSE);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCanceledOnTouchOutside(false);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.mipmap.ic_launcher_new);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // The USB receiver is only registered when successCount equals 1, so onDestroy has to
            // unregister it conditionally, which is why it goes through unregisterReceiverSafely.
            if (AppHelper.successCount == 1) {
                // Asks the user to disconnect USB and closes the app while it is connected
                networkReceiver2 = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        // A USB_STATE broadcast without extras makes getExtras() return null and
                        // this line throws inside the receiver, which is outside onCreate's try
                        // block.
                        boolean info = extras.getBoolean("connected");

                        if (info == true) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                            builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes this activity and every activity below it in the same
                                    // task, not just this screen.
                                    finishAffinity();
                                }
                            });
                            // Not cancelable, so the only way out of the dialog is OK, which
                            // closes the app.
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.hardware.usb.action.USB_STATE");
                ChaptersActivity.this.registerReceiver(networkReceiver2, intentFilter);
            }

            preferences = this.getSharedPreferences(AppHelper.preferencesName, Context.MODE_PRIVATE);

            Intent intent = getIntent();
            String details = intent.getStringExtra("Details");
            // Details is '#'-separated with at least four fields: [0] chapter id, [1] subject
            // name, [2] detail chapter index, [3] content type. A missing extra throws here, and a
            // short or non-numeric value throws in the parsing below; both land in the catch at
            // the end of onCreate.
            String[] detailSplit = details.split("#");


            downloadClick = intent.getIntExtra("DownloadClick", 0);
            scrollPosition = intent.getIntExtra("ScrollPosition", 0);
            selectedChapter = intent.getIntExtra("SelectedChapter", 0);
            selectedSubject = intent.getIntExtra("SelectedSubject", 0);
            selectedStandard = intent.getIntExtra("SelectedStandard", 0);

            caScrollPosition2 = intent.getIntExtra("CA_ScrollPosition", 0);
            detailChapterIndex = Integer.parseInt(detailSplit[2]);
            chapterId = Integer.parseInt(detailSplit[0]);
            subjectName = detailSplit[1];
            contentType = Integer.parseInt(detailSplit[3]);
            // classLevel and chapterKey are read before any view is looked up; if either lookup
            // throws, the spinners and icons stay null and the category layout is never set up.
            classLevel = database.getRandomName(1, AppHelper.sectionIndex);
            chapterKey = database.getRandomName(2, chapterId);


            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            chapterSpinner = (Spinner) findViewById(R.id.spinner1);
            subjectSpinner = (Spinner) findViewById(R.id.spinner2);

            titleView = (TextView) findViewById(R.id.selected_subject);
            animationsIcon = (ImageView) findViewById(R.id.download_animations);
            activitiesIcon = (ImageView) findViewById(R.id.download_math_activity);
            iconThird = (ImageView) findViewById(R.id.download_math_key_concept);
            mathPracticeIcon = (ImageView) findViewById(R.id.download_math_practice_sums);
            videoLecturesIcon = (ImageView) findViewById(R.id.download_video_lectures);
            ncertIcon = (ImageView) findViewById(R.id.download_ncert_solutions);
            emptyImage = (ImageView) findViewById(R.id.download_worksheets);
            mathSkillsIcon = (ImageView) findViewById(R.id.download_math_skills);
            testsIcon = (ImageView) findViewById(R.id.download_tests);
            liveVideosIcon = (ImageView) findViewById(R.id.download_livevideos);

            scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);

            // Content type 2 is the only mode with a second subject spinner; the same value
            // selects loadSubjectSpinner further down.
            if (contentType == 2) {
                subjectSpinner.setVisibility(View.VISIBLE);
            } else {
                subjectSpinner.setVisibility(View.GONE);
            }

            LinearLayout chapterSpinnerLayout = (LinearLayout) findViewById(R.id.sel_sub_layout);
            LinearLayout mathActivityLayout = (LinearLayout) findViewById(R.id.llayout_math_activity);
            LinearLayout mathKeyConceptLayout = (LinearLayout) findViewById(R.id.llayout_math_key_concept);
            LinearLayout mathSumsLayout = (LinearLayout) findViewById(R.id.llayout_math_sums);
            LinearLayout mathAnimationsLayout = (LinearLayout) findViewById(R.id.llayout_animations);
            LinearLayout mathLiveVideosLayout = (LinearLayout) findViewById(R.id.llayout_livevideos);
            LinearLayout mathPracticeSumsLayout = (LinearLayout) findViewById(R.id.llayout_math_practice_sums);
            LinearLayout videoLecturesLayout = (LinearLayout) findViewById(R.id.llayout_video_lectures);
            LinearLayout ncertSolutionsLayout = (LinearLayout) findViewById(R.id.llayout_ncert_solutions);
            LinearLayout worksheetsLayout = (LinearLayout) findViewById(R.id.llayout_worksheets);
            LinearLayout mathSkillsLayout = (LinearLayout) findViewById(R.id.llayout_math_skills);
            LinearLayout testsLayout = (LinearLayout) findViewById(R.id.llayout_tests);
            LinearLayout qTestsLayout = (LinearLayout) findViewById(R.id.llayout_qtests);
            LinearLayout tests2Layout = (LinearLayout) findViewById(R.id.llayout_tests_2);

            // getBackground() is null for a layout with no background drawable, and that would
            // abort the rest of onCreate, so each of these layouts needs a background in
            // activity_chapters.
            chapterSpinnerLayout.getBackground().setAlpha(128);
            chapterSpinnerLayout.setGravity(Gravity.LEFT);

            mathActivityLayout.getBackground().setAlpha(128);
            mathActivityLayout.setGravity(Gravity.LEFT);

            mathKeyConceptLayout.getBackground().setAlpha(128);
            mathKeyConceptLayout.setGravity(Gravity.LEFT);

            mathSumsLayout.getBackground().setAlpha(128);
            mathSumsLayout.setGravity(Gravity.LEFT);

            mathAnimationsLayout.getBackground().setAlpha(128);
            mathAnimationsLayout.setGravity(Gravity.LEFT);

            mathLiveVideosLayout.getBackground().setAlpha(128);
            mathLiveVideosLayout.setGravity(Gravity.LEFT);

            mathPracticeSumsLayout.getBackground().setAlpha(128);
            mathPracticeSumsLayout.setGravity(Gravity.LEFT);

            videoLecturesLayout.getBackground().setAlpha(128);
            videoLecturesLayout.setGravity(Gravity.LEFT);

            ncertSolutionsLayout.getBackground().setAlpha(128);
            ncertSolutionsLayout.setGravity(Gravity.LEFT);

            worksheetsLayout.getBackground().setAlpha(128);
            worksheetsLayout.setGravity(Gravity.LEFT);

            mathSkillsLayout.getBackground().setAlpha(128);
            mathSkillsLayout.setGravity(Gravity.LEFT);

            testsLayout.getBackground().setAlpha(128);
            testsLayout.setGravity(Gravity.LEFT);

            qTestsLayout.getBackground().setAlpha(128);
            qTestsLayout.setGravity(Gravity.LEFT);

            tests2Layout.getBackground().setAlpha(128);
            tests2Layout.setGravity(Gravity.LEFT);

            // The two Hindi sections and the two English sections each collapse into one shared
            // title; the comparisons are exact and case-sensitive, so any other spelling shows the
            // raw subject name.
            if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {
                titleView.setText("Hindi R/W/G");
            } else if (subjectName.equals("English Reading and Writing Section") || subjectName.equals("Grammar Section")) {
                titleView.setText("English R/W/G");
            } else {
                titleView.setText(subjectName);
            }
            AppHelper.setHeaderText(this);
            // Taken from the full subjectName, not from the shortened title shown above.
            chapterFolder = AppHelper.getCategories(subjectName, contentType);

            // When external storage is not mounted, storagePath stays "" and dataLoaded stays
            // false. The deletes below then work on a path that starts at "/" followed by
            // storageFolderKey.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dataLoaded = true;
                storagePath = AppHelper.getStoragePath(1, this);
            }

            // The same two product folders are cleared here and again in onDestroy, so files from
            // an earlier session never survive into this one.
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeA));
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeB));
            // Runs before any spinner is loaded; the loaders below may depend on the scroll state
            // it sets up.
            handleScroll(1, 0);

            // Type 1 uses the topic spinner and type 2 the subject spinner, and both hide the
            // chapter selector. Every other value, including 0 from a missing field, shows the
            // chapter spinner.
            if (contentType == 1) {
                loadTopicSpinner();
                chapterSpinnerLayout.setVisibility(View.GONE);
            } else if (contentType == 2) {
                loadSubjectSpinner();
                chapterSpinnerLayout.setVisibility(View.GONE);
            } else {
                loadChapterSpinner();
                chapterSpinnerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The dialog is dismissed before the activity goes away so the window it is attached
            // to is not leaked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Temporary folders are removed on every teardown, including configuration changes, so
            // the next onCreate starts from an empty state.
            database.close();
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeA));
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeB));
            unregisterReceiverSafely();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Holds either a progress count or a text message. The number constructor sets the message to
     * "", and the text constructor sets progress to 0.
     */
    public static class ProgressMessage {
        private Integer progress;
        private String message;

        /**
         * A null Integer is stored unchanged, so getProgress() can return null.
         */
        public ProgressMessage(Integer number) {
            progress = number;
            message = "";
        }

        public ProgressMessage(String message) {
            progress = 0;
            this.message = message;
        }

        public Integer getProgress() {
            return progress;
        }

        @Override
        public String toString() {
            return "Message{" +
                    "progress=" + progress +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

}
