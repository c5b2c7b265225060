package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    DatabaseHelper database = new DatabaseHelper(this);
    private int selectedTestCount;

    String[] cachedItems = null;
    int caScrollPosition2 = 0;
    private SharedPreferences prefs;
    TextView textView;
    private String subject = "", chapterNo = "";

    /**
     * Carries either a progress value or a message. The other field takes its default: an empty
     * message, or progress 0.
     */
    public static class ProgressMessage {
        private Integer progress;

        private String message;

        /**
         * Built from a progress value, so the message is empty rather than null.
         */
        public ProgressMessage(Integer progress) {
            this.progress = progress;
            this.message = "";
        }

        /**
         * Built from a message, so progress reads 0 rather than null.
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

    // Fills the test tables: mode 12 builds the mixed chapter test rows, modes 10, 13 and 14 the
    // chapter, olympiad practice and olympiad sample paper tests.
    private void populateTests(final int mode, final int category) {
        try {
            if (mode == 10 || mode == 13 || mode == 14) {
                boolean extraAccess = isSubjectAvailable(subject) != 0;
                String checkTestsStatus = database.chapterTestStatus(mode, category, AppHelper.chapterIndex);

                if (!checkTestsStatus.equals("")) {
                    String testParts[] = checkTestsStatus.split("#");
                    TableLayout tlayout_qtests = null;
                    TextView tview_tests = null;
                    if (mode == 10 || mode == 13) {
                        tlayout_qtests = (TableLayout) findViewById(R.id.tlayout_tests);
                        tview_tests = (TextView) findViewById(R.id.tview_tests);
                    } else if (mode == 14) {
                        tlayout_qtests = (TableLayout) findViewById(R.id.tlayout_tests_2);
                        tview_tests = (TextView) findViewById(R.id.tview_tests_2);
                    }
                    if (mode == 13)
                        tview_tests.setText("Olympiad Practice Tests");
                    else if (mode == 14)
                        tview_tests.setText("Olympiad Sample Papers Tests");
                    else
                        tview_tests.setText("Chapter Test");
                    tlayout_qtests.removeAllViews();

                    // Each test record takes eight fields separated by '#'
                    for (int i = 0; i < testParts.length / 8; i++) {
                        int base = i * 8;
                        int testId = 0;
                        int csStatus = 0;
                        // The parses are nested, so if the id field fails, the status keeps 0 and
                        // the row shows "Start Test..." with view id 0. If the status field fails,
                        // the status likewise stays 0.
                        try {
                            testId = Integer.parseInt(testParts[base + 4]);
                            try {
                                csStatus = Integer.parseInt(testParts[base + 5]);
                                try {
                                    Integer.parseInt(testParts[base + 6]);
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                        String csStatusText;
                        if (csStatus == 1)
                            csStatusText = "Continue Test...";
                        else if (csStatus == 2)
                            csStatusText = "Resume Test...";
                        else if (csStatus == 3)
                            csStatusText = "Start Test again...";
                        else
                            csStatusText = "Start Test...";

                        TableRow trow = new TableRow(this);
                        TableRow trow1 = new TableRow(this);
                        TableRow trow2 = new TableRow(this);

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.span = 2;
                        lparams.gravity = Gravity.TOP;
                        TableRow.LayoutParams lparams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        lparams1.gravity = Gravity.TOP;
                        int width = getWindowManager().getDefaultDisplay().getWidth();

                        final String testName = testParts[base + 2];
                        final String fileName = testParts[base + 3]; // Chapter File name

                        TextView lblTestSection = new TextView(this);
                        boolean isFreeTest;
                        if (mode != 13 && mode != 14) {
                            String testNo = testParts[base + 1];
                            lblTestSection.setText(testNo + ". ");
                            // A test number that is not an integer throws here. The outer catch
                            // then shows the general error, and no rows after this one are built.
                            isFreeTest = (Integer.parseInt(testNo) == 1 || Integer.parseInt(testNo) == 2)
                                    && AppHelper.getExtraAccessFlag(Integer.parseInt(testNo), chapterNo) == 0;
                        } else {
                            // Olympiad rows are numbered by their position in the list, not by a
                            // stored number, so the first two records are the candidates for the
                            // free label.
                            int testNo = i + 1;
                            lblTestSection.setText(testNo + ". ");
                            isFreeTest = (testNo == 1 || testNo == 2)
                                    && AppHelper.getExtraAccessFlag(testNo, chapterNo) == 0;
                        }
                        lblTestSection.setTextColor(Color.BLACK);
                        lblTestSection.setTextSize(16);
                        lblTestSection.setPadding(5, 5, 0, 5);

                        TextView lblTestName = new TextView(this);
                        // The "(Free)" suffix needs three things: no extra access to the subject,
                        // test 1 or 2 with an extra access flag of 0, and any mode but 14.
                        if (!extraAccess && isFreeTest && mode != 14)
                            lblTestName.setText(testName + " (Free)");
                        else
                            lblTestName.setText(testName);
                        lblTestName.setPadding(0, 5, 0, 5);
                        lblTestName.setTextColor(Color.BLACK);
                        lblTestName.setTextSize(16);
                        lblTestName.setLayoutParams(lparams);
                        // Half the display width, so the name and the start link share the row
                        // equally.
                        lblTestName.getLayoutParams().width = width / 2;

                        TextView newSpace = new TextView(this);
                        newSpace.setText("");

                        ImageView imageView = new ImageView(ChaptersActivity.this);
                        // Field 0 of the record becomes the icon's view id. A non-numeric value
                        // throws and ends the whole fill.
                        imageView.setId(Integer.parseInt(testParts[base]));
                        imageView.setLayoutParams(lparams1);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight(80);
                        imageView.setMaxWidth(80);
                        imageView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                        final int isTestEnabled;
                        // Only a file reported as "Found" gets the delete icon and enables the
                        // test. Any other status shows the download icon.
                        if (!getTestFileStatus("Test", fileName).equals("Found")) {
                            imageView.setImageResource(R.mipmap.down_file);
                            View.OnClickListener l5 = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadChapter(testName, fileName, "Test");
                                }
                            };
                            imageView.setOnClickListener(l5);
                            // The listeners keep this value from when the row was built. A
                            // download or delete only changes what the row shows once the tables
                            // are filled again.
                            isTestEnabled = 0;
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.mipmap.ic_delete);
                            View.OnClickListener l7 = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder alertBox = new AlertDialog.Builder(ChaptersActivity.this);
                                    alertBox.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                    alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                    alertBox.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            confirmDeleteFile(fileName, "Test");
                                        }
                                    });
                                    alertBox.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertBox.setCancelable(false);
                                    alertBox.create().show();
                                }
                            };
                            imageView.setOnClickListener(l7);
                            isTestEnabled = 1;
                        }
                        TextView startTestTV = new TextView(this);
                        startTestTV.setText(csStatusText);
                        startTestTV.setTextColor(Color.BLUE);
                        // The view id carries the test id, because the click handler reads it back
                        // through view.getId().
                        startTestTV.setId(testId);
                        startTestTV.setTextSize(15);
                        startTestTV.setPadding(10, 15, 0, 15);
                        startTestTV.setLayoutParams(lparams1);
                        applyTextColorStates(startTestTV);
                        startTestTV.getLayoutParams().width = width / 2;
                        String.valueOf(tview_tests.getText());

                        // These parse the same fields as above but without a catch, so a bad value
                        // aborts the fill here.
                        final int scId = Integer.parseInt(testParts[base]);
                        final int testNumber = Integer.parseInt(testParts[base + 1]);
                        final String testDesc = testParts[base + 7];
                        View.OnClickListener l8 = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isTestEnabled == 1) {
                                    startSectionTest(view.getId(), scId, fileName, testDesc, testNumber);
                                } else
                                    AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.DownloadImages), getString(R.string.DownloadImages_H), getString(R.string.alert_button_text_ok));
                            }
                        };
                        startTestTV.setOnClickListener(l8);

                        trow.addView(lblTestSection); // Section 1. Chapter Title
                        trow.addView(lblTestName);

                        // A finished test (status 3) gets a third row: the file icon and "View
                        // Result..." sit on the second row, and the restart link moves to the
                        // third.
                        if (csStatus == 3) {
                            TextView tvViewResult = new TextView(this);
                            tvViewResult.setText("View Result...");
                            tvViewResult.setTextColor(Color.BLUE);
                            tvViewResult.setTextSize(15);
                            tvViewResult.setId(testId);
                            tvViewResult.setPadding(10, 10, 0, 10);
                            tvViewResult.setLayoutParams(lparams1);
                            applyTextColorStates(tvViewResult);
                            tvViewResult.getLayoutParams().width = width / 3;
                            View.OnClickListener l3 = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isTestEnabled == 1) {
                                        startTest(view.getId(), scId, fileName, testDesc, testNumber);
                                    } else
                                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.DownloadImages), getString(R.string.DownloadImages_H), getString(R.string.alert_button_text_ok));
                                }
                            };
                            tvViewResult.setOnClickListener(l3);
                            TextView SPACEtextView3 = new TextView(this);
                            SPACEtextView3.setText("");
                            TextView SPACEtextView4 = new TextView(this);
                            SPACEtextView4.setText("");
                            trow1.addView(newSpace);
                            trow1.addView(imageView);
                            trow1.addView(tvViewResult);
                            trow2.addView(SPACEtextView3);
                            trow2.addView(SPACEtextView4);
                            trow2.addView(startTestTV);
                        } else {
                            // Only the restart link and the file icon share this row; the name is
                            // on the row above.
                            trow1.addView(newSpace); // Section 1 with Delete *
                            trow1.addView(imageView); // Section 1 with Delete *
                            trow1.addView(startTestTV); // Start Test... Column
                        }
                        tlayout_qtests.addView(trow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        tlayout_qtests.addView(trow1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        if (csStatus == 3)
                            tlayout_qtests.addView(trow2, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    // When no records come back, the container is hidden instead of being left
                    // with stale rows.
                    if (mode == 10 || mode == 13) {
                        LinearLayout tlayout_qtests = (LinearLayout) findViewById(R.id.tlayout_tests);
                        tlayout_qtests.setVisibility(View.GONE);
                    } else if (mode == 14) {
                        LinearLayout tlayout_qtests = (LinearLayout) findViewById(R.id.tlayout_tests_2);
                        tlayout_qtests.setVisibility(View.GONE);
                    }
                }
            } else if (mode == 12) {
                TextView tview_remaining_tests = (TextView) findViewById(R.id.tview_remaining_tests);
                // Count the chapter test files already downloaded
                String[] chapterTests = database.chapterTestStatus(10, category, AppHelper.chapterIndex).split("#");
                int testsDownloaded = 0;
                for (int i = 0; i < chapterTests.length / 8; i++) {
                    if (getTestFileStatus("Test", chapterTests[i * 8 + 3]).equals("Found"))
                        testsDownloaded++;
                }
                final int finalTestsDownloaded = testsDownloaded;
                // With no chapter tests both counts are 0 and compare equal, so the download check
                // passes.
                final int finalAllTestsCount = chapterTests.length / 8;
                final String selectedChapters = prefs.getString(AppHelper.selectedChaptersPrefKey, "");
                String checkTestsStatus = database.chapterTestStatus(mode, category, AppHelper.chapterIndex);
                String remainingTests = "";
                if (checkTestsStatus.equals("")) {
                    // No attempts yet is treated as one fresh slot, with id 0 and status 0, which
                    // shows all five tries as remaining.
                    checkTestsStatus = "0#0";
                    remainingTests = "You can give this Test 5 times";
                }
                if (!checkTestsStatus.equals("")) {
                    // Each attempt takes two fields; after a finished attempt an empty one is added
                    String[] attempts = checkTestsStatus.split("#");
                    TableLayout tlayout_qtests = (TableLayout) findViewById(R.id.tlayout_qtests);
                    tlayout_qtests.removeAllViews();
                    String[] testParts;
                    // Each attempt is an id and a status, so the field count gives the number of
                    // attempts made. When the latest one is finished (status 3), "#0#0" appends a
                    // fresh slot. For example, "7#3" becomes "7#3#0#0": two rows, and four tries
                    // left.
                    if (attempts.length == 2) {
                        testParts = (attempts[1].equals("3") ? checkTestsStatus + "#0#0" : checkTestsStatus).split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "You can give this Test 4 more times";
                    } else if (attempts.length == 4) {
                        testParts = (attempts[3].equals("3") ? checkTestsStatus + "#0#0" : checkTestsStatus).split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "You can give this Test 3 more times";
                    } else if (attempts.length == 6) {
                        testParts = (attempts[5].equals("3") ? checkTestsStatus + "#0#0" : checkTestsStatus).split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "You can give this Test 2 more times";
                    } else if (attempts.length == 8) {
                        testParts = (attempts[7].equals("3") ? checkTestsStatus + "#0#0" : checkTestsStatus).split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "You can give this Test 1 more time";
                    } else {
                        // Ten or more fields means every try is used, so no fresh slot is added.
                        testParts = checkTestsStatus.split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "No More Test Remaining";
                    }
                    tview_remaining_tests.setText(remainingTests);

                    // One row set is built per id and status pair, including any fresh slot.
                    for (int i = 0; i < testParts.length / 2; i++) {
                        int testId = 0;
                        int csStatus = 0;
                        try {
                            testId = Integer.parseInt(testParts[i * 2]);
                            try {
                                csStatus = Integer.parseInt(testParts[i * 2 + 1]);
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                        String csStatusText;
                        if (csStatus == 1) {
                            csStatusText = "Continue Test...";
                            // An attempt in progress hides the remaining-tries text.
                            tview_remaining_tests.setVisibility(View.GONE);
                        } else if (csStatus == 2) {
                            csStatusText = "Resume Test...";
                            tview_remaining_tests.setVisibility(View.GONE);
                        } else if (csStatus == 3)
                            csStatusText = "Start Again...";
                        else
                            csStatusText = "Start Test...";

                        TableRow trow = new TableRow(this);
                        TableRow trow1 = new TableRow(this);

                        TableRow trow2 = new TableRow(this);
                        TableRow trow3 = new TableRow(this);

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;
                        TableRow.LayoutParams lparams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        lparams1.span = 2;
                        lparams1.gravity = Gravity.LEFT;
                        TableRow.LayoutParams lparams2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        lparams2.span = 2;
                        lparams2.gravity = Gravity.LEFT;
                        int width = getWindowManager().getDefaultDisplay().getWidth();

                        TextView lblTestId = new TextView(this);
                        lblTestId.setText((i + 1) + ". ");
                        lblTestId.setTextColor(Color.BLACK);
                        lblTestId.setTextSize(16);
                        lblTestId.setPadding(10, 10, 0, 5);

                        TextView lblTest = new TextView(this);
                        lblTest.setText("Mixed Chapter Test");
                        lblTest.setPadding(0, 10, 0, 5);
                        lblTest.setTextColor(Color.BLACK);
                        lblTest.setTextSize(16);
                        lblTest.setLayoutParams(lparams);
                        lblTest.getLayoutParams().width = width / 2;

                        TextView textViewBtn = new TextView(this);
                        textViewBtn.setText(csStatusText);
                        textViewBtn.setTextColor(Color.BLUE);
                        textViewBtn.setId(testId);
                        textViewBtn.setTextSize(15);
                        textViewBtn.setPadding(10, 10, 0, 10);
                        textViewBtn.setLayoutParams(lparams1);
                        applyTextColorStates(textViewBtn);
                        textViewBtn.getLayoutParams().width = width / 2;
                        // The listeners below keep this id. An id of 0 marks the fresh slot, which
                        // has no stored test yet.
                        final int finalTestId = testId;
                        View.OnClickListener l = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { // Test allowed only when all chapter files were downloaded
                                if (finalTestsDownloaded == finalAllTestsCount) {
                                    // A fresh slot starts only after chapters are selected. An
                                    // existing attempt starts or continues without that.
                                    if (!selectedChapters.equals("") || finalTestId > 0)
                                        startChapterTest(finalTestId, category);
                                } else
                                    AppHelper.showAlertDialog(ChaptersActivity.this, "Download All Chapters.", "Download All Chapters", getString(R.string.alert_button_text_ok));
                            }
                        };
                        textViewBtn.setOnClickListener(l);

                        trow.addView(lblTestId);
                        trow.addView(lblTest);
                        // The fresh slot shows a link to pick or change chapters. Its start link
                        // appears only once a selection exists.
                        if (testId == 0) {

                            TextView tvTopicCS = new TextView(this);
                            if (selectedChapters.equals(""))
                                tvTopicCS.setText("Select Chapters...");
                            else
                                tvTopicCS.setText("Change Chapters...");
                            tvTopicCS.setTextColor(Color.BLUE);
                            tvTopicCS.setId(testId);
                            tvTopicCS.setTextSize(15);
                            tvTopicCS.setPadding(10, 10, 0, 10);
                            tvTopicCS.setLayoutParams(lparams);
                            applyTextColorStates(tvTopicCS);

                            tvTopicCS.getLayoutParams().width = width / 2;
                            View.OnClickListener l2 = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Chapter selection has the same rule as starting: every
                                    // chapter test must already be downloaded.
                                    if (finalTestsDownloaded == finalAllTestsCount) {
                                        showChapterPopup(view);
                                    } else {
                                        AppHelper.showAlertDialog(ChaptersActivity.this, "Download All Chapters.", "Download All Chapters", getString(R.string.alert_button_text_ok));
                                    }
                                }
                            };
                            tvTopicCS.setOnClickListener(l2);

                            // A test opens only if there are selected chapters
                            if (!selectedChapters.equals("") && csStatus != 3) {
                                TextView SPACEtextView1 = new TextView(this);
                                SPACEtextView1.setText("");
                                trow1.addView(SPACEtextView1);
                                trow1.addView(textViewBtn);
                            }

                            TextView SPACEtextView2 = new TextView(this);
                            SPACEtextView2.setText("");
                            trow3.addView(SPACEtextView2);
                            trow3.addView(tvTopicCS);
                        } else if (csStatus != 3) {
                            TextView SPACEtextView1 = new TextView(this);
                            SPACEtextView1.setText("");
                            trow1.addView(SPACEtextView1);
                            trow1.addView(textViewBtn);
                        }

                        // A finished attempt offers its result in place of the start link.
                        if (csStatus == 3) {
                            TextView tvViewResultCS = new TextView(this);
                            tvViewResultCS.setText("View Result...");
                            tvViewResultCS.setTextColor(Color.BLUE);
                            tvViewResultCS.setTextSize(15);
                            tvViewResultCS.setId(testId);
                            tvViewResultCS.setPadding(10, 10, 0, 10);
                            tvViewResultCS.setLayoutParams(lparams1);
                            applyTextColorStates(tvViewResultCS);
                            tvViewResultCS.getLayoutParams().width = width / 3;
                            View.OnClickListener l2a = new View.OnClickListener() { // View exam result
                                @Override
                                public void onClick(View view) {
                                    if (finalTestsDownloaded == finalAllTestsCount) {
                                        // A result opens only for a stored attempt, never for the
                                        // fresh slot.
                                        if (finalTestId > 0) {
                                            openTestResult(view.getId(), category);
                                        }
                                    } else
                                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.DownloadAllTest), getString(R.string.DownloadAllTest_H), getString(R.string.alert_button_text_ok));
                                }
                            };
                            tvViewResultCS.setOnClickListener(l2a);
                            TextView SPACEtextView3 = new TextView(this);
                            SPACEtextView3.setText("");
                            trow2.addView(SPACEtextView3);
                            trow2.addView(tvViewResultCS);

                        }

                        tlayout_qtests.addView(trow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        tlayout_qtests.addView(trow1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        // The chapter selection row belongs only to the fresh slot.
                        if (testId == 0)
                            tlayout_qtests.addView(trow3, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        if (csStatus == 3)
                            tlayout_qtests.addView(trow2, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    ((LinearLayout) findViewById(R.id.tlayout_qtests)).setVisibility(View.GONE);
                }
            }

            // The scroll position is restored only after the rows are rebuilt, because before that
            // the content height would not reach it.
            if (caScrollPosition2 > 0) {
                handleScroll(2, caScrollPosition2);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

}
