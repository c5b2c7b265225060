package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Screen listing the content sections of one chapter. Each entry picked in the spinner shows a
 * section only for the folder names listed in chapterFolder. It wires each section's icon either
 * to download that content or to delete it.
 */
public class ChaptersActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    TextView titleView;
    LanteVioDatabase database = new LanteVioDatabase(this);
    ImageView animationsIcon, activitiesIcon,  iconThird, ncertIcon, emptyImage, videoLecturesIcon;
    ImageView mathPracticeIcon, mathSkillsIcon;
    private int chapterId = 0;
    private int downloadClick = 0;
    private int selectedChapter = 0, selectedSubject = 0;
    private String subjectName = "", chapterFolder = "";
    private String chapterData = "", basePath = "", chapterId2 = "";
    private int selectedTopic = 0;
    private int contentType = 0 ;
    private String chapterKey="", chapterTitle = "", testFolder = "";
    String[] chapterNames = null;
    String[] chapterUrls = null;
    String[] cachedItems = null;
    int caScrollPosition = 0, caScrollPosition2 = 0;
    private ProgressDialog progressDialog;
    private Handler handler2;


    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {

        // Showing selected spinner item
        int nameCount;
        if (contentType == 1 || contentType == 2) {
            // chapterUrls holds three entries per spinner position: id, title and test folder.
            // Position 2, for example, reads indices 6, 7 and 8.
            chapterId = Integer.parseInt(chapterUrls[(arg2 * 3)]);
            chapterTitle = chapterUrls[(arg2 * 3) + 1];
            testFolder = chapterUrls[(arg2 * 3) + 2];
            // The chapter list is reloaded for the chosen id below, so the rest of this call reads
            // the first seven-field record of the new data, not the spinner position.
            arg2 = 0;
            selectedSubject = chapterId;
            titleView.setText(chapterTitle);
            // This replaces chapterNames, so the else branch on a later selection reads records
            // from this result.
            chapterData = database.getChapters(AppHelper.standard, chapterId,
                    subjectName, contentType);
            chapterNames = chapterData.split("#");
            // chapterNames holds seven '#'-separated fields per chapter: number, flag, base path,
            // id string, id, subject name and key. Record n starts at index n * 7, so record 1
            // starts at index 7.
            nameCount = Integer.parseInt(chapterNames[arg2 * 7]);
            // AppHelper.failureCount holds the last id seen here. The scroll positions reset to 1
            // only when a different id is chosen, and stay put when the same one is picked again.
            if(AppHelper.failureCount != chapterId){
                caScrollPosition = 1;
                caScrollPosition2 = 1;
                AppHelper.failureCount = chapterId;
            }
        }
        else {
            nameCount = Integer.parseInt(chapterNames[arg2 * 7]);
            // AppHelper.pendingCount holds the last chapter number seen. The scroll positions reset
            // only when the number changes.
            if (AppHelper.pendingCount != nameCount) {
                caScrollPosition = 1;
                caScrollPosition2 = 1;
                AppHelper.pendingCount = nameCount;
            }
        }

        try {
            // A chapter number of -1 means there is nothing to show, and every section is hidden
            // in the else branch.
            if (nameCount != -1){
                progressDialog.show();
                handler2 = new Handler();
                // arg2 may have been reset to 0 above. The Runnable needs a final copy of the
                // index actually used for the record.
                final int downloadItem = arg2;
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while the sections are built shows the general error dialog.
                        // The progress dialog is still dismissed after this try, because that step
                        // sits outside it.
                        try {
                            int chapterNo = Integer.parseInt(chapterNames[downloadItem * 7]);
                            int flag = Integer.parseInt(chapterNames[(downloadItem * 7) + 1]);
                            // These fields are read again when an icon is later clicked, because
                            // the click listeners use the fields, not copies. A newer selection
                            // therefore changes what an older listener downloads or deletes.
                            basePath = chapterNames[(downloadItem * 7) + 2];
                            chapterId2 = chapterNames[(downloadItem * 7) + 3];
                            chapterId = Integer.parseInt(chapterNames[(downloadItem * 7) + 4]);
                            subjectName = chapterNames[(downloadItem * 7) + 5];
                            chapterKey = chapterNames[(downloadItem * 7) + 6];
                            selectedChapter = chapterNo;
                            // An empty folder list builds no sections, and the progress dialog is
                            // then simply dismissed.
                            if (!chapterFolder.equals("")) {
                                String folderNames[] = chapterFolder.split(",");
                                // blockType is declared outside the loop. A folder name that
                                // matches no branch keeps the previous entry's value, and the load
                                // step at the end of the loop runs again with it.
                                int blockType = 0;
                                for (int j = 0; j < folderNames.length; j++) {

                                    if (folderNames[j].equals("Animations")) {
                                        LinearLayout layout_animations = (LinearLayout) findViewById(R.id.llayout_animations);
                                        layout_animations.setVisibility(View.VISIBLE);
                                        // For this subject the Animations section is labelled
                                        // "Notes". The folder name is kept as "Animations" for
                                        // status, download and delete.
                                        if (subjectName.equals("Sanskrit Grammar")
                                                && folderNames[j].equals("Animations")) {
                                            TextView tViewAnimations = (TextView) findViewById(R.id.tview_animations);
                                            tViewAnimations.setText("Notes");
                                        }
                                        // "Found" means the content is already present, so the
                                        // icon offers delete. Any other status offers download.
                                        if (getContentStatus(folderNames[j], chapterId2).equals("Found")) {
                                            animationsIcon.setVisibility(View.VISIBLE);
                                            animationsIcon.setImageResource(R.mipmap.ic_delete);
                                            animationsIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, "Animations");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    // The dialog cannot be cancelled by touching outside
                                                    // it, so the user must pick yes or no.
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            // The icon's view id is set to the chapter number. Any
                                            // later lookup of this view by its layout id no longer
                                            // matches.
                                            animationsIcon.setId(selectedChapter);
                                            animationsIcon.setVisibility(View.VISIBLE);
                                            animationsIcon.setImageResource(R.mipmap.down_file);
                                            animationsIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, "Animations");
                                                }
                                            });
                                            // downloadClick set to 1 starts one download without a
                                            // tap. It is cleared at once, so only the first
                                            // downloadable section in the loop starts a download.
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, "Animations");
                                            }
                                        }
                                        blockType = 1;
                                    } else if (folderNames[j].equals("Activities")) {

                                        LinearLayout layout_math_activity = (LinearLayout) findViewById(R.id.llayout_math_activity);

                                        // Activities appear only when the chapter flag is 1.
                                        // Otherwise both the layout and its icon are hidden, and
                                        // no content is loaded for block type 2.
                                        if (flag == 1) {
                                            layout_math_activity.setVisibility(View.VISIBLE);
                                            // The return value is not used here. The section has
                                            // no icon to switch between download and delete.
                                            getContentStatus(folderNames[j], chapterId2);
                                        } else {
                                            activitiesIcon.setVisibility(View.GONE);
                                            layout_math_activity.setVisibility(View.GONE);
                                        }
                                        blockType = 2;
                                    } else if (folderNames[j].equals("KeyConcepts")) {

                                        LinearLayout layout_math_key_concept = (LinearLayout) findViewById(R.id.llayout_math_key_concept);
                                        layout_math_key_concept.setVisibility(View.VISIBLE);

                                        if (getContentStatus(folderNames[j], chapterId2).equals("Found")) {
                                            iconThird.setVisibility(View.VISIBLE);
                                            iconThird.setImageResource(R.mipmap.ic_delete);
                                            iconThird.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, "KeyConcepts");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            iconThird.setId(selectedChapter);
                                            iconThird.setVisibility(View.VISIBLE);
                                            iconThird.setImageResource(R.mipmap.down_file);
                                            iconThird.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, "KeyConcepts");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, "KeyConcepts");
                                            }
                                        }

                                        blockType = 3;

                                    } else if (folderNames[j].equals("Skills")) {

                                        LinearLayout layout_math_skills = (LinearLayout) findViewById(R.id.llayout_math_skills);
                                        if (flag == 1) {
                                            layout_math_skills.setVisibility(View.VISIBLE);
                                            // Skills content is keyed by AppHelper.productCodeC
                                            // instead of the chapter id string. Status, download
                                            // and delete must all use that same key.
                                            if (getContentStatus(folderNames[j], AppHelper.productCodeC).equals("Found")) {
                                                mathSkillsIcon.setVisibility(View.VISIBLE);
                                                mathSkillsIcon.setImageResource(R.mipmap.ic_delete);
                                                mathSkillsIcon.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                        builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                        builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                        builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface p1, final int p2) {
                                                                confirmDeleteFile(AppHelper.productCodeC, "Skills");
                                                            }
                                                        });
                                                        builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface p1, final int p2) {
                                                                p1.dismiss();
                                                            }
                                                        });
                                                        builder.setCancelable(false);
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                });
                                            } else {
                                                mathSkillsIcon.setId(selectedChapter);
                                                mathSkillsIcon.setVisibility(View.VISIBLE);
                                                mathSkillsIcon.setImageResource(R.mipmap.down_file);
                                                mathSkillsIcon.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        downloadChapter(basePath, AppHelper.productCodeC, "Skills");
                                                    }
                                                });
                                                if (downloadClick == 1) {
                                                    downloadClick = 0;
                                                    downloadChapter(basePath, AppHelper.productCodeC, "Skills");
                                                }
                                            }
                                        } else {
                                            mathSkillsIcon.setVisibility(View.GONE);
                                            layout_math_skills.setVisibility(View.GONE);
                                        }
                                        // Like Activities, block type 11 is loaded only when the
                                        // flag is 1.
                                        blockType = 11;
                                    } else if (folderNames[j].equals("Sums")) {

                                        LinearLayout layout_math_sums = (LinearLayout) findViewById(R.id.llayout_math_sums);
                                        layout_math_sums.setVisibility(View.VISIBLE);

                                        getContentStatus(folderNames[j], chapterId2);

                                        blockType = 4;

                                    } else if (folderNames[j].equals("PracticeSums")) {
                                        LinearLayout layout_math_practice_sums = (LinearLayout) findViewById(R.id.llayout_math_practice_sums);
                                        layout_math_practice_sums.setVisibility(View.VISIBLE);
                                        if(getContentStatus(folderNames[j], chapterId2).equals("Found")){
                                            mathPracticeIcon.setVisibility(View.VISIBLE);
                                            mathPracticeIcon.setImageResource(R.mipmap.ic_delete);
                                            mathPracticeIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, "PracticeSums");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        }else {
                                            mathPracticeIcon.setId(selectedChapter);
                                            mathPracticeIcon.setVisibility(View.VISIBLE);
                                            mathPracticeIcon.setImageResource(R.mipmap.down_file);
                                            mathPracticeIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, "PracticeSums");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, "PracticeSums");
                                            }
                                        }
                                        blockType = 5;
                                    } else if (folderNames[j].equals("VideoLectures")) {

                                        LinearLayout layout_video_lectures = (LinearLayout) findViewById(R.id.llayout_video_lectures);

                                        layout_video_lectures.setVisibility(View.VISIBLE);
                                        if (getContentStatus(folderNames[j], chapterId2).equals("Found")) {
                                            videoLecturesIcon.setVisibility(View.VISIBLE);
                                            videoLecturesIcon.setImageResource(R.mipmap.ic_delete);
                                            videoLecturesIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, "VideoLectures");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            videoLecturesIcon.setId(selectedChapter);
                                            videoLecturesIcon.setVisibility(View.VISIBLE);
                                            videoLecturesIcon.setImageResource(R.mipmap.down_file);
                                            videoLecturesIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, "VideoLectures");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, "VideoLectures");
                                            }
                                        }

                                        blockType = 6;

                                    } else if (folderNames[j].equals("NCERT") || folderNames[j].equals("Notes")) {
                                        String folderName = "";
                                        blockType = (folderNames[j].equals("Notes")) ? 8 : 7;
                                        folderName = folderNames[j];
                                        LinearLayout layout_NCERT = (LinearLayout) findViewById(R.id.llayout_ncert_solutions);
                                        layout_NCERT.setVisibility(View.VISIBLE);

                                        // These subjects relabel the shared section. Other
                                        // subjects keep the layout's own label, which may still
                                        // show the text set for an earlier subject.
                                        if (subjectName.equals("Sanskrit Grammar")
                                                && folderNames[j].equals("Notes")) {
                                            TextView tViewNCERT = (TextView) findViewById(R.id.tview_ncert_solutions);
                                            tViewNCERT.setText("Practice Questions");
                                        } else if (subjectName.equals("English Poems")) {
                                            TextView tViewNCERT = (TextView) findViewById(R.id.tview_ncert_solutions);
                                            tViewNCERT.setText("Solutions");
                                        }

                                        if (getContentStatus(folderNames[j], chapterId2).equals("Found")) {
                                            ncertIcon.setVisibility(View.VISIBLE);
                                            ncertIcon.setImageResource(R.mipmap.ic_delete);
                                            // The folder name is copied into a final local so the
                                            // listener deletes the folder that was current when
                                            // the icon was set up.
                                            final String folderName2 = folderName;
                                            ncertIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, folderName2);
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            ncertIcon.setId(selectedChapter);
                                            ncertIcon.setVisibility(View.VISIBLE);
                                            ncertIcon.setImageResource(R.mipmap.down_file);
                                            final String folderName1 = folderName;
                                            ncertIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, folderName1);
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, folderName1);
                                            }
                                        }

                                    } else if (folderNames[j].equals("WorkSheet")) {
                                        String folderName = "";
                                        folderName = folderNames[j];
                                        LinearLayout layout_worksheets = (LinearLayout) findViewById(R.id.llayout_worksheets);
                                        layout_worksheets.setVisibility(View.VISIBLE);
                                        // WorkSheet uses the emptyImage icon for its download and
                                        // delete state.
                                        if (getContentStatus(folderNames[j], chapterId2).equals("Found")) {
                                            emptyImage.setVisibility(View.VISIBLE);
                                            emptyImage.setImageResource(R.mipmap.ic_delete);
                                            final String folderName2 = folderName;
                                            emptyImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            confirmDeleteFile(chapterId2, folderName2);
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface p1, final int p2) {
                                                            p1.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            emptyImage.setId(selectedChapter);
                                            emptyImage.setVisibility(View.VISIBLE);
                                            emptyImage.setImageResource(R.mipmap.down_file);
                                            final String folderName1 = folderName;
                                            emptyImage.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(basePath, chapterId2, folderName1);
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(basePath, chapterId2, folderName1);
                                            }
                                        }

                                        blockType = 9;

                                    } else if (folderNames[j].equals("Test")
                                            || folderNames[j].equals("OPTest")
                                            || folderNames[j].equals("OSTest")) {

                                        // All three test kinds show the tests layout. OSTest also
                                        // shows the second tests layout.
                                        if (folderNames[j].equals("OPTest")) {
                                            blockType = 13;
                                        } else if (folderNames[j].equals("OSTest")) {
                                            blockType = 14;
                                            LinearLayout layout_tests_2 = (LinearLayout) findViewById(R.id.llayout_tests_2);
                                            layout_tests_2.setVisibility(View.VISIBLE);
                                        } else {
                                            blockType = 10;
                                        }
                                        String folderName = "";
                                        folderName = folderNames[j];

                                        LinearLayout layout_tests = (LinearLayout) findViewById(R.id.llayout_tests);
                                        layout_tests.setVisibility(View.VISIBLE);

                                        // Tests are looked up under the test folder from
                                        // chapterUrls, not the chapter id string. testFolder is
                                        // only set when contentType is 1 or 2.
                                        getContentStatus(folderNames[j], testFolder);
                                    } else if (folderNames[j].equals("LiveVideos")) {

                                        LinearLayout layout_livevideos = (LinearLayout) findViewById(R.id.llayout_livevideos);
                                        layout_livevideos.setVisibility(View.VISIBLE);
                                        getContentStatus(folderNames[j], chapterId2);

                                        blockType = 15;
                                    } else if (folderNames[j].equals("QTest")) {

                                        LinearLayout layout_QTest = (LinearLayout) findViewById(R.id.llayout_qtests);

                                        // A QTest section is hidden when the base path is "Science
                                        // Practicals", but block type 12 is still loaded below.
                                        if (basePath.equals("Science Practicals"))
                                            layout_QTest.setVisibility(View.GONE);
                                        else
                                            layout_QTest.setVisibility(View.VISIBLE);
                                        blockType = 12;
                                    }
                                    // Load the content unless this is an Activities or Skills
                                    // block whose flag is not 1.
                                    if (!(blockType == 2 || blockType == 11) || flag == 1) {
                                        // contentType 1 fills tests by chapter id. Every other
                                        // type loads content by chapter number and flag.
                                        if (contentType == 1) {
                                            populateTests(blockType, chapterId);
                                        } else {
                                            loadContent(blockType, selectedChapter, flag);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppHelper.showAlertDialog(ChaptersActivity.this,getString(R.string.error_general),
                                    getString(R.string.error_h_general),
                                    getString(R.string.alert_button_text_ok));
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);	// Build the sections after a one second delay
            } else {
                // When the chapter number is -1, every section layout is hidden so nothing from an
                // earlier chapter stays visible.
                LinearLayout layout_animations = (LinearLayout) findViewById(R.id.llayout_animations);
                LinearLayout layout_math_activity = (LinearLayout) findViewById(R.id.llayout_math_activity);
                LinearLayout layout_math_key_concept = (LinearLayout) findViewById(R.id.llayout_math_key_concept);
                LinearLayout layout_math_sums = (LinearLayout) findViewById(R.id.llayout_math_sums);
                LinearLayout layout_math_practice_sums = (LinearLayout) findViewById(R.id.llayout_math_practice_sums);
                LinearLayout layout_video_lectures = (LinearLayout) findViewById(R.id.llayout_video_lectures);
                LinearLayout layout_NCERT = (LinearLayout) findViewById(R.id.llayout_ncert_solutions);
                LinearLayout layout_worksheets = (LinearLayout) findViewById(R.id.llayout_worksheets);
                LinearLayout layout_math_skills = (LinearLayout)findViewById(R.id.llayout_math_skills);
                LinearLayout layout_tests = (LinearLayout) findViewById(R.id.llayout_tests);
                LinearLayout layout_QTest = (LinearLayout) findViewById(R.id.llayout_qtests);
                LinearLayout layout_tests_2 = (LinearLayout) findViewById(R.id.llayout_tests_2);
                LinearLayout layout_livevideos = (LinearLayout) findViewById(R.id.llayout_livevideos);

                layout_animations.setVisibility(View.GONE);
                layout_math_activity.setVisibility(View.GONE);
                layout_math_key_concept.setVisibility(View.GONE);
                layout_math_sums.setVisibility(View.GONE);
                layout_math_practice_sums.setVisibility(View.GONE);
                layout_video_lectures.setVisibility(View.GONE);
                layout_NCERT.setVisibility(View.GONE);
                layout_worksheets.setVisibility(View.GONE);
                layout_math_skills.setVisibility(View.GONE);
                layout_tests.setVisibility(View.GONE);
                layout_QTest.setVisibility(View.GONE);
                layout_tests_2.setVisibility(View.GONE);
                layout_livevideos.setVisibility(View.GONE);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general),
                    getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }

    }

    /**
     * A progress update that carries either a percentage or a text message.
     */
    public static class ProgressMessage
    {
        private Integer progress;
        private String message;

        /**
         * A progress-only update has an empty message.
         */
        public ProgressMessage(Integer progress) {
            this.progress = progress;
            this.message = "";
        }

        /**
         * A message-only update reports progress 0.
         */
        public ProgressMessage(String message) {
            this.progress = 0;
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

    /**
     * Reports connectivity changes to the activity as 1 for connected and 0 for not. The class is
     * an inner class so it can call updateConnectionStatus directly.
     */
    public class ConnectivityReceiver
            extends BroadcastReceiver
    {

        /**
         * Reports false when there is no active network, or when the lookup throws a
         * NullPointerException.
         */
        private boolean isConnected(Context context) {

            try {

                //... This could be a NullPointerException
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Each broadcast sends the current state, so repeated events may report the same
                // value.
                if (isConnected(context)){
                    updateConnectionStatus(1);
                }else {
                    updateConnectionStatus(0);

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }
}
