/*
 * Android screen that lists one chapter's or topic's learning material in sections and lets the
 * user download, delete and open each item, and start or review chapter, olympiad and
 * mixed-chapter tests. onCreate reads the "Details" extra and fills a spinner. Each selection
 * reaches onItemSelected, which walks the comma-separated section list in chapterFolder, shows the
 * matching layouts and calls loadContent or populateTests to build table rows from '#'-separated
 * database strings. Download icons go through downloadChapter, DownloadFileTask (server lookup)
 * and Downloader (streaming, inside a progress dialog). Opening an item goes through getFileStatus
 * and resolveContentPath, which check a password-protected zip archive with zip4j and unpack it
 * before a viewer or test activity starts. Most state lives in activity fields, and many flows end
 * in returnToChapters, which relaunches the same Intent so the screen is rebuilt from the file
 * system.
 */
package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen listing the content categories for one chapter or subject. All state comes from the
 * launching Intent; "Details" is required, and any failure in setup is reported through one
 * generic error dialog rather than crashing.
 *
 * Screen for one chapter. Each content type fills its own table from a flat "#"-separated list
 * returned by the database. A type with no material hides its section.
 *
 * Screen listing the content sections of one chapter. Each entry picked in the spinner shows a
 * section only for the folder names listed in chapterFolder. It wires each section's icon either
 * to download that content or to delete it.
 *
 * Chapter, topic and subject lists all arrive from the database as flat "#"-separated strings and
 * are read back in fixed-size records, so a changed field count in a query must be matched by the
 * stride used here.
 */
public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Both database handles are built in field initializers with the activity as context, so they
     * exist before onCreate runs. database serves the chapter, test, subscription and folder-name
     * queries across the screen and is closed in onDestroy; databaseObject below serves the
     * getMaterialList calls in loadContent.
     */
    LanteVioDatabase database = new LanteVioDatabase(this);
    /**
     * chapterSpinner lists chapters (loadChapterSpinner) or topics (loadTopicSpinner), depending
     * on contentType, and both adapters report selections to this activity's onItemSelected.
     * subjectSpinner is visible only when contentType is 2; ChapterSelectedListener handles it and
     * reloads the topic list into chapterSpinner.
     */
    Spinner chapterSpinner, subjectSpinner;
    /**
     * Section header icons. onItemSelected sets each one to a download image that calls
     * downloadChapter or to a delete image that opens a confirmation before confirmDeleteFile.
     * emptyImage is bound to the worksheet icon (download_worksheets), and loadContent hides it
     * when there are no worksheets.
     */
    ImageView mathPracticeIcon, activitiesIcon, mathSkillsIcon, liveVideosIcon, animationsIcon, testsIcon, ncertIcon, videoLecturesIcon, emptyImage, keyConceptsIcon;
    TextView titleView;
    //Variables for global use in class
    private int standardIndex = 0;
    /**
     * Current chapter or topic id, used in every material and test query. onCreate seeds it from
     * field 0 of "Details". onItemSelected replaces it with the topic id when contentType is 1 or
     * 2, and then with field 4 of the chosen chapter record. ChapterSelectedListener sets it from
     * getMathSubjectId. returnToChapters sends it back as field 0 of "Details".
     */
    private int chapterId = 0;
    /**
     * Subscription flag: 1 when the subject is purchased, 0 when it is not. It is seeded from
     * field 2 of "Details", and loadContent recomputes it for live videos. At 0, labels get
     * "(Free)" marks and openContent opens only items whose mode is 1 or 2.
     */
    private int detailChapterIndex = 0;
    /**
     * Read from the launching Intent. When it is 1, the first chapter-level section that
     * onItemSelected finds missing calls downloadChapter by itself and the value is reset to 0, so
     * only one automatic download happens per launch. returnToChapters always relaunches with 0.
     */
    private int downloadClick = 0;
    /**
     * Outcome code shared by the content and test launchers and showErrorMessage: 1 invalid
     * archive (its dialog relaunches the screen), 2 retry after deleting, 3 not purchased, 4
     * content not found, 5 extraction failed, 6 no internet. 0 means no message, and openContent
     * resets it to 0 before each attempt.
     */
    private int errorType = 0;
    /**
     * Chapter number of the selected record (field 0). It restores the spinner selection after a
     * relaunch and is the view id of the section icons. It is also passed as the subject argument
     * of loadContent and to AppHelper.getExtraAccessFlag in populateTests.
     */
    private int selectedChapter = 0;
    /**
     * Topic id chosen in the topic spinner. loadTopicSpinner compares it with field 0 of each
     * record to restore the selection, and returnToChapters sends it back as "SelectedSubject".
     */
    private int selectedSubject = 0;
    private int topicIndex = 0;
    private int lessonIndex = 0;
    /**
     * Screen mode from field 3 of "Details". 1 shows the topic spinner and builds test tables with
     * populateTests; 2 adds the subject spinner above it; any other value uses the chapter spinner
     * and builds material tables with loadContent. It is also passed to the database queries and
     * to AppHelper.getCategories.
     */
    private int contentType = 0;
    private int exerciseIndex = 0;
    private String lastSubject = "";
    /**
     * Root of the app's storage, set in onCreate only while external storage is mounted. While it
     * is empty, the status checks report nothing as downloaded and confirmDeleteFile ends in its
     * error dialog.
     */
    private String storagePath = "";
    private String subjectName = "";
    private String lastTopic = "";
    /**
     * Comma-separated section names from AppHelper.getCategories. onItemSelected shows one section
     * per name, getSectionStatus counts files per name, and returnToChapters compares the value
     * with "WorkSheet" to rename worksheet subjects.
     */
    private String chapterFolder = "";
    /**
     * Raw '#'-joined chapter list from database.getChapters; chapterNames holds it split into
     * seven-field records.
     */
    private String chapterData = "";
    private String topicData = "";
    /**
     * Name of the selected chapter (field 2). It goes into download dialog titles and hides the
     * mixed test section for "Science Practicals".
     */
    private String chapterName = "";
    /**
     * File key of the selected chapter (field 3). Per-chapter archives are named
     * "<key><suffix>.app", and openContent and resolveContentPath use this key to find and unpack
     * them, so download, status, delete and open must all receive the same value.
     */
    private String chapterRandomName = "";
    /**
     * Path segments from database.getRandomName: classLevel stands for the level, chapterKey for
     * the chapter. Chapter-level archives live at
     * <storagePath>/<storageFolderKey>/<classLevel>/<chapterKey>/<folder key>/, and onItemSelected
     * later replaces chapterKey with field 6 of the chosen record.
     */
    private String classLevel = "";
    private String chapterKey = "";
    private String networkType = "";
    /**
     * Extension of every stored archive. resolveContentPath declares a local fileExtension (".mp4"
     * or ".pdf") for the unpacked file. Inside that method, this.fileExtension names the archive
     * and the bare name names the output.
     */
    private String fileExtension = ".app";      // APP FILE EXTENSION
    private String chapterTitle = "";
    /**
     * Field 2 of the selected topic record; onItemSelected passes it to getFileStatus for the test
     * sections.
     */
    private String testFolder = "";

    FirebaseAnalytics analytics;
    /**
     * The shared preferences hold the comma-joined chapter ids chosen for the mixed chapter test
     * under AppHelper.selectedChaptersPrefKey. showChapterPopup reads them to pre-check boxes, and
     * populateTests and startChapterTest read them to decide whether a test can start.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    boolean dataLoaded = false;
    //String array of subjects and chapters
    String[] chapterNames = null;
    /**
     * Split result of topicData, read as three-field records: 0 topic id, 1 name, 2 test folder.
     * onItemSelected indexes it as pos * 3 when contentType is 1 or 2.
     */
    String[] chapterUrls = null;
    /**
     * Split result of database.getStandardSummary, read as three-field records: 0 id, 1 label
     * shown in subjectSpinner. ChapterSelectedListener reads field 0 at pos * 3.
     */
    String[] cachedItems = null;

    /**
     * One check box per chapter record in the mixed-test popup, in the order
     * database.getChapterList returns them. startTestListener walks this array alongside a fresh
     * copy of that list, so both must come from the same query.
     */
    private CheckBox[] chapterCheckBoxes = null;
    ScrollView scrollLayout = null;
    /**
     * Passed unchanged from the launching Intent to HomeActivity, the test screens and relaunches.
     */
    int scrollPosition = 0;
    private Dialog downloadDialog;

    JsonHttpClient helper = new JsonHttpClient();

    /**
     * caScrollPosition follows the live scroll offset (handleScroll case 1) and is sent out on
     * relaunch. caScrollPosition2 is the offset received at launch, which loadContent and
     * populateTests scroll back to after building their rows.
     */
    int caScrollPosition = 0, caScrollPosition2 = 0;

    /**
     * Mixed-test chapter popup created by showChapterPopup; the OK and close listeners reach it
     * through this field.
     */
    private PopupWindow popupWindow;

    private ProgressBar progressBar;
    /**
     * Server lookup task started by downloadChapter; it sets the reference back to null when it
     * finishes or is cancelled.
     */
    private DownloadFileTask downloadTask2 = null;
    /**
     * Streams the file once DownloadFileTask has returned a server path. showDownloadDialog makes
     * a new instance for each dialog, and its status decides whether prepareDownload may start.
     */
    private Downloader downloader;
    /**
     * DownloadFileTask.showResult fills these before showDownloadDialog: downloadUrl is the remote
     * file, filePath the local archive path and courseName the dialog title. prepareDownload cuts
     * fileBaseName and downloadExtension from downloadUrl.
     */
    private String fileBaseName = "", downloadExtension = "", downloadUrl = "", filePath = "", courseName = "";
    private DownloadManager downloadManager;
    /**
     * networkReceiver follows connectivity while a download dialog is open. usbReceiver is created
     * only when AppHelper.usbGuard is 1.
     */
    private BroadcastReceiver networkReceiver, usbReceiver;
    /**
     * progressDialog covers section building and openContent, loadingDialog covers test launches,
     * and downloadDialog2 covers the server lookup in downloadChapter.
     */
    private ProgressDialog progressDialog, downloadDialog2, loadingDialog;
    /**
     * Streaming task from startDownload; pauseDownload and cancelLoading cancel it.
     */
    private AsyncTask downloadTask;
    /**
     * Read only in DownloadFileTask.showResult, which clears its pending messages when it is set.
     */
    Handler handler;
    /**
     * Recreated on the UI thread before each delayed or posted job, so work posted through it runs
     * on the main thread.
     */
    private Handler handler2;
    /**
     * False while a streaming task runs. The task's completion or cancellation sets it back to
     * true, and prepareDownload checks it so a second task does not start.
     */
    private boolean idle = true;
    private TextView percentageText, connectionStatus;
    private int selectedSectionIndex = 0;
    LanteVioDatabase databaseObject = new LanteVioDatabase(this);
    String[] contentItems = null;
    private int downloadState = 0;
    String[] chapterIds = null;
    int selectedPosition = 0;
    private int retryCount = 0;
    private int selectedTestCount;
    TextView textView;
    TextView titleText;
    ImageView backIcon;
    ImageView homeIcon;
    ImageView menuIcon;
    private int selectedStandard = 0;
    boolean isLoaded = false;
    String[] chapterPaths = null;
    private int selectedSubjectId = 0;
    private int selectedTopic = 0;
    private int selectedStandardId = 0;

    /**
     * Reports whether one item is ready on disk. The result is "Found" only when the archive file
     * exists and the download manager shows it finished (4) or has no matching entry (0);
     * otherwise it is "Not Found". The path depends on the folder: Skills is one shared archive,
     * LiveVideos archives sit directly under their folder, and every other folder lives under
     * classLevel and chapterKey. Example: folderKey "NCERT" with subjectUrl "k1" checks
     * ".../<classLevel>/<chapterKey>/<NCERT key>/k1_NCERT.app".
     */
    private String getFileStatus(String folderKey, String subjectUrl) {
        String itemStatus = "Not Found";
        int itemFound = 0;
        String suffix;
        // getSectionStatus, resolveContentPath, downloadChapter and confirmDeleteFile apply the
        // same suffixes. All five must agree, or a downloaded file will not be recognised, opened
        // or deleted.
        if(folderKey.equals("WorkSheet"))
            suffix = "_WS";
        else if(folderKey.equals("NCERT"))
            suffix = "_NCERT";
        else if(folderKey.equals("Notes"))
            suffix = "_PQ";
        else
            suffix = "";

        // Construction Steps keys arrive as "<id>#<entry name>" (see the sums table in
        // loadContent); only the part before the first '#' names the archive.
        if(folderKey.equals("Construction Steps")){
            try{ subjectUrl = subjectUrl.split("#")[0];
            }
            catch (Exception ex){}
        }
        try{
            // With no storage root nothing is checked and the result stays "Not Found".
            if(!storagePath.equals("")) {
                // The Skills archive is always named productCodeC, but the download-manager lookup
                // below uses subjectUrl. Callers therefore pass productCodeC as subjectUrl, so
                // both checks look at the same file.
                if(folderKey.equals("Skills")){
                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                            AppHelper.getFolderKey(folderKey) + "/" + AppHelper.productCodeC +
                            this.fileExtension);
                    if(fileCheck.exists()) {
                        int fileStatus = getDownloadStatus(subjectUrl + suffix + this.fileExtension, folderKey);
                        // Status 0 means no paused, pending, running or finished entry has this
                        // name, and 4 means finished. 1 to 3 mean the file is still being written,
                        // and -1 comes from a row without a local path or from a failed query.
                        // Those values leave the item not found even though a file exists.
                        if(fileStatus == 0 || fileStatus == 4)
                            itemFound = 1;
                    }
                }
                else if(folderKey.equals("LiveVideos")){
                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                            AppHelper.getFolderKey(folderKey) + "/" + subjectUrl + suffix +
                            this.fileExtension);
                    if(fileCheck.exists()) {
                        int fileStatus = getDownloadStatus(subjectUrl + suffix + this.fileExtension, folderKey);
                        if(fileStatus == 0 || fileStatus == 4)
                            itemFound = 1;
                    }
                }
                else{
                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                            this.classLevel + "/" + this.chapterKey + "/" + AppHelper.getFolderKey(folderKey)
                            + "/" + subjectUrl + suffix + this.fileExtension);
                    if(fileCheck.exists()) {
                        int fileStatus = getDownloadStatus(subjectUrl + suffix + this.fileExtension, folderKey);
                        if(fileStatus == 0 || fileStatus == 4)
                            itemFound = 1;
                    }
                }
            }
        }
        catch (Exception ex) {
            AppHelper.showAlertDialog(ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
        if(itemFound > 0)
            itemStatus = "Found";
        return itemStatus;
    }

    /**
     * Rolls up file status for a whole chapter or topic, for the spinner badges. Each sub-folder
     * adds expected files to valueCount: one file, or one per item name for Sums, Activities and
     * Test. Each present, finished file adds one to foundCount. Result: "Found" when every
     * expected file is present, "Partial" when only some are, "Not Found" when none are or nothing
     * is expected. Example: Sums with three items (two present) plus one present NCERT file gives
     * 3 of 4, so "Partial".
     */
    private String getSectionStatus(String folderKey, String subjectUrl, int contentType) {
        String itemStatus = "Not Found", valueData = "";
        int valueCount = 0, foundCount = 0;
        try{
            if (this.chapterFolder != "") {
                // AppHelper.excludeCodes filters chapterFolder for this key. The comma-split
                // result is kept in subFolders, so valueData can be reused below for item name
                // lists.
                valueData = AppHelper.excludeCodes(this.chapterFolder, folderKey);
                String[] subFolders = valueData.split(",");
                for (int i = 0; i < subFolders.length; i++) {
                    String suffix;
                    if (subFolders[i].equals("WorkSheet"))
                        suffix = "_WS";
                    else if (subFolders[i].equals("NCERT"))
                        suffix = "_NCERT";
                    else if (subFolders[i].equals("Notes"))
                        suffix = "_PQ";
                    else
                        suffix = "";

                    // subjectUrl stands in for chapterKey in these paths. loadChapterSpinner
                    // passes field 6 of the record, which onItemSelected also stores as
                    // chapterKey, so these paths match the ones downloadChapter writes.
                    if(subFolders[i].equals("Sums")){
                        valueData = database.getChapterItemNames(folderKey, 1);
                        if(!valueData.equals("")) {
                            String[] itemNames = valueData.split("#");
                            for (int j = 0; j < itemNames.length; j++) {
                                if (!storagePath.equals("")) {
                                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey +
                                            "/" + this.classLevel + "/" + subjectUrl + "/" +
                                            AppHelper.getFolderKey(subFolders[i]) + "/" + itemNames[j] + this.fileExtension);
                                    if (fileCheck.exists()) {
                                        int fileStatus = getDownloadStatus(itemNames[j] + this.fileExtension, subFolders[i]);
                                        if(fileStatus == 0 || fileStatus == 4)
                                            foundCount++;
                                    }
                                }
                                // An item counts as expected even when there is no storage root,
                                // so with an empty storagePath the result can only be "Not Found".
                                valueCount++;
                            }
                        }
                    }
                    else if(subFolders[i].equals("Activities")){
                        valueData = database.getChapterItemNames(folderKey, 2);
                        if(!valueData.equals("")) {
                            String[] itemNames = valueData.split("#");
                            for (int j = 0; j < itemNames.length; j++) {
                                if (!storagePath.equals("")) {
                                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey +
                                            "/" + this.classLevel + "/" + subjectUrl + "/" +
                                            AppHelper.getFolderKey(subFolders[i]) + "/" + itemNames[j] + this.fileExtension);
                                    if (fileCheck.exists()) {
                                        int fileStatus = getDownloadStatus(itemNames[j] + this.fileExtension, subFolders[i]);
                                        if(fileStatus == 0 || fileStatus == 4)
                                            foundCount++;
                                    }
                                }
                                valueCount++;
                            }
                        }
                    }
                    else if(subFolders[i].equals("Skills")){
                        // The contentType argument is field 1 of the chapter record when
                        // loadChapterSpinner calls. onItemSelected shows the Skills section only
                        // when that field is 1, so only then is the shared Skills archive
                        // expected.
                        if (!storagePath.equals("") && contentType == 1) {
                            File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                                    AppHelper.getFolderKey(subFolders[i]) + "/" + AppHelper.productCodeC + this.fileExtension);
                            if (fileCheck.exists()) {
                                int fileStatus = getDownloadStatus(AppHelper.productCodeC + this.fileExtension, subFolders[i]);
                                if(fileStatus == 0 || fileStatus == 4)
                                    foundCount++;
                            }
                            valueCount++;
                        }
                    }
                    else if(subFolders[i].equals("Test")){
                        // getChapterRandomNamesBySubject lists the test items for the subject key;
                        // each name is one test archive.
                        valueData = database.getChapterRandomNamesBySubject(subjectUrl);
                        if(!valueData.equals("")) {
                            String[] itemNames = valueData.split("#");
                            for (int j = 0; j < itemNames.length; j++) {
                                if (!storagePath.equals("")) {
                                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" + this.classLevel + "/" + subjectUrl + "/" +
                                            AppHelper.getFolderKey(subFolders[i]) + "/" + itemNames[j] + this.fileExtension);
                                    if (fileCheck.exists()) {
                                        int fileStatus = getDownloadStatus(itemNames[j] + this.fileExtension, subFolders[i]);
                                        if(fileStatus == 0 || fileStatus == 4)
                                            foundCount++;
                                    }
                                }
                                valueCount++;
                            }
                        }
                    }
                    else if(subFolders[i].equals("LiveVideos")) {
                        // Live video archives are named per folderKey and sit directly under the
                        // LiveVideos folder, with no level or chapter segments.
                        if (!storagePath.equals("")) {
                            File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                                    AppHelper.getFolderKey(subFolders[i]) + "/" + folderKey + suffix + this.fileExtension);
                            if (fileCheck.exists()) {
                                int fileStatus = getDownloadStatus(folderKey + suffix + this.fileExtension, subFolders[i]);
                                if(fileStatus == 0 || fileStatus == 4)
                                    foundCount++;
                            }
                        }
                        valueCount++;
                    }
                    else{
                        // Any other folder holds one per-chapter archive named after folderKey,
                        // which loadChapterSpinner passes as the record's file key (field 3).
                        if (!storagePath.equals("")) {
                            File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                                    this.classLevel + "/" + subjectUrl + "/" + AppHelper.getFolderKey(subFolders[i]) + "/" +
                                    folderKey + suffix + this.fileExtension);
                            if (fileCheck.exists()) {
                                int fileStatus = getDownloadStatus(folderKey + suffix + this.fileExtension, subFolders[i]);
                                if(fileStatus == 0 || fileStatus == 4)
                                    foundCount++;
                            }
                        }
                        valueCount++;
                    }
                }
                // Example: 2 found of 2 expected gives "Found", 1 of 3 gives "Partial", and 0
                // found leaves "Not Found".
                if (foundCount > 0) {
                    if (foundCount == valueCount)
                        itemStatus = "Found";
                    else
                        itemStatus = "Partial";
                }
            }
        }
        catch (Exception ex) {
            AppHelper.showAlertDialog(ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
        return itemStatus;
    }

    /**
     * Checks, validates and unpacks one stored archive and returns "<code>#<path>"; the comment on
     * itemStatus lists the codes. Validation first unpacks a check entry, decrypts it with
     * AesUtils and compares it with AppHelper.signingSeed; only after that does any content leave
     * the archive. Callers split the result on '#' and read index 1 as the path only for code 1.
     */
    private String resolveContentPath(String contentType, String subjectUrl, String randomFolder,
                                      String workSheet, int standard) {
        String itemStatus = "0#";   // 0# NOT FOUND, 1# EXTRACTED FILE PATH, 2# INVALID FILE, 3# EXTRACTION FAILED

        // The unpacked file defaults to a video. The subject, the content type and, for Skills,
        // the last argument can switch it to a PDF. Example: Skills with standard 13 unpacks a
        // .pdf, with 5 an .mp4.
        String fileExtension = ".mp4";
        String suffix = "";
        String folderKey = "";
        String subjectId = "";
        String subjectName = "";
        String fileContent = "";
        try {
            if(this.subjectName.equals("Sanskrit Grammar"))
                fileExtension = ".pdf";

            if (contentType.equals("WorkSheet")) {
                suffix = "_WS";
                fileExtension = ".pdf";
            } else if (contentType.equals("NCERT")) {
                suffix = "_NCERT";
                fileExtension = ".pdf";
            }else if (contentType.equals("Notes")) {
                suffix = "_PQ";
                fileExtension = ".pdf";
            }else if(contentType.equals("Skills")) {
                if((standard == 11 || standard == 13) || standard == 14)
                    fileExtension = ".pdf";
            }

            // For these per-item types the archive is named after the item itself. Construction
            // Steps keys are "<id>#<entry>": the id names the archive and the entry name is what
            // is unpacked. A key without '#' fails at names[1] after the id is set, which leaves
            // the entry name empty.
            if (contentType.equals("Activities") || contentType.equals("Sums") ||
                    contentType.equals("Construction Steps") || contentType.equals("LiveVideos")) {
                try{
                    if(contentType.equals("Construction Steps")){
                        fileExtension = ".pdf";
                        String[] names = subjectUrl.split("#");
                        subjectId = names[0];
                        subjectName = names[1];
                    }
                    else
                        subjectId = subjectUrl;
                }
                catch (Exception ex) {}
                folderKey = subjectId;
            }
            else if(contentType.equals("Skills")){
                folderKey = AppHelper.productCodeC;
                subjectId = subjectUrl;
            }
            else if(contentType.equals("Test")){
                folderKey = subjectUrl;
                subjectId = subjectUrl;
            }
            else{
                folderKey = chapterRandomName;
                subjectId = subjectUrl;
            }

            String folderPath = "";

            // Same layout as getFileStatus: shared folders for Skills and LiveVideos, chapter
            // folders for everything else.
            if(contentType.equals("Skills") || contentType.equals("LiveVideos")) {
                folderPath = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        AppHelper.getFolderKey(contentType) + "/";
            }
            else
                folderPath = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        this.classLevel + "/" + this.chapterKey + "/" +
                        AppHelper.getFolderKey(contentType) + "/";

            // baseFolder is the archive's own folder, where extraction writes. folderPath becomes
            // the path the unpacked entry lands on (pathCheck), which is renamed later.
            String baseFolder = folderPath;
            if(contentType.equals("Construction Steps"))
                folderPath = folderPath + subjectName;
            else
                folderPath = folderPath + subjectId;

            File appFile = new File(baseFolder + folderKey + suffix + this.fileExtension);
            File folderPathFile = new File(baseFolder);
            File pathCheck = new File(folderPath);
            String destinationFolder;
            File tempFile;

            // Output goes to one of three places: tests to the productCodeB folder, PDFs to the
            // productCodeA folder, videos to a nested folder named by getRandomFolders(2) and
            // getRandomFolderNames(2). onCreate and onDestroy delete the productCodeA and
            // productCodeB folders, so PDF and test output lasts only while this screen exists.
            if(contentType.equals("Test")){
                destinationFolder = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        AppHelper.productCodeB;
            }
            else if(fileExtension.equals(".pdf"))
                destinationFolder = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        AppHelper.productCodeA;
            else
                destinationFolder = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        AppHelper.userFolderKey + "/" + this.database.getRandomFolders(2) +
                        "/" + this.database.getRandomFolderNames(2);

            tempFile = new File(destinationFolder);
            // PDF and test folders are created directly. The video folder chain is built by
            // AppHelper.createStorageFolders from the level-1 names.
            if(!tempFile.exists()){
                if(fileExtension.equals(".pdf") || contentType.equals("Test")){
                    if(!tempFile.exists())
                        tempFile.mkdirs();
                }
                else
                    AppHelper.createStorageFolders(this.storagePath, this.database.getRandomFolders(1),
                            this.database.getRandomFolderNames(1));
            }
            // Each opened item gets a fresh random name. Video names start with '.', which hides
            // them from ordinary file listings. Tests skip this step because extractAll writes
            // into the folder itself.
            if(!contentType.equals("Test")){
                if(fileExtension.equals(".pdf"))
                    tempFile = new File(tempFile.toString() + "/" + UUID.randomUUID().toString()
                            + fileExtension);
                else
                    tempFile = new File(tempFile.toString() + "/." + UUID.randomUUID().toString() +
                            fileExtension);
            }
            // The check entry is unpacked next to the archive. The replace strips "/<check name>"
            // from the path, which leaves baseFolder without its trailing slash as the target
            // folder.
            File checkFile = new File(baseFolder + getString(R.string.CheckFileName));

            // If the archive or its folder is missing, nothing is touched and the code stays "0#".
            if (appFile.exists()) {
                if(folderPathFile.exists()) {
                    ZipFile pdfDoc = null;
                    pdfDoc = new ZipFile(appFile.toString());
                    // An archive without the check entry is treated as invalid and deleted.
                    if (pdfDoc.getFileHeader(getString(R.string.CheckFileName)) != null) {
                        if(contentType.equals("Test"))
                            pdfDoc.setPassword(randomFolder);
                        else
                            pdfDoc.setPassword(AppHelper.STATIC_KEY);

                        pdfDoc.extractFile(getString(R.string.CheckFileName), checkFile.toString().replace("/" + getString(R.string.CheckFileName), ""));

                        // The check file's lines are joined without separators, decrypted with
                        // AppHelper.STATIC_KEY and trimmed. If reading or decrypting fails, the
                        // archive is deleted, the code becomes "2#", and fileContent keeps its
                        // initial value for the comparison below.
                        try {
                            FileInputStream fis = new FileInputStream(checkFile);
                            InputStreamReader isr = new InputStreamReader(fis);
                            BufferedReader bufferedReader = new BufferedReader(isr);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                            }
                            fis.close();
                            fileContent = AesUtils.decrypt(sb.toString(), AppHelper.STATIC_KEY);
                            fileContent = fileContent.trim();
                        } catch (Exception ex) {
                            appFile.delete();
                            itemStatus = "2#";
                        }
                        // Content is unpacked only when the check value equals
                        // AppHelper.signingSeed, and the unpacked check file is deleted first. A
                        // mismatch deletes the archive and returns "2#", so the next tap offers a
                        // fresh download.
                        if (AppHelper.signingSeed.equals(fileContent)) {
                            checkFile.delete();
                            if(contentType.equals("Test")){
                                if (pdfDoc.isEncrypted())
                                    pdfDoc.setPassword(randomFolder);
                                // Tests unpack every entry into the destination folder and return
                                // that folder, which the test screens receive as "FolderPath".
                                pdfDoc.extractAll(tempFile.toString());
                                itemStatus = "1#" + tempFile.toString();
                            }
                            else {
                                // The requested entry must exist in the archive; otherwise the
                                // archive is deleted as invalid.
                                if (pdfDoc.getFileHeader(subjectId) != null) {
                                    boolean statusFlag = false;
                                    // Encrypted entries are read with randomFolder as password;
                                    // openContent passes the item's folder field there.
                                    if (pdfDoc.isEncrypted())
                                        pdfDoc.setPassword(randomFolder);
                                    // Only Construction Steps can return "3#": a failed extraction
                                    // there keeps statusFlag false, so no path is returned.
                                    if (contentType.equals("Construction Steps")) {
                                        try{
                                            pdfDoc.extractFile(subjectName, folderPathFile.toString());
                                            statusFlag = true;
                                        }
                                        catch (Exception ex){ itemStatus = "3#"; }
                                    }
                                    else {
                                        pdfDoc.extractFile(subjectId, folderPathFile.toString());
                                        statusFlag = true;
                                    }
                                    if(statusFlag){
                                        // The unpacked entry is moved to the random destination
                                        // name, and the returned path is tempFile.
                                        if (pathCheck.exists())
                                            pathCheck.renameTo(tempFile);
                                        itemStatus = "1#" + tempFile.toString();
                                    }
                                } else {
                                    appFile.delete();
                                    itemStatus = "2#";
                                }
                            }
                        }
                        else {
                            appFile.delete();
                            itemStatus = "2#";
                        }
                    } else {
                        appFile.delete();
                        itemStatus = "2#";
                    }
                }
            }
        }
        catch (Exception ex) {
            AppHelper.showAlertDialog(ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general),
                    getString(R.string.alert_button_text_ok));
        }
        return itemStatus;
    }


    /**
     * Close button of the mixed-test chapter popup.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };

    /**
     * OK button of the mixed-test popup. It re-reads the chapter list and walks its four-field
     * records in step with chapterCheckBoxes (record i starts at offset 4i), collecting the
     * checked chapter ids. At least two chapters are required; one or none shows the same
     * SelectQTestChapters prompt. Example: records for ids 11, 12 and 13 with 11 and 13 checked
     * store "11,13" under selectedChaptersPrefKey and start the mixed test.
     */
    private View.OnClickListener startTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                String chapterList = "";
                String chapterString = "";
                int selectedCount = 0;
                int chapterIndex = 0;
                String[] chapters = database.getChapterList(chapterId).split("#");
                // Integer division drops a trailing incomplete record, the same way
                // showChapterPopup sized the check box array.
                for(int i = 0; i < chapters.length/4; i++){
                    if (chapterCheckBoxes[i].isChecked()) {
                        if(chapterList.equals("")){
                            chapterList = chapters[chapterIndex];
                            chapterString = chapters[chapterIndex + 2];
                        }
                        else{
                            chapterList = chapterList + "," + chapters[chapterIndex];
                            chapterString = chapterString + "," + "<br />" + chapters[chapterIndex + 2];
                        }
                        selectedCount++;
                    }
                    chapterIndex += 4;
                }
                if(!chapterList.equals("")){
                    if(selectedCount > 1){
                        popupWindow.dismiss();
                        editor = preferences.edit();
                        editor.putString(AppHelper.selectedChaptersPrefKey, chapterList);
                        // commit() writes the preference synchronously, so the selection is stored
                        // before startChapterTest runs.
                        editor.commit();
                        // Chapter index 0 asks startChapterTest for a new test built from the
                        // stored selection; chapterId goes in as the category.
                        startChapterTest(0, chapterId);
                    }
                    else{
                        AppHelper.showAlertDialog(ChaptersActivity.this,
                                getString(R.string.SelectQTestChapters),
                                getString(R.string.SelectQTestChapters_H),
                                getString(R.string.alert_button_text_ok));
                    }
                }
                else{
                    AppHelper.showAlertDialog(ChaptersActivity.this,
                            getString(R.string.SelectQTestChapters),
                            getString(R.string.SelectQTestChapters_H),
                            getString(R.string.alert_button_text_ok));
                }
            }
            catch (Exception ex){
                AppHelper.showAlertDialog(ChaptersActivity.this,
                        getString(R.string.error_general),
                        getString(R.string.error_h_general),
                        getString(R.string.alert_button_text_ok));
            }
        }
    };

    // Builds the table of materials for one content type of the current chapter,
    // or hides the section when there is nothing to show.
    private void loadContent(int contentTypeId, int subjectId, int standardId){
        // Each branch reads a '#'-joined list in fixed-size records, and integer division drops a
        // trailing partial record. Six-field records hold 0 id, 1 a field worksheets read as
        // level, 2 order, 3 title, 4 file name, 5 folder name; sums use eleven fields, live videos
        // ten, animations seven. Rows take field 0 as their view id and pass it back to
        // openContent, so a non-numeric field 0 ends the whole build in the catch. The third
        // argument is the chosen record's flag, which most rows pass to openContent as mode.
        String[] items;
        try{
            // Video lectures: plain title rows. Text width is capped at 72% of the screen; on a
            // 1080 px screen, 1080 - (int)(302.4) = 778 px.
            if (contentTypeId == 6) {
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_video_lectures);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        tv.setText(items[i * 6 + 3]);
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        tv.setMaxWidth(maxSize-(int)(maxSize*0.28));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // mode is the chapter flag here; openContent lets an unsubscribed
                                // user open the item only when mode is 1 or 2.
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });

                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout vl=(LinearLayout) findViewById(R.id.llayout_video_lectures);
                    vl.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 5){
                // Practice sums: each row shows "<order>. <title>", but every row opens with the
                // fixed title "PracticeQuestions".
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_practice_sums);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = "PracticeQuestions";

                        TableRow tr = new TableRow(this);
                        TextView tv = new TextView(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        tv.setText(items[i*6 + 2] + ". " + items[i*6 + 3]);

                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout math_QA=(LinearLayout) findViewById(R.id.llayout_math_practice_sums);
                    math_QA.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 2){
                // Activities: each row has its own archive, named by the file field without
                // ".flv", and its own download or delete icon. The order number is passed as mode,
                // so activities 1 and 2 open without a subscription.
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_activity);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];
                        final String activityFile = items[i*6 + 4].replace(".flv","");
                        final int order = Integer.parseInt(items[i*6 + 2]);
                        final int id = Integer.parseInt(items[i*6 + 0]);

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        // The free marks here depend on the title text ("Activity 1", "Activity
                        // 2"), while opening depends on the order number passed as mode.
                        if(detailChapterIndex == 0) {
                            if (items[i * 6 + 3].equals("Activity 1") || items[i * 6 + 3].equals("Activity 2")) {
                                tv.setText(items[i * 6 + 3] + " (Free)");
                            }else {
                                tv.setText(items[i * 6 + 3]);
                            }
                        }
                        else{
                            tv.setText(items[i * 6 + 3]);
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(id);
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,order);
                            }
                        });
                        tr.addView(tv);

                        TableRow.LayoutParams imgLParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        imgLParam.gravity = Gravity.RIGHT;

                        ImageView imgView = new ImageView(this);
                        imgView.setId(id);
                        imgView.setLayoutParams(imgLParam);
                        imgView.setVisibility(View.VISIBLE);

                        String filePath = "Activities";
                        // This activity's archive status decides the icon: a missing archive gets
                        // a download icon, a present one a delete icon.
                        String fileStatus = getFileStatus(filePath,activityFile);
                        if(!fileStatus.equals("Found"))
                        {
                            imgView.setImageResource(R.mipmap.down_file);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadChapter(chapterName,activityFile,"Activities");
                                }
                            });
                        }
                        else{
                            imgView.setVisibility(View.VISIBLE);
                            imgView.setImageResource(R.mipmap.ic_delete);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Deleting asks twice: first this dialog, then
                                    // confirmDeleteFile's own RevertChanges dialog, before the
                                    // file is removed and the screen relaunched.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                    builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    confirmDeleteFile(activityFile,"Activities");
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            });
                        }
                        tr.addView(imgView);

                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout math_Act=(LinearLayout) findViewById(R.id.llayout_math_activity);
                    math_Act.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 3){
                // Key concepts: plain title rows. The section icon set in onItemSelected handles
                // the archive for the whole section.
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_key_concept);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        tv.setText(items[i*6 + 3]);
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout Keyconcept=(LinearLayout) findViewById(R.id.llayout_math_key_concept);
                    Keyconcept.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 4){
                // Sums: the string is "<records>@<headings>", with eleven-field records and
                // '#'-joined headings. Each heading becomes an "Ex. <heading>" row followed by
                // every record whose field 8 equals it; field 6 = "1" adds a Construction Steps
                // row under the sum. Example: headings "1.1#1.2" draw two groups, and a record
                // with field 8 "1.2" and title "Q4" lands in the second group with the open title
                // "1.2 Q4".
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                String headings = "";
                if (!materials.equals("")) {
                    // The exercise headings follow the first "@"
                    if (materials.contains("@")) {
                        // Everything from the first '@' onward is cut off as the heading part.
                        // Without an '@', headings stays empty and split returns one empty
                        // heading, so a single "Ex. " row is drawn and only records with an empty
                        // field 8 appear under it.
                        String headingPart = materials.substring(materials.indexOf("@"));
                        materials = materials.replace(headingPart, "");
                        headings = headingPart.replace("@", "");
                    }
                    items = materials.split("#");
                    String[] meheadings = headings.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_sums);
                    tl.removeAllViews();
                    for (int i = 0; i < meheadings.length; i++) {
                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT,1);
                        rparams.gravity = Gravity.LEFT;
                        rparams.span = 2;
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();

                        TextView subjectTv = new TextView(this);
                        subjectTv.setText("Ex. "+meheadings[i]);
                        subjectTv.setTextColor(Color.BLACK);
                        subjectTv.setLayoutParams(rparams);
                        subjectTv.setTextSize(18);
                        subjectTv.setPadding(20, 0, 10, 10);
                        details.addView(subjectTv);
                        details.setBackgroundResource(R.color.white);
                        tl.addView(details, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        // Every record is scanned once per heading. A record appears under each
                        // heading equal to its field 8, and under none if no heading matches.
                        for (int j = 0; j < items.length/11; j++) {

                            final int contentType = contentTypeId;
                            final String fileName = items[j * 11 + 4];
                            final String folderName = items[j * 11 + 5];
                            final String title = items[j * 11 + 8] + " " + items[j*11+3];

                            if (meheadings[i].equals(items[j*11+8])){
                                final int id = Integer.parseInt(items[j * 11 + 0]);
                                TableRow row = new TableRow(this);
                                row.setWeightSum(1);
                                row.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT));

                                TextView tv = new TextView(this);
                                tv.setText(items[j * 11 + 3]);
                                tv.setPadding(20, 10, 10, 10);
                                tv.setId(id);
                                tv.setLayoutParams(rparams);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(16);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                setTextColorState(tv);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                    }
                                });

                                row.addView(tv);

                                TableRow.LayoutParams rlParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);
                                rlParam.gravity = Gravity.RIGHT;

                                ImageView imgView = new ImageView(this);
                                imgView.setId(id);
                                imgView.setPadding(20, 0, 0, 0);
                                imgView.setLayoutParams(rlParam);
                                imgView.setVisibility(View.VISIBLE);
                                imgView.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                                String filePath = "Sums";
                                // Each sum has its own archive named by the file field, and the
                                // icon switches between download and delete for that file.
                                String fileStatus = getFileStatus(filePath,fileName);
                                if(!fileStatus.equals("Found"))
                                {
                                    imgView.setImageResource(R.mipmap.down_file);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            downloadChapter(chapterName,fileName,"Sums");
                                        }
                                    });
                                }
                                else{
                                    imgView.setVisibility(View.VISIBLE);
                                    imgView.setImageResource(R.mipmap.ic_delete);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                            builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                            builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                            builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            confirmDeleteFile(fileName,"Sums");
                                                        }
                                                    });
                                            builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        }
                                    });
                                }

                                row.addView(imgView);
                                tl.addView(row, new TableLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                                if (items[(j*11)+6].equals("1")) {
                                    final String stepFileName = items[j*11+4] + "#" + items[j*11+9];
                                    final String stepFolderName = items[j*11+10];

                                    TableRow.LayoutParams atparams = new TableRow.LayoutParams(
                                            TableRow.LayoutParams.WRAP_CONTENT,
                                            TableRow.LayoutParams.WRAP_CONTENT);
                                    atparams.gravity = Gravity.LEFT;
                                    atparams.span = 2;

                                    TableRow atrl = new TableRow(this);
                                    atrl.setWeightSum(1);
                                    atrl.setLayoutParams(atparams);

                                    TextView textView = new TextView(this);
                                    textView.setText("Construction Steps");
                                    textView.setPadding(20, 5, 5, 10);
                                    textView.setId(id);
                                    textView.setLayoutParams(rparams);
                                    textView.setTextSize(14);
                                    setTextColorState(textView);

                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Type 10 opens from the sum's archive. A failed
                                            // extraction sets errorType 5, which showErrorMessage
                                            // turns into the DownloadConstSteps message for code
                                            // 10.
                                            openContent(10, view.getId(), stepFileName, stepFolderName, "Construction-Steps",standardId);
                                        }
                                    });

                                    atrl.addView(textView);
                                    tl.addView(atrl, new TableLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            }
                        }
                    }
                }
                else {
                    LinearLayout math_Sums=(LinearLayout) findViewById(R.id.llayout_math_sums);
                    math_Sums.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 11){
                // Skills: the same list for every chapter (subject and chapter 0), all stored in
                // the single productCodeC archive. The order is passed as mode. Orders 1 and 2
                // open without a subscription and show "(Free)" to unsubscribed users, and
                // resolveContentPath unpacks a PDF instead of a video when the order is 11, 13 or
                // 14.
                String materials = databaseObject.getMaterialList(contentTypeId,0,0);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_skills);
                    tl.removeAllViews();

                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];
                        final int order = Integer.parseInt(items[i*6 + 2]);

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        String skillText = items[i*6 + 2] + ". " + items[i*6 + 3];
                        if (detailChapterIndex == 0 && (items[i*6 + 2].equals("1") || items[i*6 + 2].equals("2"))) {
                            tv.setText(skillText + " (Free)");
                        } else {
                            tv.setText(skillText);
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        tv.setMaxWidth(maxSize-(int)(maxSize*0.28));

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,order);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout Skills=(LinearLayout) findViewById(R.id.llayout_math_skills);
                    Skills.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 7 || contentTypeId == 8){
                // NCERT (7) and Notes (8) share one table. Sanskrit Grammar rows show "<order>.
                // <title>" and open as "Practice Questions - <title>"; other subjects show "View"
                // and open as "NCERT - <title>".
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_ncert_solutions);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title;

                        TableRow tr = new TableRow(this);

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        if (subjectName.equals("Sanskrit Grammar")){
                            tv.setText(items[i*6 + 2] + ". " + items[i*6 + 3]);
                            title = "Practice Questions - " + items[i*6 + 3];
                        }else{
                            tv.setText("View");
                            title = "NCERT - " + items[i*6 + 3];
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout ncert_sol=(LinearLayout) findViewById(R.id.llayout_ncert_solutions);
                    ncert_sol.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 9) {
                // Worksheets: the table is cleared before the empty check, so an empty list shows
                // only the notice. Records are grouped by matching field 1 against the level
                // numbers in the fixed pairs. A level header is added just before its first
                // worksheet, so a level without worksheets gets no header. Example: a record with
                // field 1 "2" appears under "Understanding".
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                TableLayout tl=(TableLayout) findViewById(R.id.tlayout_worksheets);
                tl.removeAllViews();

                if (!materials.equals("")) {
                    items = materials.split("#");
                    // Pairs of level number and level heading
                    String[] meheadings = "1#Remember#2#Understanding#3#Apply#4#Analyse".split("#");
                    for (int m = 0; m < meheadings.length / 2; m++) {

                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        rparams.gravity = Gravity.LEFT;
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        int totalCount = 0;
                        for (int j = 0; j < items.length / 6; j++) {
                            if (meheadings[m * 2].equals(items[j * 6 + 1])){
                                totalCount = totalCount + 1;
                                if (totalCount == 1){
                                    TextView subjectTv = new TextView(this);
                                    subjectTv.setText(meheadings[m * 2 + 1]);
                                    subjectTv.setTextColor(Color.BLACK);
                                    subjectTv.setLayoutParams(rparams);
                                    subjectTv.setTextSize(18);
                                    subjectTv.setPadding(10, 10, 10, 10);
                                    // Header width is a third of the screen, for example 360 px on
                                    // a 1080 px screen.
                                    subjectTv.getLayoutParams().width = maxSize/3;
                                    details.addView(subjectTv);
                                    details.setBackgroundResource(R.color.white);
                                    tl.addView(details, new TableLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                }

                                final int contentType = contentTypeId;
                                final String fileName = items[j * 6 + 4];
                                final String folderName = items[j * 6 + 5];
                                final String title = "WorkSheet - " + items[j * 6 + 3];

                                TableRow tr = new TableRow(this);
                                TableRow.LayoutParams lparams2;
                                lparams2 = new TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);
                                lparams2.gravity = Gravity.LEFT;
                                TextView tv = new TextView(this);
                                tv.setText(items[j * 6 + 3]);
                                tv.setPadding(25, 10, 10, 10);
                                tv.setId(Integer.parseInt(items[j * 6 + 0]));
                                tv.setLayoutParams(lparams2);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(16);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                setTextColorState(tv);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                    }
                                });
                                tr.addView(tv);
                                tl.addView(tr, new TableLayout.LayoutParams(
                                        TableLayout.LayoutParams.MATCH_PARENT,
                                        TableLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }

                }else {
                    // emptyImage is the worksheet section icon; it is hidden because there is
                    // nothing to download.
                    emptyImage.setVisibility(View.GONE);
                    TextView wTv = new TextView(this);
                    wTv.setText("These Worksheets will be updated soon.");
                    wTv.setPadding(20, 10, 20, 20);
                    wTv.setTextColor(Color.RED);
                    wTv.setTextSize(16);
                    wTv.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    tl.addView(wTv);
                }
            }
            else if (contentTypeId == 15){
                // Live videos: clearCache removes cached folders and the subscription flag is
                // recomputed before building. The string is "<records>@<headings>" with ten-field
                // records. Headings come in pairs, and the second item of each pair is the group
                // label matched against field 9.
                clearCache();
                if (isSubjectAvailable(subjectName) == 0) {
                    detailChapterIndex = 0;    // 0 - not available, 1 - available
                }else{
                    detailChapterIndex = 1;    // 0 - not available, 1 - available
                }

                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                String headings = "";
                if (!materials.equals("")) {
                    // The video group headings follow the first "@"
                    if (materials.contains("@")){
                        String headingPart = materials.substring(materials.indexOf("@"));
                        materials = materials.replace(headingPart, "");
                        headings = headingPart.replace("@", "");
                    }
                    items = materials.split("#");
                    String[] meheadings = headings.split("#");

                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_livevideos);
                    tl.removeAllViews();

                    // meheadings.length / 2 groups are drawn, so an odd trailing item is ignored.
                    // Without '@', the single empty heading gives no groups at all.
                    for (int m = 0; m < meheadings.length/2; m++) {
                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rlparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 1);
                        rlparams.gravity = Gravity.LEFT;

                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT,1);
                        rparams.gravity = Gravity.LEFT;
                        rparams.span = 2;

                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        // This value is matched against field 9 of each record. It is also passed
                        // in place of chapterName when a live video is downloaded.
                        final String fileid = meheadings[m*2 + 1];
                        TextView subjectTv = new TextView(this);
                        subjectTv.setText(fileid);
                        subjectTv.setTextColor(Color.BLACK);
                        subjectTv.setTextSize(18);
                        subjectTv.setLayoutParams(rparams);
                        subjectTv.setPadding(20, 10, 10, 10);
                        subjectTv.setSingleLine(false);
                        details.addView(subjectTv);
                        details.setBackgroundResource(R.color.white);
                        tl.addView(details, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        for (int j = 0; j < items.length/10; j++) {
                            final int contentType = contentTypeId;
                            final String fileName = items[j * 10 + 4];
                            final String folderName = items[j * 10 + 5];
                            final String title = items[j * 10 + 9] + " " + items[j*10+3];
                            // chapterOrder is the record's position in the whole list, not within
                            // its group. As mode it lets the first two records open without a
                            // subscription, the same two that get the "(Free)" prefix.
                            final int chapterOrder = j + 1;

                            if (fileid.equals(items[j*10+9])){
                                final int id = Integer.parseInt(items[j*10 + 0]);
                                TableRow row = new TableRow(this);
                                row.setWeightSum(1);
                                row.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT));

                                ImageView imgView = new ImageView(this);
                                imgView.setId(id);
                                imgView.setPadding(10, 0, 0, 0);
                                imgView.setLayoutParams(rlparams);
                                imgView.setVisibility(View.VISIBLE);
                                imgView.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                // These final parameters put the icon in column 1; the title below
                                // goes in column 2, so the icon sits left of the text.
                                imgView.setLayoutParams(new TableRow.LayoutParams(1));

                                String filePath = "LiveVideos";
                                // Live video archives are named by the file field and kept in the
                                // shared LiveVideos folder.
                                String fileStatus = getFileStatus(filePath,fileName);
                                if(!fileStatus.equals("Found"))
                                {
                                    imgView.setImageResource(R.mipmap.down_file);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            downloadChapter(fileid,fileName,"LiveVideos");
                                        }
                                    });
                                }else{
                                    imgView.setVisibility(View.VISIBLE);
                                    imgView.setImageResource(R.mipmap.ic_delete);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                            builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                            builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                            builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            confirmDeleteFile(fileName,"LiveVideos");
                                                        }
                                                    });
                                            builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        }
                                    });
                                }
                                row.addView(imgView);

                                TextView tv = new TextView(this);
                                tv.setText((detailChapterIndex == 0)?(j == 0 || j == 1)? "(Free) " + items[j*10+3]:items[j*10+3]:items[j*10+3]);
                                tv.setPadding(10, 20, 10, 10);
                                tv.setId(id);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(15);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                setTextColorState(tv);
                                tv.setLayoutParams(new TableRow.LayoutParams((2)));
                                // The title takes 65% of the screen width, for example 702 px on a
                                // 1080 px screen.
                                tv.getLayoutParams().width = (int) (maxSize * 0.65);

                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,chapterOrder);
                                    }
                                });
                                row.addView(tv);
                                tl.addView(row, new TableLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                }
                else {
                    LinearLayout livevideos=(LinearLayout) findViewById(R.id.llayout_livevideos);
                    livevideos.setVisibility(View.GONE);
                }
            }
            else if(contentTypeId == 1){
                // Animations: seven-field records. Hindi and Sanskrit subjects show a drawable
                // looked up by the name "h_" or "s_" + field 6 + "_" + standardId + "_" + field 2,
                // and getIdentifier returns 0 when no such drawable exists. Other subjects show
                // "<order>." and the title in two cells.
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_animations);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/7; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*7 + 4];
                        final String folderName = items[i*7 + 5];
                        final String title = items[i*7 + 3];

                        TableRow tr = new TableRow(this);

                        String ttext = items[i*7 + 3];
                        String ttext1 = items[i*7 + 2] + ".";

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {
                            // Hindi chapters are shown as drawable images named after the chapter
                            ImageView imgView = new ImageView(this);
                            imgView.setImageResource(getResources().getIdentifier(
                                    "h_" + items[i*7 + 6] + "_" + standardId + "_" + items[i*7 + 2], "drawable",
                                    getPackageName()));
                            imgView.setPadding(20, 10, 10, 10);
                            imgView.setId(Integer.parseInt(items[i*7 + 0]));
                            imgView.setLayoutParams(lparams);
                            // Hindi images are sized to the screen width minus 170 px, and
                            // setAdjustViewBounds keeps their aspect ratio.
                            imgView.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() - 170;
                            imgView.setAdjustViewBounds(true);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(imgView);
                        }
                        else if (subjectName.equals("Sanskrit Grammar")) {
                            ImageView imgView = new ImageView(this);
                            imgView.setImageResource(getResources().getIdentifier(
                                    "s_" + items[i*7 + 6] + "_" + standardId + "_" + items[i*7 + 2], "drawable",
                                    getPackageName()));
                            imgView.setPadding(20, 10, 10, 10);
                            imgView.setId(Integer.parseInt(items[i*7 + 0]));
                            imgView.setLayoutParams(lparams);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(imgView);
                        }
                        else {
                            TextView tv1 = new TextView(this);
                            TextView tv = new TextView(this);
                            tv1.setText(ttext1);
                            tv1.setTextColor(Color.BLACK);
                            tv1.setTextSize(16);
                            tv1.setPadding(10, 10, 10, 10);

                            tv.setText(ttext);
                            tv.setPadding(10, 10, 10, 10);
                            tv.setId(Integer.parseInt(items[i*7 + 0]));
                            tv.setTextColor(Color.BLACK);
                            tv.setTextSize(16);
                            tv.setLayoutParams(lparams);
                            setTextColorState(tv);
                            int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                            tv.setMaxWidth(maxSize-(int)(maxSize*0.28));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(tv1);
                            tr.addView(tv);
                        }
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout animations=(LinearLayout) findViewById(R.id.llayout_animations);
                    animations.setVisibility(View.GONE);
                }
            }

            // After rebuilding, the list scrolls back to the offset the screen was relaunched
            // with; onItemSelected sets that offset to 1 when a different chapter is picked.
            if (caScrollPosition2 > 0){
                handleScroll(2,caScrollPosition2);
            }
        }catch(Exception ex){
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * 1 - Animation
     * 2 - Activities
     * 3 - Key Concepts
     * 4 - Sums
     * 5 - Practice Sums
     * 6 - Video Lectures
     * */
    private void openContent(final int contentType, final int contentId, final String itemId,
                             final String itemName, final String itemDate, final int mode) {

        // Opens an item on a worker thread. The type picks a folder name and a status key,
        // getFileStatus confirms the archive, and resolveContentPath unpacks it. A path containing
        // ".mp4" starts PlayVideos; anything else goes to a PDF viewer chooser. Outcomes map to
        // errorType: "2#" gives 1, "3#" gives 5, other codes give 2, not purchased gives 3, a
        // missing archive gives 4.
        try {
            // Reset so that a successful open, which never sets errorType, shows no dialog when
            // the posted check runs.
            errorType = 0;

            progressDialog.show();
            // Created here on the UI thread, so the post at the end of the worker runs on the main
            // looper.
            handler2 = new Handler();
            new Thread() {
                public void run() {

                    String folderName="";
                    String itemKey="";

                    // The status key must be the value the section icons and loadContent rows use
                    // for the same archive: the chapter file key for chapter-level sections, the
                    // item's file name for per-item archives, and productCodeC for Skills.
                    if (contentType == 1) {
                        if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {

                        }
                        else if (subjectName.equals("Sanskrit Grammar") ) {

                        }
                        folderName="Animations";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 2) {
                        folderName="Activities";
                        itemKey=itemId;
                    }
                    else if (contentType == 3) {
                        folderName="KeyConcepts";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 4) {
                        folderName="Sums";
                        itemKey=itemId;
                    }
                    else if (contentType == 5) {
                        folderName="PracticeSums";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 6) {
                        folderName="VideoLectures";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 7) {
                        folderName="NCERT";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 8) {
                        folderName="Notes";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 9) {
                        folderName="WorkSheet";
                        itemKey=chapterRandomName;
                    }
                    else if (contentType == 10) {
                        folderName="Construction Steps";
                        itemKey=itemId;
                    }
                    else if (contentType == 11) {
                        folderName="Skills";
                        itemKey=AppHelper.productCodeC;
                    }else if (contentType == 15) {
                        folderName="LiveVideos";
                        itemKey=itemId;
                    }

                    String status=getFileStatus(folderName,itemKey);

                    if (status.equals("Found")) {
                        // Subscribed users open everything; other users open only items whose mode
                        // is 1 or 2, which loadContent passes for free items.
                        if (detailChapterIndex==1 || mode==1 || mode==2) {
                            // itemName (the folder field) goes in as the archive password, and
                            // mode as the value that decides the Skills output type.
                            String []pathFromHandler=resolveContentPath(folderName,itemId,itemName,itemDate,mode).split("#");
                            // split always returns at least one element, so this test always
                            // passes; only code "1" carries a path at index 1.
                            if (pathFromHandler.length > 0) {
                                if (progressDialog!= null) {
                                    if(progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                if (pathFromHandler[0].equals("1")) {

                                    // resolveContentPath names video output ".mp4" and everything
                                    // else ".pdf", so the extension picks the viewer.
                                    if (pathFromHandler[1].contains(".mp4")) {
                                        Intent playVideoIntent = new Intent(ChaptersActivity.this, PlayVideos.class);
                                        playVideoIntent.putExtra("FilePath", pathFromHandler[1]);
                                        playVideoIntent.putExtra("Type", contentType);
                                        playVideoIntent.putExtra("ID", contentId);
                                        startActivity(playVideoIntent);
                                    } else {
                                        File file = new File(pathFromHandler[1]);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        // NO_HISTORY keeps the viewer out of the back stack once
                                        // the user leaves it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                        Intent openInChooser = Intent.createChooser(intent, "Open File");
                                        startActivity(openInChooser);
                                    }
                                } else if (pathFromHandler[0].equals("2")) {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    errorType = 1;
                                } else if (pathFromHandler[0].equals("3")) {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    errorType = 5;
                                } else {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    errorType = 2;
                                }
                            }
                        }
                        else {
                            if (progressDialog != null) {
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            errorType = 3;
                        }

                    } else {
                        if (progressDialog != null) {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        errorType = 4;
                    }
                    // Posted for every outcome. showErrorMessage does nothing while errorType is
                    // 0, and the dialog is dismissed here as well in case no branch above did it.
                    handler2.post(new Runnable() {
                        public void run() {
                            showErrorMessage(contentType);
                            if (progressDialog != null) {
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }

            }.start();
        }
        catch (Exception ee) {

            AppHelper.showAlertDialog(
                    ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));

        }
    }

    /**
     * Shows the mixed-test chapter picker, sized to 75% of the screen in each direction. Each
     * four-field chapter record (0 id, 1 number, 2 name) becomes a check box with the chapter id
     * as view id and "<number>. <name>" as text. A box is pre-checked when its id is in the stored
     * comma list. Example: a stored "11,13" checks chapters 11 and 13. An empty chapter list shows
     * the generic error instead.
     */
    private void showChapterPopup(View anchorView) {

        try {

            String[] detail = null;
            String selectedChaptersId = preferences.getString(AppHelper.selectedChaptersPrefKey, "");

            String chapterDetails = database.getChapterList(chapterId);

            if(chapterDetails.equals("")) {
                AppHelper.showAlertDialog(
                        ChaptersActivity.this,
                        getString(R.string.error_general),
                        getString(R.string.error_h_general),
                        getString(R.string.alert_button_text_ok));
            }
            else {

                detail = chapterDetails.split("#");

                String[] arrString = null;

                if(!selectedChaptersId.equals("")) {
                    arrString = selectedChaptersId.split(",");
                }

                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_chapter_for_quaterly,
                        (ViewGroup) findViewById(R.id.select_chapterforquaterly));

                // Example: on a 1080 by 1920 screen the popup is 810 by 1440.
                int Width =  (int) Math.round(width * 0.75);
                int Height = (int) Math.round(height * 0.75);

                popupWindow = new PopupWindow(popupView,Width,Height,true);

                LinearLayout chapterList = (LinearLayout)popupView.findViewById(R.id.ll_popupcheckbox);

                chapterList.removeAllViews();

                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Sized by whole records so that startTestListener can index the same positions.
                chapterCheckBoxes = new CheckBox[detail.length /4];

                int foo = 0, l = 0;
                int index = 0;
                int k = 1;

                // each chapter takes four entries: id, number, name and one more
                while (foo < detail.length /4) {
                    // k advances by 4, so index runs 0, 4, 8 and always points at a record's id
                    // field.
                    index = k - 1;
                    chapterCheckBoxes[l] = new CheckBox(this);
                    chapterCheckBoxes[l].setPadding(5, 5, 5, 5);
                    chapterCheckBoxes[l].setId(Integer.parseInt(detail[index]));
                    chapterCheckBoxes[l].setText(detail[index + 1] + ". " +  detail[index + 2]);

                    if (!selectedChaptersId.equals("")) {

                        // Ids are matched as exact strings, so the stored list must hold them
                        // exactly as field 0 gives them.
                        if (Arrays.asList(arrString).contains(detail[index])) {
                            chapterCheckBoxes[l].setChecked(true);
                        }
                        else {
                            chapterCheckBoxes[l].setChecked(false);
                        }
                    }
                    else {
                        chapterCheckBoxes[l].setChecked(false);
                    }

                    chapterCheckBoxes[l].setGravity(Gravity.CENTER_VERTICAL);
                    chapterCheckBoxes[l].setLayoutParams(params);
                    chapterList.addView(chapterCheckBoxes[l]);


                    k = k + 4;
                    l = l + 1;
                    foo = foo + 1;

                }


                // The OK and close listeners are attached after showing; both reach the popup
                // through popupWindow.
                popupWindow.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, 0, 0);

                Button okBtn = (Button) popupView.findViewById(R.id.okbtn);
                ImageView close = (ImageView)popupView.findViewById(R.id.iv_close);
                okBtn.setOnClickListener(startTestListener);
                close.setOnClickListener(dismissListener);

            }
        }
        catch (Exception ee) {

            AppHelper.showAlertDialog(
                    ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));

        }
    }

    /**
     * Gives row text a white pressed colour, grey focused colour and black default. ColorStateList
     * picks the first state set that matches, so the empty default set must stay last or it would
     * hide the other two.
     */
    private void setTextColorState(TextView textView) {

        try {

            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed},
                    new int[] { android.R.attr.state_focused},
                    new int[] { } // default
            };

            int floatingicon_Color_P = getResources().getColor(R.color.white);
            int floatingicon_Color_N = getResources().getColor(R.color.grey);
            int floatingicon_Color_D = getResources().getColor(R.color.black);

            int[] colors = new int[] {
                    floatingicon_Color_P,
                    floatingicon_Color_N,
                    floatingicon_Color_D
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);

            // The view is made focusable and clickable so the pressed and focused states can
            // occur.
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setTextColor(myColorStateList);
        }
        catch (Exception ee) {

            AppHelper.showAlertDialog(
                    ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));

        }
    }

    private void downloadChapter(String chaptername, String fileName_lect, String folderId_lect) {


        try {

            String PassingURL = "";
            String FolderName = "";
            String extraFolderName = "";
            String path = "";

            String messageToShowTitle = "";
            String getMessageToShowText = "";

            // With an SD card and phone storage and none chosen yet, MultipleContent asks where to
            // download and comes back with DownloadClick 1.
            File[] storages = bothStorages();
            if (storages != null && AppHelper.storageLocation == 0) {
                // Free space is sent in MiB, 1048576 bytes each, so 2147483648 usable bytes become
                // 2048. "Details" uses the format onCreate parses.
                startActivity(new Intent(this, MultipleContent.class).putExtra("Type", "0").putExtra("Contents", "1,"
                        + storages[0].getUsableSpace() / 1048576 + ",2," + storages[1].getUsableSpace() / 1048576)
                        .putExtra("Details", chapterId + "#" + subjectName + "#" + detailChapterIndex + "#" + contentType)
                        .putExtra("SelectedChapter", selectedChapter));
                return;
            }

            int type = detectNetworkType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi with a known storage root, any existing copy of the target file is
                // deleted first so the download starts from an empty location; while the download
                // manager is busy (-1) no download follows, so the copy is kept.
                if(!storagePath.equals("")) {

                    // Same suffix rule as getFileStatus, so the downloaded name matches what the
                    // status check looks for.
                    if(folderId_lect.equals("WorkSheet")) {
                        extraFolderName = "_WS";
                    }
                    else if(folderId_lect.equals("NCERT")) {
                        extraFolderName = "_NCERT";
                    }
                    else if(folderId_lect.equals("Notes")) {
                        extraFolderName = "_PQ";
                    }
                    else
                    {
                        extraFolderName = "";
                    }

                    if(folderId_lect.equals("Skills")){
                    	path=storagePath + "/"+AppHelper.storageFolderKey+"/"+AppHelper.getFolderKey(folderId_lect)+"/"+AppHelper.productCodeC+ this.fileExtension;
                    }
                    else if(folderId_lect.equals("LiveVideos"))
                    {
                        path=storagePath + "/"+AppHelper.storageFolderKey+"/"+AppHelper.getFolderKey(folderId_lect)+"/"+fileName_lect+extraFolderName+ this.fileExtension;
                    }
                    else {
                        path=storagePath + "/"+AppHelper.storageFolderKey+"/"+this.classLevel+"/"+this.chapterKey+"/"+AppHelper.getFolderKey(folderId_lect)+"/"+fileName_lect+extraFolderName+ this.fileExtension;
                    }

                    File file = new File(path);
                    if (file.exists() && getDownloadStatus(fileName_lect + extraFolderName + this.fileExtension, folderId_lect) != -1)
                        file.delete();

                }

                // The status is read again after the possible delete. Any value from 0 to 4 allows
                // a new download, while -1 reports the download manager as busy.
                int stat = getDownloadStatus(fileName_lect + extraFolderName+ this.fileExtension, folderId_lect);

                if (stat > 0 || stat == 0)
                {

                    if(folderId_lect.equals("Skills") || folderId_lect.equals("LiveVideos")) {
                        path=storagePath +"/"+AppHelper.storageFolderKey+"/"+AppHelper.getFolderKey(folderId_lect);

                    }else {
                        path=storagePath +"/"+AppHelper.storageFolderKey+"/"+this.classLevel+"/"+this.chapterKey+"/"+AppHelper.getFolderKey(folderId_lect);
                    }

                    File file = new File(path);

                    // mkdirs creates every missing parent, so the whole chapter path appears at
                    // once on first use.
                    if(!file.exists())
                    {
                        file.mkdirs();

                    }

                    File folder_lect=new File(path+"/" + fileName_lect + extraFolderName + this.fileExtension);

                    // If the archive is still there (the busy case above keeps it), nothing is
                    // started.
                    if (!folder_lect.exists()) {
                        // FolderName becomes the progress dialog title. Example: subject
                        // "Science", folder "VideoLectures" and chapter "Light" give "Science
                        // (Video Lectures) Light". Sanskrit Grammar sets a title only for
                        // Animations and Notes and leaves it empty otherwise.
                        if (subjectName.equals("Sanskrit Grammar")) {
                            if (folderId_lect.equals("Animations")) {
                                String strYear = AppHelper.standard;
                                FolderName = strYear + " (" + subjectName + ") Notes ";
                            } else if (folderId_lect.equals("Notes")) {
                                String strYear = AppHelper.standard;
                                FolderName = strYear + " (" + subjectName + ") Practice Questions";
                            }
                        } else {
                            if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {
                                String strYear = AppHelper.standard;
                                FolderName = strYear + " (" + subjectName + ") " + folderId_lect;
                            } else {
                            	if(folderId_lect.equals("Skills")){
                            	FolderName=subjectName + " (" + folderId_lect + ") ";
                            	}else
                            	{	
                                if (folderId_lect.equals("LiveVideos")) {
                                    FolderName = subjectName + " (New Lectures) " + chaptername;
                                } else if (folderId_lect.equals("VideoLectures")) {
                                    FolderName = subjectName + " (Video Lectures) " + chaptername;
                                } else if (folderId_lect.equals("KeyConcepts")) {
                                    FolderName = subjectName + " (Key Concepts) " + chaptername;
                                } else
                                {
                                    String strYear = AppHelper.standard;
                                    FolderName = strYear + " (" + subjectName + ") " + folderId_lect + ": " + chaptername;
                                }
                            }}
                        }

                        // path is now the full local archive path, and PassingURL is the bare
                        // archive name sent to the server as "cname".
                        path = path + "/" + fileName_lect + extraFolderName + this.fileExtension;
                        PassingURL = fileName_lect + extraFolderName + this.fileExtension;
                        downloadDialog2 = new ProgressDialog(this);
                        downloadDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        downloadDialog2.setIndeterminate(true);
                        downloadDialog2.setCancelable(false);
                        downloadDialog2.setMessage("Please wait...");
                        downloadDialog2.setCanceledOnTouchOutside(false);
                        downloadDialog2.show();

                        downloadTask2 = new DownloadFileTask(FolderName, path, PassingURL,folderId_lect);

                        // On API 11 and later, the thread-pool executor lets this lookup run even
                        // while another AsyncTask, such as a streaming task, occupies the default
                        // serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            downloadTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                        else {
                            downloadTask2.execute(new Void[]{null});
                        }

                    }
                }
                else if (stat == -1)
                {
                    messageToShowTitle = getString(R.string.DownloadManagerBusy);
                    getMessageToShowText = getString(R.string.DownloadManagerBusy_H);
                    AppHelper.showAlertDialog(
                            ChaptersActivity.this,
                            messageToShowTitle,
                            getMessageToShowText, getString(R.string.alert_button_text_ok));
                }
            }
            else
            {
                messageToShowTitle = getString(R.string.NoInternet);
                getMessageToShowText = getString(R.string.NoInternet_H);
                AppHelper.showAlertDialog(
                        ChaptersActivity.this,
                        messageToShowTitle,
                        getMessageToShowText, getString(R.string.alert_button_text_ok));
            }
        }
        catch(Exception ee)
        {
            AppHelper.showAlertDialog(
                    ChaptersActivity.this,
                    getString(R.string.error_general),
                    getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    // The SD card's and the phone's storage roots when the device has both, else null.
    private File[] bothStorages() {
        // getExternalFilesDirs lists the primary storage first and gives null for a volume that is
        // not available, so two non-null entries mean two usable roots. The pair is returned as
        // [second root, primary root].
        File[] roots = getExternalFilesDirs(null);
        return roots.length > 1 && roots[0] != null && roots[1] != null ? new File[]{roots[1], roots[0]} : null;
    }

    /**
     * Same state colours as setTextColorState, but with the link colour as default; used for the
     * blue action texts in the test tables.
     */
    private void applyTextColorStates(TextView v){
        try {
            int[][] colorStates = new int[][]
                            {
                                    new int[]{android.R.attr.state_pressed}, // pressed
                                    new int[]{android.R.attr.state_focused}, // focused
                                    new int[]{}                      // default
                            };

            int[] colors = new int[]
                            {
                                    getResources().getColor(R.color.white),
                                    getResources().getColor(R.color.grey),
                                    getResources().getColor(R.color.linkcolor)
                            };

            ColorStateList myList = new ColorStateList(colorStates,colors);

            v.setFocusable(true);
            v.setClickable(true);
            v.setTextColor(myList);
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }

    }

    /**
     * Deletes one archive after a second confirmation, using the path layout of getFileStatus and
     * downloadChapter. If the same relative path exists on both storage roots, MultipleContent
     * (Type 1) takes over instead. When the file is missing, the screen simply relaunches so the
     * icons refresh.
     */
    private void confirmDeleteFile(String pKey, String pContentType){
        String file_name="";
        File file = null;
        boolean itemFile = false;
        try {
            // With no storage root, file stays null and the line after this block throws, which
            // ends in the generic error dialog.
            if (!storagePath.equals("")) {
                String fileSubType = "";
                if (pContentType.equals("WorkSheet")) {
                    fileSubType = "_WS";
                } else if (pContentType.equals("NCERT")) {
                    fileSubType = "_NCERT";
                } else if (pContentType.equals("Notes")) {
                    fileSubType = "_PQ";
                }
                if (pContentType.equals("Skills")) {
                    file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + AppHelper.productCodeC + fileExtension;
                    file = new File(file_name);
                    itemFile = file.exists();
                }
                else if (pContentType.equals("LiveVideos")) {
                    file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + pKey + fileSubType + fileExtension;
                    file = new File(file_name);
                    itemFile = file.exists();
                }
                else {
                    file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + classLevel + "/" + chapterKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + pKey + fileSubType + fileExtension;
                    file = new File(file_name);
                    itemFile = file.exists();
                }
            }
            final File target = new File(file.toString());
            // An item on both the SD card and the phone: MultipleContent (Type 1) asks which copy to keep.
            File[] storages = bothStorages();
            // file_name starts with storagePath, so this leaves the part below the storage root,
            // such as "/<storageFolderKey>/.../k1.app", to test on both roots.
            String relative = file_name.substring(storagePath.length());
            if (storages != null && new File(storages[0] + relative).exists() && new File(storages[1] + relative).exists()) {
                // Contents lists the name, size in bytes and root number of each copy:
                // "<name>,<size>,1,<name>,<size>,2".
                startActivity(new Intent(this, MultipleContent.class).putExtra("Type", "1").putExtra("Contents", target.getName() + ","
                        + new File(storages[0] + relative).length() + ",1," + target.getName() + "," + new File(storages[1] + relative).length() + ",2"));
                return;
            }
            if (itemFile==true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Html.fromHtml(this.getString(R.string.RevertChanges)));
                builder.setTitle(Html.fromHtml("<font color=#f44336>" + this.getString(R.string.DeleteContent_H) + "</font>"));
                builder.setPositiveButton(this.getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Relaunching after the delete rebuilds every icon from the file system.
                        target.delete();
                        returnToChapters();
                    }
                });
                builder.setNegativeButton(this.getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                returnToChapters();
            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }
    /**
     * Looks up the download manager entry for the given file in the given content folder.
     *
     * @return 1 paused, 2 pending, 3 running, 4 successful, 0 not found, -1 otherwise
     */
    private int getDownloadStatus(String pFileName, String pDirectoryType ) {
        // Scans download-manager rows that are paused, pending, running or finished and compares
        // each row's local path with the file name and the folder key. Example: a local URI ending
        // "/<folder key>/k1_WS.app" matches pFileName "k1_WS.app" when pDirectoryType maps to that
        // folder key. A cursor with no rows, or with no matching row, returns 0.
        try {
            int result = 0;
            DownloadManager.Query query = new DownloadManager.Query();
            // The status constants are bit flags, so OR-ing them selects all four states in one
            // query.
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_SUCCESSFUL);
            Cursor c = this.downloadManager.query(query);
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not
            // run.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                final String str = c.getString(columnIndex);

                // A row without a local URI ends the scan with -1.
                if (str != null) {
                    String[] temp = c.getString(columnIndex).split("/");
                    String downLFileName = str.substring(c.getString(columnIndex).lastIndexOf('/') + 1);
                    String[] downLDirectoryType = c.getString(columnIndex).split("/");
                    String folderKey = AppHelper.getFolderKey(pDirectoryType);
                    // The second-to-last path segment is the parent folder, which must equal the
                    // folder key of this content type.
                    if (pFileName.equals(downLFileName) && folderKey.equals(downLDirectoryType[temp.length - 2])) {
                        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                            result = 1;
                            break;
                        }
                        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PENDING) {
                            result = 2;
                            break;
                        }
                        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
                            result = 3;
                            break;
                        }
                        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            result = 4;
                            break;
                        }
                    }
                    else {
                        // Non-matching rows advance the cursor; every other path through the loop
                        // breaks on the current row.
                        c.moveToNext();
                        continue;
                    }
                }
                result=-1;
                break;
            }
            c.close();
            return result;
        }
        catch (Exception e)
        {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
            return -1;
        }
    }

    /**
     * Turns errorType into a dialog; 0 shows nothing. pErrorCode matters only for errorType 5:
     * code 10 (Construction Steps) gets the DownloadConstSteps message, and any other code shows
     * nothing. The errorType 1 dialog relaunches the screen when closed, so the deleted invalid
     * archive reappears as a download icon.
     */
    private void showErrorMessage(int pErrorCode) {
        String title, msg;
        try {
            if (errorType == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Html.fromHtml(ChaptersActivity.this.getString(R.string.SomethingWrong)));
                builder.setTitle(Html.fromHtml("<font color=#f44336>" + ChaptersActivity.this.getString(R.string.SomethingWrong_H) + "</font>"));
                builder.setPositiveButton(ChaptersActivity.this.getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        returnToChapters();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (errorType == 2) {
                title = getString(R.string.DeleteFileTryAgain);
                msg = getString(R.string.SomethingWrong2);
                AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
            }
            else if (errorType == 3) {
                title = getString(R.string.NotPurchased);
                msg = getString(R.string.NotPurchased_H);
                AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
            }
            else if (errorType == 4) {
                title = getString(R.string.ContentNotFound);
                msg = getString(R.string.ContentNotFound_H);
                AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
            }
            else if (errorType == 6) {
                title = getString(R.string.NoInternet);
                msg = getString(R.string.NoInternet_H);
                AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
            }
            else if (errorType == 5) {
                switch (pErrorCode) {
                    case (10):
                        title = getString(R.string.DownloadConstSteps);
                        msg = getString(R.string.DownloadConstSteps_H);
                        AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
                        break;
                }

            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Carries one progress update from Downloader to the streaming task, either a percentage or a
     * text line. Text messages carry progress 0, and updateProgress ignores 0, so they never move
     * the bar.
     */
    public static class ProgressMessage {
        private Integer progress;

        private String message;

        public ProgressMessage(Integer progress) {
            this.progress = progress;
            this.message = "";
        }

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
            // Chapter and olympiad tests come as eight-field records: 0 section id, 1 test number,
            // 2 name, 3 archive name, 4 test id, 5 status, 6 a numeric field, 7 description. The
            // description is later used as the archive password. Status 1 means continue, 2
            // resume, 3 finished, and anything else not started.
            if (mode == 10 || mode == 13 || mode == 14) {
                boolean extraAccess = isSubjectAvailable(subjectName) != 0;
                String checkTestsStatus = database.chapterTestStatus(mode, category, AppHelper.chapterIndex);

                if (!checkTestsStatus.equals("")) {
                    String testParts[] = checkTestsStatus.split("#");
                    TableLayout tlayout_qtests = null;
                    TextView tview_tests = null;
                    // Modes 10 and 13 share one table, and it is cleared each time, so whichever
                    // of them is built later replaces the other's rows. Mode 14 has its own table.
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
                        // The nested parses stop at the first bad field: a non-numeric field 4
                        // leaves both testId and csStatus at 0, which shows "Start Test...".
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
                        // Chapter tests are numbered by field 1, olympiad tests by their position.
                        // Only numbers 1 and 2 can be free, and only when
                        // AppHelper.getExtraAccessFlag returns 0 for them.
                        if (mode != 13 && mode != 14) {
                            String testNo = testParts[base + 1];
                            lblTestSection.setText(testNo + ". ");
                            isFreeTest = (Integer.parseInt(testNo) == 1 || Integer.parseInt(testNo) == 2)
                                    && AppHelper.getExtraAccessFlag(Integer.parseInt(testNo), String.valueOf(selectedChapter)) == 0;
                        } else {
                            int testNo = i + 1;
                            lblTestSection.setText(testNo + ". ");
                            isFreeTest = (testNo == 1 || testNo == 2)
                                    && AppHelper.getExtraAccessFlag(testNo, String.valueOf(selectedChapter)) == 0;
                        }
                        lblTestSection.setTextColor(Color.BLACK);
                        lblTestSection.setTextSize(16);
                        lblTestSection.setPadding(5, 5, 0, 5);

                        TextView lblTestName = new TextView(this);
                        // "(Free)" is shown only to unsubscribed users and never for sample papers
                        // (mode 14).
                        if (!extraAccess && isFreeTest && mode != 14)
                            lblTestName.setText(testName + " (Free)");
                        else
                            lblTestName.setText(testName);
                        lblTestName.setPadding(0, 5, 0, 5);
                        lblTestName.setTextColor(Color.BLACK);
                        lblTestName.setTextSize(16);
                        lblTestName.setLayoutParams(lparams);
                        // The name and the action text each take half the screen width.
                        lblTestName.getLayoutParams().width = width / 2;

                        TextView newSpace = new TextView(this);
                        newSpace.setText("");

                        ImageView imageView = new ImageView(ChaptersActivity.this);
                        imageView.setId(Integer.parseInt(testParts[base]));
                        imageView.setLayoutParams(lparams1);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight(80);
                        imageView.setMaxWidth(80);
                        imageView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                        final int isTestEnabled;
                        // A test can start only when its archive is found. Otherwise the icon
                        // downloads it, and the action text shows the DownloadImages prompt
                        // instead of starting.
                        if (!getFileStatus("Test", fileName).equals("Found")) {
                            imageView.setImageResource(R.mipmap.down_file);
                            View.OnClickListener downloadListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadChapter(testName, fileName, "Test");
                                }
                            };
                            imageView.setOnClickListener(downloadListener);
                            isTestEnabled = 0;
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.mipmap.ic_delete);
                            View.OnClickListener deleteListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder alertBox = new AlertDialog.Builder(ChaptersActivity.this);
                                    alertBox.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                    alertBox.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                    alertBox.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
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
                            imageView.setOnClickListener(deleteListener);
                            isTestEnabled = 1;
                        }
                        TextView startTestTV = new TextView(this);
                        startTestTV.setText(csStatusText);
                        startTestTV.setTextColor(Color.BLUE);
                        startTestTV.setId(testId);
                        startTestTV.setTextSize(15);
                        startTestTV.setPadding(10, 15, 0, 15);
                        startTestTV.setLayoutParams(lparams1);
                        applyTextColorStates(startTestTV);
                        startTestTV.getLayoutParams().width = width / 2;
                        String.valueOf(tview_tests.getText());

                        // Section id, test number and description are captured here for the launch
                        // listeners.
                        final int scId = Integer.parseInt(testParts[base]);
                        final int testNumber = Integer.parseInt(testParts[base + 1]);
                        final String testDesc = testParts[base + 7];
                        View.OnClickListener startListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isTestEnabled == 1) {
                                    // The view id is the test id. startSectionTest receives test
                                    // id, section id, archive name, description (as password) and
                                    // test number.
                                    startSectionTest(view.getId(), scId, fileName, testDesc, testNumber);
                                } else
                                    AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.DownloadImages), getString(R.string.DownloadImages_H), getString(R.string.alert_button_text_ok));
                            }
                        };
                        startTestTV.setOnClickListener(startListener);

                        trow.addView(lblTestSection); // Section 1. Chapter Title
                        trow.addView(lblTestName);

                        // A finished test gets three rows: the name, the icon with "View
                        // Result...", and "Start Test again..." after two empty cells. Other tests
                        // get the name and the icon with the action text.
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
                            View.OnClickListener viewResultListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isTestEnabled == 1) {
                                        // View Result goes through startTest, which unpacks the
                                        // archive and opens TestResult.
                                        startTest(view.getId(), scId, fileName, testDesc, testNumber);
                                    } else
                                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.DownloadImages), getString(R.string.DownloadImages_H), getString(R.string.alert_button_text_ok));
                                }
                            };
                            tvViewResult.setOnClickListener(viewResultListener);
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
                    if (mode == 10 || mode == 13) {
                        LinearLayout tlayout_qtests = (LinearLayout) findViewById(R.id.tlayout_tests);
                        tlayout_qtests.setVisibility(View.GONE);
                    } else if (mode == 14) {
                        LinearLayout tlayout_qtests = (LinearLayout) findViewById(R.id.tlayout_tests_2);
                        tlayout_qtests.setVisibility(View.GONE);
                    }
                }
            } else if (mode == 12) {
                // Mode 12, the mixed chapter test. Attempts are stored as "<test id>#<status>"
                // pairs, at most five. All mode-10 chapter test archives must be downloaded before
                // any button here does anything.
                TextView tview_remaining_tests = (TextView) findViewById(R.id.tview_remaining_tests);
                // Count the chapter test files already downloaded
                String[] chapterTests = database.chapterTestStatus(10, category, AppHelper.chapterIndex).split("#");
                int testsDownloaded = 0;
                // Example: 4 chapter tests with 3 archives found gives 3 of 4, and every button
                // then shows the download prompt.
                for (int i = 0; i < chapterTests.length / 8; i++) {
                    if (getFileStatus("Test", chapterTests[i * 8 + 3]).equals("Found"))
                        testsDownloaded++;
                }
                final int finalTestsDownloaded = testsDownloaded;
                final int finalAllTestsCount = chapterTests.length / 8;
                final String selectedChapters = preferences.getString(AppHelper.selectedChaptersPrefKey, "");
                String checkTestsStatus = database.chapterTestStatus(mode, category, AppHelper.chapterIndex);
                String remainingTests = "";
                // No attempts yet: one placeholder pair with test id 0 and a five-attempts
                // message.
                if (checkTestsStatus.equals("")) {
                    checkTestsStatus = "0#0";
                    remainingTests = "You can give this Test 5 times";
                }
                if (!checkTestsStatus.equals("")) {
                    // Each attempt takes two fields; after a finished attempt an empty one is added
                    String[] attempts = checkTestsStatus.split("#");
                    TableLayout tlayout_qtests = (TableLayout) findViewById(R.id.tlayout_qtests);
                    tlayout_qtests.removeAllViews();
                    String[] testParts;
                    // When the last attempt is finished (status 3), a "0#0" pair is appended for a
                    // new attempt. Example: "57#3" becomes "57#3#0#0": row 1 is finished test 57
                    // with View Result, row 2 a new attempt with Select Chapters, and the text
                    // reads 4 more times. Five pairs add nothing and show "No More Test
                    // Remaining".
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
                        testParts = checkTestsStatus.split("#");
                        if (remainingTests.equals(""))
                            remainingTests = "No More Test Remaining";
                    }
                    tview_remaining_tests.setText(remainingTests);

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
                        // An unfinished attempt (continue or resume) hides the remaining-count
                        // text.
                        if (csStatus == 1) {
                            csStatusText = "Continue Test...";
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
                        final int finalTestId = testId;
                        View.OnClickListener l = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { // Test allowed only when all chapter files were downloaded
                                if (finalTestsDownloaded == finalAllTestsCount) {
                                    // The test starts when chapters have been chosen or the row is
                                    // an existing attempt; a new attempt with no chosen chapters
                                    // does nothing.
                                    if (!selectedChapters.equals("") || finalTestId > 0)
                                        startChapterTest(finalTestId, category);
                                } else
                                    AppHelper.showAlertDialog(ChaptersActivity.this, "Download All Chapters.", "Download All Chapters", getString(R.string.alert_button_text_ok));
                            }
                        };
                        textViewBtn.setOnClickListener(l);

                        trow.addView(lblTestId);
                        trow.addView(lblTest);
                        // Test id 0 is the new-attempt row. It always offers chapter selection and
                        // shows the start button only once chapters are chosen.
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
                            View.OnClickListener chooseChaptersListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (finalTestsDownloaded == finalAllTestsCount) {
                                        showChapterPopup(view);
                                    } else {
                                        AppHelper.showAlertDialog(ChaptersActivity.this, "Download All Chapters.", "Download All Chapters", getString(R.string.alert_button_text_ok));
                                    }
                                }
                            };
                            tvTopicCS.setOnClickListener(chooseChaptersListener);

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
                                        if (finalTestId > 0) {
                                            // Results open only for a real attempt (id above 0);
                                            // the view id is the test id.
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
                        if (testId == 0)
                            tlayout_qtests.addView(trow3, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        if (csStatus == 3)
                            tlayout_qtests.addView(trow2, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    ((LinearLayout) findViewById(R.id.tlayout_qtests)).setVisibility(View.GONE);
                }
            }

            if (caScrollPosition2 > 0) {
                handleScroll(2, caScrollPosition2);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Removes ten fixed folders below the storage root, each with all its contents, before the
     * live video table is built. A missing folder causes no error because File.delete on it just
     * returns false; any other failure is ignored.
     */
    private void clearCache ()
    {
        try
        {
            if (!storagePath.equals(""))
            {
                File fileCA1 = new File(storagePath + "/" + AppHelper.storageFolderKey + "/1HY9BPF3RRIS/NTGJ8DEY05X/oweiu82738");
                deleteRecursively(fileCA1);

                File fileCA1Bulk = new File(storagePath + "/" + AppHelper.storageFolderKey + "/1HY9BPF3RRIS/4KUZKTQRBKX8/oweiu82738");
                deleteRecursively(fileCA1Bulk);

                File fileCA2 = new File(storagePath + "/" + AppHelper.storageFolderKey + "/4N05C61ABT98/36IFAU1ICPH5/oweiu82738");
                deleteRecursively(fileCA2);

                File fileCA2Bulk = new File(storagePath + "/" + AppHelper.storageFolderKey + "/4N05C61ABT98/4D4M580P9334/oweiu82738");
                deleteRecursively(fileCA2Bulk);

                File fileCA3 = new File(storagePath + "/" + AppHelper.storageFolderKey + "/36K62LYZDOTZ/R8YQ9C3K7H0/oweiu82738");
                deleteRecursively(fileCA3);

                File fileCA3Bulk = new File(storagePath + "/" + AppHelper.storageFolderKey + "/36K62LYZDOTZ/35HXW9E0JU21/oweiu82738");
                deleteRecursively(fileCA3Bulk);

                File fileCA4 = new File(storagePath + "/" + AppHelper.storageFolderKey + "/NT1BNKPUAKG/4KOO7RF67IH3/oweiu82738");
                deleteRecursively(fileCA4);

                File fileCA4Bulk = new File(storagePath + "/" + AppHelper.storageFolderKey + "/NT1BNKPUAKG/199P1TV7B216/oweiu82738");
                deleteRecursively(fileCA4Bulk);

                File fileSA1 = new File(storagePath + "/" + AppHelper.storageFolderKey + "/5W7LDXXDH0H5/4G9UXSOKSCTZ/oweiu82738");
                deleteRecursively(fileSA1);

                File fileSA1Bulk = new File(storagePath + "/" + AppHelper.storageFolderKey + "/5W7LDXXDH0H5/3HQD9W4TA7Q/oweiu82738");
                deleteRecursively(fileSA1Bulk);
            }
        } catch (Exception e) { }
    }

    /**
     * Rebuilds the screen by finishing it and starting the same Intent with the current state.
     * "Details" uses the format onCreate parses, DownloadClick is 0 so nothing downloads on its
     * own, and caScrollPosition goes out as "CA_ScrollPosition", which onCreate reads into
     * caScrollPosition2 to scroll back. Worksheet screens map the subject to its worksheet
     * variant, for example "Math" to "Math Worksheets".
     */
    private void returnToChapters ()
    {
        try
        {
            String chapName = subjectName;

            if (chapterFolder.equals("WorkSheet"))
            {
                if (chapName.equals("Math"))
                    chapName = "Math Worksheets";
                else if (chapName.equals("Science"))
                    chapName = "Science Worksheets";
                else if (chapName.equals("Environmental Studies"))
                    chapName = "EVS Worksheets";
            }

            Intent intent = getIntent();
            // finish() leaves the Intent object usable, so extras can still be changed and the
            // Intent restarted after the call.
            finish();
            intent.putExtra("Details", String.valueOf(chapterId)+ "#" + chapName + "#" + detailChapterIndex + "#" + contentType);
            intent.putExtra("DownloadClick", 0);
            intent.putExtra("SelectedChapter", selectedChapter);
            intent.putExtra("SelectedSubject", selectedSubject);
            intent.putExtra("ScrollPosition", scrollPosition);
            intent.putExtra("CA_ScrollPosition", caScrollPosition);
            intent.putExtra("SelectedStandard", selectedStandard);
            startActivity(intent);
        } catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Returns 1 when the active network is connected and is one of the listed types, recording the
     * type's name in networkType; otherwise returns 0. An unlisted type returns 0 at once, before
     * status is set.
     */
    private int detectNetworkType ()
    {
        int status = 0;
        try
        {
            final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

            if (activeInfo != null && activeInfo.isConnected())
            {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    networkType = "WIFI";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    networkType = "MOBILE";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                    networkType = "BLUETOOTH";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_DUMMY)
                    networkType = "DUMMY";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                    networkType = "ETHERNET";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                    networkType = "MOBILE_DUN";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_VPN)
                    networkType = "VPN";
                else if (activeInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                    networkType = "WIMAX";
                else
                    return status;
                status = 1;
            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return status;
    }

    private void prepareDownload()
    {
        // Runs both when the download dialog opens and when connectivity returns, so a paused
        // download starts again. Downloader then continues from the partial file when the server
        // version is unchanged.
        if (idle)
        {
            final int downloaderStatus = downloader.getStatus();

            // Status 0 means a download is already running
            if (downloaderStatus != Downloader.DOWNLOADING)
            {
                // For a URL ending ".../notes.pdf" this gives fileName "notes.pdf", downloadExtension
                // ".pdf" and fileBaseName "notes"; a name without a dot makes lastIndexOf return
                // -1 and the substring calls throw.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                downloadExtension = fileName.substring(fileName.lastIndexOf("."));
                fileBaseName = fileName.substring(0,fileName.lastIndexOf("."));
                startDownload();
            }
        }
    }

    /**
     * Setting status 2 (Pause) ends Downloader's read loop after the current chunk, and
     * cancel(true) marks the task cancelled and interrupts its thread. Because status is no longer
     * 0, a later prepareDownload may start again.
     */
    private void pauseDownload()
    {
        final int status = downloader.getStatus();
        if (status == Downloader.DOWNLOADING)
        {
            downloader.setStatus(2);
            downloadTask.cancel(true);
        }
    }

    /**
     * Runs one Downloader.download in an AsyncTask and forwards progress to the dialog. Errors set
     * status 3 (Error) and show a banner through updateConnectionStatus: 5 file not found, 2
     * timeout, 4 socket error, 6 other I/O error, 3 anything else. The catch order matters:
     * FileNotFoundException, SocketTimeoutException and SocketException are all IOExceptions, and
     * Java rejects catching a subclass after its superclass.
     */
    private void startDownload()
    {
        idle = false;
        downloadTask = new AsyncTask<URL, ProgressMessage, Downloader>()
        {
            protected Downloader doDownload(URL... params)
            {
                try
                {
                    downloader.download(downloadUrl, filePath, new ChapterListener()
                    {
                        @Override
                        public void onProgress(final ProgressMessage message)
                        {
                            // publishProgress hands each message to onProgressUpdate on the UI
                            // thread.
                            publishProgress(message);
                        }
                    });
                } catch (FileNotFoundException e) {
                    downloader.setStatus(3);
                    // Banner updates touch views, so they are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateConnectionStatus(5);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    downloader.setStatus(3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateConnectionStatus(2);
                        }
                    });
                } catch (SocketException e) {
                    downloader.setStatus(3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateConnectionStatus(4);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    downloader.setStatus(3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateConnectionStatus(6);
                        }
                    });
                } catch (Exception e) {
                    downloader.setStatus(3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateConnectionStatus(3);
                        }
                    });
                }
                return downloader;
            }

            protected void handleResult(Downloader result)
            {
                super.onPostExecute(result);
                idle = true;
            }

            // A negative percentage, which occurs when the server reports no length (-1), shows
            // nothing: 500 bytes * 100 / -1 = -50000, which is clamped to 0 and skipped. At 100
            // the dialog closes, the task is cancelled without deleting the file, and the screen
            // relaunches so the item shows as downloaded.
            protected void updateProgress(ProgressMessage ...progress)
            {
                try
                {
                    super.onProgressUpdate(progress);
                    int progressPercentage = progress[0].getProgress();

                    if (progressPercentage < 0)
                        progressPercentage = 0;

                    if(progressPercentage != 0)
                    {
                        // %1$3s right-aligns the number in three characters: 7 becomes "  7%", 100
                        // becomes "100%".
                        percentageText.setText(String.format("%1$3s" , progressPercentage) + "%");
                        progressBar.setProgress(progress[0].getProgress());
                    }

                    if(progressPercentage == 100)
                    {
                        downloadDialog.dismiss();
                        cancelLoading(0);
                        returnToChapters();
                    }
                } catch (Exception exception) { }
            }

            @Override
            protected Downloader doInBackground(URL... params)
            {
                return doDownload(params);
            }

            @Override
            protected void onPostExecute(Downloader result)
            {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(ProgressMessage ...progress)
            {
                updateProgress(progress);
            }

            @Override
            protected void onCancelled ()
            {
                super.onCancelled();
                idle = true;
            }
        };
        // Uses the default serial executor.
        downloadTask.execute(new URL[0]);
    }

    /**
     * Builds the progress dialog, registers the connectivity receiver, creates a Downloader and
     * starts streaming. Cancel stops the task, deletes the partial file and closes the dialog.
     * Pause stops the task but keeps the partial file on disk.
     */
    private void showDownloadDialog()
    {
        downloadDialog = new Dialog(ChaptersActivity.this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialog_downloader);
        downloadDialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window attributes are copied, resized to wrap content, and applied after show().
        layoutParams.copyFrom(downloadDialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        connectionStatus = (TextView) downloadDialog.findViewById(R.id.tv_check_connection);

        // The receiver is created per dialog and goes with it (Cancel, Pause, or onDestroy after a
        // completed download); every status callback it triggers writes into connectionStatus,
        // which must already be bound above.
        networkReceiver = new ConnectivityReceiver();

        registerConnectivityReceiver();

        TextView downloadFileName = (TextView) downloadDialog.findViewById(R.id.tvDownloadFileName);
        downloadFileName.setText(courseName);

        percentageText = (TextView) downloadDialog.findViewById(R.id.progress_percentage);
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.progress_bar);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);

        // Status 2 is not DOWNLOADING (0), so prepareDownload below may start; the first argument
        // is the Last-Modified value compared when resuming.
        downloader = new Downloader("", 2);

        progressBar.setProgress(0);
        percentageText.setText(String.format("%1$3s" , 0) + "%");

        AppCompatButton cancelDownload = (AppCompatButton) downloadDialog.findViewById(R.id.bt_cancel);
        cancelDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelLoading(1);
                unregisterReceiverSafely();
                downloadDialog.dismiss();
            }
        });

        AppCompatButton pauseDownload = (AppCompatButton) downloadDialog.findViewById(R.id.bt_pause);
        pauseDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pauseDownload();
                unregisterReceiverSafely();
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
        downloadDialog.getWindow().setAttributes(layoutParams);
        prepareDownload();
    }

    private void registerConnectivityReceiver ()
    {
        // Below API 23 no receiver is registered, so connection changes are not reported there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            registerReceiver(networkReceiver, new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns 1 when the subject's subscription group is in the comma list from
     * getSubscribedSubjectNames, else 0. Names are first mapped to groups: History, Geography,
     * Civics and Economics to "Social Science", Math to "Maths", Environmental Studies to "EVS",
     * the science subjects to "Science", and both olympiads to "Olympiad". Example: "Physics"
     * counts as subscribed when the list contains "Science".
     */
    public int isSubjectAvailable (String subjectName)
    {
        int subscribed = 0;
        try
        {
            String subjects = database.getSubscribedSubjectNames(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex);

            String[] arraySubjects = subjects.split(",");
            String targetSubject = "";

            for (int i = 0; i < arraySubjects.length; i++)
            {
                if (subjectName.equals("History") || subjectName.equals("Geography") || subjectName.equals("Civics") || subjectName.equals("Economics"))
                    targetSubject = "Social Science";
                else if (subjectName.equals("Math"))
                    targetSubject = "Maths";
                else if (subjectName.equals("Environmental Studies"))
                    targetSubject = "EVS";
                else if (subjectName.equals("Science Practicals") || subjectName.equals("Science") || subjectName.equals("Physics") || subjectName.equals("Chemistry") || subjectName.equals("Biology"))
                    targetSubject = "Science";
                else if (subjectName.equals("Math Olympiad") || subjectName.equals("Science Olympiad"))
                    targetSubject = "Olympiad";

                if (arraySubjects[i].equals(targetSubject))
                {
                    subscribed = 1;
                    break;
                }
            }
        }  catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
        return subscribed;
    }

    // scrollCase 1 tracks the scroll position, 2 scrolls to scrollTarget
    public void handleScroll (int scrollCase, final int scrollTarget)
    {
        try
        {
            if (scrollCase == 1)
            {
                // Posted so the listener is attached after layout; it keeps caScrollPosition
                // current for relaunches and test launches.
                scrollLayout.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged()
                            {
                                caScrollPosition = scrollLayout.getScrollY();
                            }
                        });
                    }
                });
            }
            else if (scrollCase == 2)
            {
                // The 200 ms delay gives newly added rows time to lay out, so the target offset
                // exists when the scroll runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        scrollLayout.smoothScrollTo(0, scrollTarget);
                    }
                }, 200);
            }
        } catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Opens a finished test's result screen. After one second on the UI thread the test archive is
     * unpacked, and TestResult receives its folder. The arguments are test id, section id, archive
     * name, password and test number, in the order populateTests passes them.
     */
    public void startTest(final int selectedTest, final int quaterlyTest, final String testStandard, final String testSubject, final int pass)
    {
        try
        {
            loadingDialog.show();
            handler2 = new Handler();
            // The job runs on the UI thread through handler2, so the extraction holds up input
            // while the loading dialog shows.
            handler2.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    String[] testStatus = resolveContentPath("Test", testStandard, testSubject, "", pass).split("#");

                    if (testStatus.length > 0)
                    {
                        // Code "1" opens the test; codes "2" and "3" and any other value set
                        // errorType (1, 5 or 2), which is shown once the loading dialog is
                        // dismissed.
                        if (testStatus[0].equals("1"))
                        {
                            Intent testIntent = new Intent(ChaptersActivity.this, TestResult.class);
                            testIntent.putExtra("TestID", String.valueOf(selectedTest));
                            testIntent.putExtra("FolderPath", testStatus[1]);
                            testIntent.putExtra("QuaterlyTest", "0");
                            testIntent.putExtra("ScrollPosition", scrollPosition);
                            testIntent.putExtra("CA_ScrollPosition", caScrollPosition);
                            // Request code 1; whatever comes back, onActivityResult relaunches
                            // this screen.
                            startActivityForResult(testIntent, 1);

                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                        else if (testStatus[0].equals("2"))
                            errorType = 1;
                        else if (testStatus[0].equals("3"))
                            errorType = 5;
                        else
                            errorType = 2;
                        if (!testStatus[0].equals("1"))
                        {
                            loadingDialog.dismiss();
                            showErrorMessage(0);
                        }
                    }
                }
            }, 1000);
        } catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Depth-first: children are deleted before their folder because File.delete cannot remove a
     * non-empty directory. listFiles returns null for an unreadable directory, which throws here
     * and is left to the caller.
     */
    public void deleteRecursively (File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }

    // 1: connection back, 0: connection lost, 2 to 6: download errors (2 is a time out)
    public void updateConnectionStatus(int connectionCase)
    {
        // Connection back: the banner turns green, prepareDownload resumes the download, and the
        // banner hides after two seconds.
        if (connectionCase == 1)
        {
            connectionStatus.setText("\"We Are Back\"");
            connectionStatus.setBackgroundColor(Color.GREEN);
            connectionStatus.setTextColor(Color.BLACK);
            prepareDownload();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    connectionStatus.setVisibility(View.GONE);
                }
            }, 2000);
        }
        else if (connectionCase == 0)
        {
            // Connection lost: the banner turns red and the download is paused.
            connectionStatus.setVisibility(View.VISIBLE);
            connectionStatus.setText("\"No Internet Connection\"");
            connectionStatus.setBackgroundColor(Color.RED);
            connectionStatus.setTextColor(Color.WHITE);
            pauseDownload();
        }
        else if (connectionCase == 2 ||
                 connectionCase == 3 ||
                 connectionCase == 4 ||
                 connectionCase == 5 ||
                 connectionCase == 6)
        {
            connectionStatus.setVisibility(View.VISIBLE);
            if (connectionCase == 2)
                connectionStatus.setText("\"Time Out. Click on Cancel and Try Again\"");
            else
                connectionStatus.setText("\"Error. Click on Cancel and Try Again\"");
            connectionStatus.setBackgroundColor(Color.YELLOW);
            connectionStatus.setTextColor(Color.BLACK);
        }
    }

    /**
     * Fills chapterSpinner with the subject's chapters. Each seven-field record gives an image or
     * title and a download badge (0 none, 1 all, 2 some) from getSectionStatus, which receives the
     * file key (field 3), the folder key (field 6) and field 1. Hindi and Sanskrit rows use
     * drawable ids looked up from fields 4 and 1; other rows use the name in field 2. Setting the
     * adapter makes the spinner report its selected entry to onItemSelected, which builds the
     * sections.
     */
    public void loadChapterSpinner() {
        try {
            chapterData = database.getChapters(AppHelper.standard, chapterId, subjectName, contentType);
            chapterNames = chapterData.split("#");

            String[] chapterTitles = new String[chapterNames.length / 7];
            String[] chapterImages = new String[chapterNames.length / 7];
            int spinnerStyle;
            int[] statuses = new int[chapterNames.length / 7];

            int index = -1;

            // chapterName and chapterRandomName come from the first record only (fields 2 and 3). split
            // always returns at least one element, so an empty result would still fail at index 2
            // and go to the catch.
            if (chapterNames.length > 0) {
                chapterName = chapterNames[2];
                chapterRandomName = chapterNames[3];
            }

            for (int i = 0, j = 0; i < chapterNames.length / 7; i++, j = j + 7) {

                if (selectedChapter == Integer.parseInt(chapterNames[j])) {
                    index = i;
                }
                String result = "";

                result = getSectionStatus(chapterNames[j + 3], chapterNames[j + 6], Integer.parseInt(chapterNames[j + 1]));

                if (result.equals("Not Found")) {
                    statuses[i] = 0;
                } else if (result.equals("Found")) {
                    statuses[i] = 1;
                } else if (result.equals("Partial")) {
                    statuses[i] = 2;
                }

                // A record numbered -1 keeps only its name as image text and gets no title.
                if (chapterNames[j].equals("-1")) {
                    chapterImages[i] = chapterNames[j + 2];
                } else {
                    if (chapterNames[j + 5].equals("Hindi Grammar Section") ||
                            chapterNames[j + 5].equals("Hindi Reading and Writing Section")) {

                        String chapterAbs = chapterNames[j + 4];
                        chapterImages[i] = String.valueOf(getResources().getIdentifier("h_" + chapterAbs + "_" + chapterNames[j + 1], "drawable", getPackageName()));
                        chapterTitles[i] = chapterNames[j + 1] + ". ";

                    } else if (chapterNames[j + 5].equals("Sanskrit Grammar")) {
                        String chapterAbs = chapterNames[j + 4];
                        chapterImages[i] = String.valueOf(getResources().getIdentifier("s_" + chapterAbs + "_" + chapterNames[j + 1], "drawable", getPackageName()));
                        chapterTitles[i] = chapterNames[j + 1] + ". ";
                    } else {
                        chapterImages[i] = chapterNames[j + 2];
                        chapterTitles[i] = chapterNames[j + 1] + ". ";
                    }
                }
            }

            if (subjectName.equals("Hindi Grammar Section") ||
                    subjectName.equals("Hindi Reading and Writing Section") ||
                    subjectName.equals("Sanskrit Grammar")) {
                // Hindi and Sanskrit subjects, whose entries are drawable ids, use style 1 in
                // SpinnerStyleAdapter; all other subjects use 3.
                spinnerStyle = 1;
            } else {
                spinnerStyle = 3;
            }

            int width = getWindowManager().getDefaultDisplay().getWidth();

            SpinnerStyleAdapter spinnerAdapter = new SpinnerStyleAdapter(
                    getApplicationContext(), chapterImages, chapterTitles, statuses, spinnerStyle,
                    width, detailChapterIndex, subjectName);
            chapterSpinner.setAdapter(spinnerAdapter);
            chapterSpinner.setOnItemSelectedListener(this);

            // Entry 0 is selected by default, so only later entries need setSelection; -1 means
            // the remembered chapter was not found.
            if (index > 0) {
                chapterSpinner.setSelection(index);
            }

        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Fills chapterSpinner with the current subject's topics from three-field records (0 id, 1
     * name, 2 test folder). Each topic gets a purchase flag from isSubjectAvailable and a download
     * badge from getSectionStatus. The topic name doubles as image key and subject id for
     * SpinnerStatusAdapter, and the title is just the position, "1. ", "2. ". An empty list still
     * splits into one element and fails when field 1 is read, which ends in the error dialog.
     */
    public void loadTopicSpinner() {
        try {
            topicData = database.getRelatedSubjects(AppHelper.standard, chapterId, contentType);
            chapterUrls = topicData.split("#");

            String[] topicTitles = new String[chapterUrls.length / 3];
            String[] topicImages = new String[chapterUrls.length / 3];
            String[] subjectIds = new String[chapterUrls.length / 3];
            int[] statuses = new int[chapterUrls.length / 3];
            int[] freeFlags = new int[chapterUrls.length / 3];

            int index = -1;
            String result = "";

            if (chapterUrls.length > 0) {
                chapterTitle = chapterUrls[1];
                testFolder = chapterUrls[2];
            }

            for (int i = 0, j = 0; i < chapterUrls.length / 3; i++, j = j + 3) {
                if (selectedSubject == Integer.parseInt(chapterUrls[j])) {
                    index = i;
                }

                // freeFlags marks purchase availability (0 or 1), while statuses below marks
                // download status (0, 1 or 2).
                if (isSubjectAvailable(chapterUrls[j + 1]) == 0) {
                    freeFlags[i] = 0;
                } else {
                    freeFlags[i] = 1;
                }

                subjectIds[i] = chapterUrls[j + 1];

                // An empty first argument and 0 make getSectionStatus check by subject field
                // alone.
                result = getSectionStatus("", chapterUrls[j + 1], 0);

                if (result.equals("Not Found")) {
                    statuses[i] = 0;
                } else if (result.equals("Found")) {
                    statuses[i] = 1;
                } else if (result.equals("Partial")) {
                    statuses[i] = 2;
                }


                topicImages[i] = "" + chapterUrls[j + 1];
                topicTitles[i] = (i + 1) + ". ";
            }

            int width = getWindowManager().getDefaultDisplay().getWidth();

            SpinnerStatusAdapter spinnerAdapter = new SpinnerStatusAdapter(
                    getApplicationContext(), topicImages, topicTitles, statuses, 4, width,
                    freeFlags, subjectIds, contentType);
            chapterSpinner.setAdapter(spinnerAdapter);
            chapterSpinner.setOnItemSelectedListener(this);

            // As in loadChapterSpinner, entry 0 is already selected, so only a later remembered
            // topic needs setSelection.
            if (index > 0) {
                chapterSpinner.setSelection(index);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }



    /**
     * Fills subjectSpinner with the labels of getStandardSummary's three-field records and
     * restores the remembered subject id; ChapterSelectedListener handles selections.
     */
    public void loadSubjectSpinner() {
        List<String> categories = new ArrayList<String>();

        try {
            cachedItems = database.getStandardSummary().split("#");
            int index = -1;

            for (int i = 0, j = 0; i < cachedItems.length / 3; i++, j = j + 3) {
                if (selectedSubjectId == Integer.parseInt(cachedItems[j])) {
                    index = i;
                }
                categories.add(cachedItems[j + 1]);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            subjectSpinner.setAdapter(dataAdapter);
            subjectSpinner.setOnItemSelectedListener(new ChapterSelectedListener());

            if (index > 0) {
                subjectSpinner.setSelection(index);
            }
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Maps a subject entry to its id, looks up the matching chapter id with getMathSubjectId when
     * the id is positive, and reloads the topic spinner; the topic spinner's own selection then
     * rebuilds the sections. Example: entry 2 reads the id at index 6 of cachedItems.
     */
    public class ChapterSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int chapterId = Integer.parseInt(cachedItems[pos * 3]);
            selectedSubjectId = chapterId;

            if (chapterId > 0) {
                String mathChapterId = database.getMathSubjectId(chapterId);
                ChaptersActivity.this.chapterId = Integer.parseInt(mathChapterId);
            }
            loadTopicSpinner();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Starts or continues the mixed chapter test after one second on the UI thread; only
     * subscribers proceed. database.startTest returns "<test id>###<chapter ids>", and when
     * nothing is stored the returned ids are used. Each chapter's test archive, listed in
     * four-field records (0 archive, 1 test number, 3 password), is unpacked into the shared test
     * folder, and TestActivity opens with the last folder. Example: "91###11,13" starts test 91
     * over chapters 11 and 13.
     */
    public void startChapterTest(int chapterIndex, int index){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String selectedChapters = preferences.getString(AppHelper.selectedChaptersPrefKey, "");

                    if (isSubjectAvailable(subjectName) == 1) {
                        String[] testChapterArray = database.startTest(index, AppHelper.chapterIndex, chapterIndex, selectedChapters).split("###");

                        if (selectedChapters.equals("")) {
                            if (!testChapterArray[1].equals("")) {
                                selectedChapters = testChapterArray[1];
                            }
                        }

                        // A test id of 0 or less shows the generic error.
                        if (Integer.parseInt(testChapterArray[0]) > 0) {
                            String[] testUrl = database.testChapters(index, selectedChapters, 1).split("#");

                            String folderName = "";

                            int responseCode = 0;

                            // Every chapter's test files must be ready; stop at the first one that is not
                            for (int i = 0, j = 0; i < testUrl.length / 4; i++, j = j + 4) {

                                String filePath = resolveContentPath("Test", testUrl[j], testUrl[j + 3], "", Integer.parseInt(testUrl[j + 1]));
                                String[] filePathArray = filePath.split("#");

                                if (filePathArray[0].equals("1")) {
                                    // Every archive unpacks into the same productCodeB folder, so
                                    // the last path names a folder that holds all the chapters'
                                    // files.
                                    folderName = filePathArray[1];
                                    responseCode = 1;
                                    continue;
                                } else if (filePathArray[0].equals("2")) {
                                    responseCode = 1;
                                } else if (filePathArray[0].equals("3")) {
                                    responseCode = 5;
                                } else {
                                    responseCode = 2;
                                }

                                break;
                            }

                            if (responseCode == 1) {
                                if (responseCode == 1) {
                                    Intent i = new Intent(ChaptersActivity.this, TestActivity.class);
                                    i.putExtra("TestID", testChapterArray[0]);
                                    i.putExtra("QuestionNo", "1");
                                    i.putExtra("FolderPath", folderName);
                                    i.putExtra("QuaterlyTest", "1");

                                    i.putExtra("ScrollPosition", scrollPosition);
                                    i.putExtra("CA_ScrollPosition", caScrollPosition);

                                    startActivityForResult(i, 1);

                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                } else if (responseCode == 2) {
                                    errorType = 1;
                                } else if (responseCode == 3) {
                                    errorType = 5;
                                } else {
                                    errorType = 2;
                                }
                            }
                        } else {
                            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }
                    } else {
                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.NotPurchased), getString(R.string.NotPurchased_H), getString(R.string.alert_button_text_ok));
                    }

                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }

            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }



    /**
     * Starts one chapter or olympiad test after one second on the UI thread. Subscribers can start
     * any test; other users only test numbers 1 and 2. database.startChapterTest returns the test
     * id as a string, and a positive id unpacks the archive and opens TestActivity at question 1.
     * Failures set errorType and call showErrorMessage(0), which shows nothing for errorType 5
     * with code 0.
     */
    public void startSectionTest(final int chapterIndex, final int index, final String filePathName, final String testTitle, final int testType){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String testId = "";
                    if (isSubjectAvailable(subjectName) == 1 || testType == 1 || testType == 2) {
                        testId = database.startChapterTest(index, AppHelper.chapterIndex, chapterIndex);

                        if (Integer.parseInt(testId) > 0) {
                            String filePath = resolveContentPath("Test", filePathName, testTitle, "", testType);

                            String[] filePathArray = filePath.split("#");

                            if (filePathArray.length > 0) {
                                if (filePathArray[0].equals("1")) {
                                    Intent i = new Intent(ChaptersActivity.this, TestActivity.class);
                                    i.putExtra("TestID", testId);
                                    i.putExtra("QuestionNo", "1");
                                    i.putExtra("FolderPath", filePathArray[1]);
                                    i.putExtra("QuaterlyTest", "0");

                                    i.putExtra("ScrollPosition", scrollPosition);
                                    i.putExtra("CA_ScrollPosition", caScrollPosition);

                                    startActivityForResult(i, 1);

                                    if(loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                } else if (filePathArray[0].equals("2")) {
                                    errorType = 1;
                                } else if (filePathArray[0].equals("3")) {
                                    errorType = 5;
                                } else {
                                    errorType = 2;
                                }
                                if (!filePathArray[0].equals("1"))
                                    showErrorMessage(0);
                            }
                        } else {
                            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
                        }
                    } else {
                        AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.NotPurchased), getString(R.string.NotPurchased_H), getString(R.string.alert_button_text_ok));
                    }

                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Stops the streaming task. With 1 (Cancel) the partial file at filePath is deleted; with 0
     * (finished download) it is kept. Failures, such as no task having been started, are ignored.
     */
    protected void cancelLoading(int i){
        try {
            downloadTask.cancel(true);

            if(i == 1){
                File file = new File(filePath.toString());
                if(file.exists()){
                    file.delete();
                }

            }

        }catch(Exception ex){

        }
    }

    /**
     * Opens results for test id index. An empty chapter list leaves responseCode at 0, which gives
     * errorType 2, shown once the dialog is dismissed.
     */
    public void openTestResult(final int index, int chapterIndex){

        try {

            loadingDialog.show();
            handler2 = new Handler();

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Mode 2 lists the archives of an existing attempt's chapters. Each is
                    // unpacked, and TestResult opens with the last folder, as in startChapterTest.
                    String[] testUrl = database.testChapters(index, "", 2).split("#");

                    String folderName = "";

                    int responseCode = 0;

                    // Every chapter's test files must be ready; stop at the first one that is not
                    for (int i = 0, j = 0; i < testUrl.length / 4; i++, j = j + 4) {

                        String filePath = resolveContentPath("Test", testUrl[j], testUrl[j + 3], "", Integer.parseInt(testUrl[j + 1]));
                        String[] filePathArray = filePath.split("#");

                        if (filePathArray[0].equals("1")) {
                            folderName = filePathArray[1];
                            responseCode = 1;
                            continue;
                        } else if (filePathArray[0].equals("2")) {
                            responseCode = 1;
                        } else if (filePathArray[0].equals("3")) {
                            responseCode = 5;
                        } else {
                            responseCode = 2;
                        }

                        break;
                    }

                    if (responseCode == 1) {
                        Intent i = new Intent(ChaptersActivity.this, TestResult.class);
                        i.putExtra("TestID", String.valueOf(index));
                        i.putExtra("FolderPath", folderName);
                        i.putExtra("QuaterlyTest", "1");

                        i.putExtra("ScrollPosition", scrollPosition);
                        i.putExtra("CA_ScrollPosition", caScrollPosition);

                        startActivityForResult(i, 1);

                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    } else if (responseCode == 2) {
                        errorType = 1;
                    } else if (responseCode == 3) {
                        errorType = 5;
                    } else {
                        errorType = 2;
                    }
                    if (responseCode != 1) {
                        loadingDialog.dismiss();
                        showErrorMessage(0);
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /**
     * Logs and ignores the IllegalArgumentException thrown for a receiver that is not registered,
     * so Cancel, Pause and onDestroy can all call it.
     */
    protected void unregisterReceiverSafely() {
        try {
            unregisterReceiver(networkReceiver);
        } catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Any return from a test screen relaunches this screen so the test states refresh. Result code
     * 4 moves the restored scroll offset 150 px further down.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 4) {
            caScrollPosition = caScrollPosition + 150;
        }

        returnToChapters();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before the try, so layout errors are not caught by it. "Details" is
        // "<chapter id>#<subject>#<subscription flag>#<content type>". Example: "12#Science#1#3"
        // gives chapterId 12, subject Science, subscribed, and chapter spinner mode. A missing or
        // short "Details" throws into the generic error.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);

            // Both dialogs are built before any flow that shows them, and the user cannot dismiss
            // either one.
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

            // The USB receiver is only registered when usbGuard equals 1, so onDestroy
            // unregisters it last in its try, where a failure is ignored.
            if (AppHelper.usbGuard == 1) {
                // Asks the user to disconnect USB and closes the app while it is connected
                usbReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle extras = intent.getExtras();
                        boolean info = extras.getBoolean("connected");

                        if (info == true) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                            builder.setMessage(Html.fromHtml(getString(R.string.DisconnectUSB)));
                            builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DisconnectUSB_H) + "</font>"));
                            builder.setPositiveButton(getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // finishAffinity closes every activity of this task.
                                    finishAffinity();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.hardware.usb.action.USB_STATE");
                ChaptersActivity.this.registerReceiver(usbReceiver, intentFilter);
            }

            preferences = this.getSharedPreferences(AppHelper.preferencesName, Context.MODE_PRIVATE);

            Intent intent = getIntent();
            String details = intent.getStringExtra("Details");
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
            // classLevel and chapterKey name the storage folders; onItemSelected later replaces
            // chapterKey with the chosen record's field 6.
            classLevel = database.getRandomName(1, AppHelper.sectionIndex);
            chapterKey = database.getRandomName(2, chapterId);


            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            chapterSpinner = (Spinner) findViewById(R.id.spinner1);
            subjectSpinner = (Spinner) findViewById(R.id.spinner2);

            titleView = (TextView) findViewById(R.id.selected_subject);
            animationsIcon = (ImageView) findViewById(R.id.download_animations);
            activitiesIcon = (ImageView) findViewById(R.id.download_math_activity);
            keyConceptsIcon = (ImageView) findViewById(R.id.download_math_key_concept);
            mathPracticeIcon = (ImageView) findViewById(R.id.download_math_practice_sums);
            videoLecturesIcon = (ImageView) findViewById(R.id.download_video_lectures);
            ncertIcon = (ImageView) findViewById(R.id.download_ncert_solutions);
            emptyImage = (ImageView) findViewById(R.id.download_worksheets);
            mathSkillsIcon = (ImageView) findViewById(R.id.download_math_skills);
            testsIcon = (ImageView) findViewById(R.id.download_tests);
            liveVideosIcon = (ImageView) findViewById(R.id.download_livevideos);

            scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);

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

            // Half-transparent section backgrounds (alpha 128 of 255).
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

            // Both Hindi subjects, and both English reading/writing/grammar subjects, share one
            // short title each.
            if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {
                titleView.setText("Hindi R/W/G");
            } else if (subjectName.equals("English Reading and Writing Section") || subjectName.equals("Grammar Section")) {
                titleView.setText("English R/W/G");
            } else {
                titleView.setText(subjectName);
            }
            AppHelper.setHeaderText(this);
            // Decides which sections onItemSelected will show.
            chapterFolder = AppHelper.getCategories(subjectName, contentType);

            // Without mounted external storage, storagePath stays empty and every file check
            // reports nothing downloaded.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dataLoaded = true;
                storagePath = AppHelper.getStoragePath(1, this);
            }

            // PDF and test output left from earlier visits is removed before anything is opened.
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeA));
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeB));
            // Starts tracking the scroll offset for relaunches.
            handleScroll(1, 0);

            // Filling a spinner triggers onItemSelected, which builds the sections.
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
        // Cleans up in order: dialog, database, extraction folders, then receivers. The USB
        // receiver is unregistered last, so a failure there skips nothing else. super.onDestroy is
        // outside the try, so it always runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            database.close();
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeA));
            deleteRecursively(new File(storagePath + "/" + AppHelper.storageFolderKey + "/"
                    + AppHelper.productCodeB));
            unregisterReceiverSafely();
            // The USB receiver may not be registered; the failure from unregistering is ignored.
            unregisterReceiver(usbReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        // Showing selected spinner item
        int nameCount;
        // For topic modes (1 and 2), pos indexes the topic records: the topic's chapters are
        // loaded and the first chapter record is used. Otherwise pos indexes chapterNames
        // directly. A chapter number of -1 hides every section. Any other value copies the record
        // into the state fields after a one-second delay and walks chapterFolder, filling one
        // section per name.
        if (contentType == 1 || contentType == 2) {
            // Example: pos 2 reads the topic id, name and test folder at indexes 6, 7 and 8.
            chapterId = Integer.parseInt(chapterUrls[(pos * 3)]);
            chapterTitle = chapterUrls[(pos * 3) + 1];
            testFolder = chapterUrls[(pos * 3) + 2];
            pos = 0;
            selectedSubject = chapterId;
            titleView.setText(chapterTitle);
            chapterData = database.getChapters(AppHelper.standard, chapterId,
                    subjectName, contentType);
            chapterNames = chapterData.split("#");
            nameCount = Integer.parseInt(chapterNames[pos * 7]);
            // AppHelper.lastChapterId holds the last id seen here. The scroll positions reset to 1
            // only when a different id is chosen, and stay put when the same one is picked again.
            if(AppHelper.lastChapterId != chapterId){
                caScrollPosition = 1;
                caScrollPosition2 = 1;
                AppHelper.lastChapterId = chapterId;
            }
        }
        else {
            nameCount = Integer.parseInt(chapterNames[pos * 7]);
            // AppHelper.lastChapterNumber holds the last chapter number seen. The scroll positions reset
            // only when the number changes.
            if (AppHelper.lastChapterNumber != nameCount) {
                caScrollPosition = 1;
                caScrollPosition2 = 1;
                AppHelper.lastChapterNumber = nameCount;
            }
        }

        try {
            if (nameCount != -1){
                progressDialog.show();
                handler2 = new Handler();
                // pos may have been reset to 0 above. The Runnable needs a final copy of the
                // index actually used for the record.
                final int downloadItem = pos;
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int chapterNo = Integer.parseInt(chapterNames[downloadItem * 7]);
                            int flag = Integer.parseInt(chapterNames[(downloadItem * 7) + 1]);
                            chapterName = chapterNames[(downloadItem * 7) + 2];
                            chapterRandomName = chapterNames[(downloadItem * 7) + 3];
                            chapterId = Integer.parseInt(chapterNames[(downloadItem * 7) + 4]);
                            subjectName = chapterNames[(downloadItem * 7) + 5];
                            chapterKey = chapterNames[(downloadItem * 7) + 6];
                            selectedChapter = chapterNo;
                            // Each name shows its layout, sets its icon and records a block type
                            // that matches loadContent's content ids: Animations 1, Activities 2,
                            // KeyConcepts 3, Sums 4, PracticeSums 5, VideoLectures 6, NCERT 7,
                            // Notes 8, WorkSheet 9, Test 10, Skills 11, QTest 12, OPTest 13,
                            // OSTest 14, LiveVideos 15.
                            if (!chapterFolder.equals("")) {
                                String folderNames[] = chapterFolder.split(",");
                                int blockType = 0;
                                for (int j = 0; j < folderNames.length; j++) {

                                    if (folderNames[j].equals("Animations")) {
                                        LinearLayout layout_animations = (LinearLayout) findViewById(R.id.llayout_animations);
                                        layout_animations.setVisibility(View.VISIBLE);
                                        if (subjectName.equals("Sanskrit Grammar")
                                                && folderNames[j].equals("Animations")) {
                                            TextView tViewAnimations = (TextView) findViewById(R.id.tview_animations);
                                            tViewAnimations.setText("Notes");
                                        }
                                        // The Animations archive is per chapter, keyed by the file
                                        // key. The icon offers delete when the archive is present
                                        // and download otherwise.
                                        if (getFileStatus(folderNames[j], chapterRandomName).equals("Found")) {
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
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, "Animations");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            animationsIcon.setId(selectedChapter);
                                            animationsIcon.setVisibility(View.VISIBLE);
                                            animationsIcon.setImageResource(R.mipmap.down_file);
                                            animationsIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(chapterName, chapterRandomName, "Animations");
                                                }
                                            });
                                            // An auto-download requested by the launching Intent
                                            // runs once, for the first missing section reached.
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, "Animations");
                                            }
                                        }
                                        blockType = 1;
                                    } else if (folderNames[j].equals("Activities")) {

                                        LinearLayout layout_math_activity = (LinearLayout) findViewById(R.id.llayout_math_activity);

                                        // Activities and Skills appear only when field 1 of the
                                        // record is 1.
                                        if (flag == 1) {
                                            layout_math_activity.setVisibility(View.VISIBLE);
                                            getFileStatus(folderNames[j], chapterRandomName);
                                        } else {
                                            activitiesIcon.setVisibility(View.GONE);
                                            layout_math_activity.setVisibility(View.GONE);
                                        }
                                        blockType = 2;
                                    } else if (folderNames[j].equals("KeyConcepts")) {

                                        LinearLayout layout_math_key_concept = (LinearLayout) findViewById(R.id.llayout_math_key_concept);
                                        layout_math_key_concept.setVisibility(View.VISIBLE);

                                        if (getFileStatus(folderNames[j], chapterRandomName).equals("Found")) {
                                            keyConceptsIcon.setVisibility(View.VISIBLE);
                                            keyConceptsIcon.setImageResource(R.mipmap.ic_delete);
                                            keyConceptsIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, "KeyConcepts");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.setCancelable(false);
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            });
                                        } else {
                                            keyConceptsIcon.setId(selectedChapter);
                                            keyConceptsIcon.setVisibility(View.VISIBLE);
                                            keyConceptsIcon.setImageResource(R.mipmap.down_file);
                                            keyConceptsIcon.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    downloadChapter(chapterName, chapterRandomName, "KeyConcepts");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, "KeyConcepts");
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
                                            if (getFileStatus(folderNames[j], AppHelper.productCodeC).equals("Found")) {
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
                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                confirmDeleteFile(AppHelper.productCodeC, "Skills");
                                                            }
                                                        });
                                                        builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                dialog.dismiss();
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
                                                        downloadChapter(chapterName, AppHelper.productCodeC, "Skills");
                                                    }
                                                });
                                                if (downloadClick == 1) {
                                                    downloadClick = 0;
                                                    downloadChapter(chapterName, AppHelper.productCodeC, "Skills");
                                                }
                                            }
                                        } else {
                                            mathSkillsIcon.setVisibility(View.GONE);
                                            layout_math_skills.setVisibility(View.GONE);
                                        }
                                        blockType = 11;
                                    } else if (folderNames[j].equals("Sums")) {

                                        LinearLayout layout_math_sums = (LinearLayout) findViewById(R.id.llayout_math_sums);
                                        layout_math_sums.setVisibility(View.VISIBLE);

                                        getFileStatus(folderNames[j], chapterRandomName);

                                        blockType = 4;

                                    } else if (folderNames[j].equals("PracticeSums")) {
                                        LinearLayout layout_math_practice_sums = (LinearLayout) findViewById(R.id.llayout_math_practice_sums);
                                        layout_math_practice_sums.setVisibility(View.VISIBLE);
                                        if(getFileStatus(folderNames[j], chapterRandomName).equals("Found")){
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
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, "PracticeSums");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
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
                                                    downloadChapter(chapterName, chapterRandomName, "PracticeSums");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, "PracticeSums");
                                            }
                                        }
                                        blockType = 5;
                                    } else if (folderNames[j].equals("VideoLectures")) {

                                        LinearLayout layout_video_lectures = (LinearLayout) findViewById(R.id.llayout_video_lectures);

                                        layout_video_lectures.setVisibility(View.VISIBLE);
                                        if (getFileStatus(folderNames[j], chapterRandomName).equals("Found")) {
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
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, "VideoLectures");
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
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
                                                    downloadChapter(chapterName, chapterRandomName, "VideoLectures");
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, "VideoLectures");
                                            }
                                        }

                                        blockType = 6;

                                    } else if (folderNames[j].equals("NCERT") || folderNames[j].equals("Notes")) {
                                        String folderName = "";
                                        // Notes and NCERT share the NCERT layout and icon. The
                                        // folder name captured below keeps download and delete on
                                        // the right archive.
                                        blockType = (folderNames[j].equals("Notes")) ? 8 : 7;
                                        folderName = folderNames[j];
                                        LinearLayout layout_NCERT = (LinearLayout) findViewById(R.id.llayout_ncert_solutions);
                                        layout_NCERT.setVisibility(View.VISIBLE);

                                        // Sanskrit Grammar relabels Notes as "Practice Questions",
                                        // and English Poems shows "Solutions".
                                        if (subjectName.equals("Sanskrit Grammar")
                                                && folderNames[j].equals("Notes")) {
                                            TextView tViewNCERT = (TextView) findViewById(R.id.tview_ncert_solutions);
                                            tViewNCERT.setText("Practice Questions");
                                        } else if (subjectName.equals("English Poems")) {
                                            TextView tViewNCERT = (TextView) findViewById(R.id.tview_ncert_solutions);
                                            tViewNCERT.setText("Solutions");
                                        }

                                        if (getFileStatus(folderNames[j], chapterRandomName).equals("Found")) {
                                            ncertIcon.setVisibility(View.VISIBLE);
                                            ncertIcon.setImageResource(R.mipmap.ic_delete);
                                            final String folderName2 = folderName;
                                            ncertIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                                    builder.setTitle(Html.fromHtml("<font color=#f44336>" + getString(R.string.DeleteContent_H) + "</font>"));
                                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, folderName2);
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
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
                                                    downloadChapter(chapterName, chapterRandomName, folderName1);
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, folderName1);
                                            }
                                        }

                                    } else if (folderNames[j].equals("WorkSheet")) {
                                        String folderName = "";
                                        folderName = folderNames[j];
                                        LinearLayout layout_worksheets = (LinearLayout) findViewById(R.id.llayout_worksheets);
                                        layout_worksheets.setVisibility(View.VISIBLE);
                                        if (getFileStatus(folderNames[j], chapterRandomName).equals("Found")) {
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
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            confirmDeleteFile(chapterRandomName, folderName2);
                                                        }
                                                    });
                                                    builder.setNegativeButton(getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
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
                                                    downloadChapter(chapterName, chapterRandomName, folderName1);
                                                }
                                            });
                                            if (downloadClick == 1) {
                                                downloadClick = 0;
                                                downloadChapter(chapterName, chapterRandomName, folderName1);
                                            }
                                        }

                                        blockType = 9;

                                    } else if (folderNames[j].equals("Test")
                                            || folderNames[j].equals("OPTest")
                                            || folderNames[j].equals("OSTest")) {

                                        // OSTest also shows the second test table; all three names
                                        // show the main test section.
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

                                        getFileStatus(folderNames[j], testFolder);
                                    } else if (folderNames[j].equals("LiveVideos")) {

                                        LinearLayout layout_livevideos = (LinearLayout) findViewById(R.id.llayout_livevideos);
                                        layout_livevideos.setVisibility(View.VISIBLE);
                                        getFileStatus(folderNames[j], chapterRandomName);

                                        blockType = 15;
                                    } else if (folderNames[j].equals("QTest")) {

                                        LinearLayout layout_QTest = (LinearLayout) findViewById(R.id.llayout_qtests);

                                        // The mixed chapter test section is hidden for the
                                        // "Science Practicals" chapter.
                                        if (chapterName.equals("Science Practicals"))
                                            layout_QTest.setVisibility(View.GONE);
                                        else
                                            layout_QTest.setVisibility(View.VISIBLE);
                                        blockType = 12;
                                    }
                                    // The Activities (2) and Skills (11) tables are built only
                                    // when field 1 is 1; every other block is always built. Topic
                                    // mode (contentType 1) builds test tables with the chapter id
                                    // as category. Other modes build material tables with the
                                    // chapter number as subject and field 1 as the mode value.
                                    if (!(blockType == 2 || blockType == 11) || flag == 1) {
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
                        // The progress dialog shown before the delay closes once all sections are
                        // built or have failed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);	// Build the sections after a one second delay
            } else {
                // Chapter number -1: every section is hidden.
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
     * Reports connectivity changes to the download dialog: connected calls
     * updateConnectionStatus(1) to resume, disconnected calls it with 0 to pause.
     */
    public class ConnectivityReceiver
            extends BroadcastReceiver
    {

        private boolean isConnected(Context context) {

            try {

                //... This could be a NullPointerException
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                // No active network counts as disconnected.
                return netInfo != null && netInfo.isConnected();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home button starts HomeActivity in a new, cleared task, which removes
        // this screen, and passes the home scroll offset back.
        switch (item.getItemId()) {

            case android.R.id.home:
                final Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.putExtra("ScrollPosition",scrollPosition);
                homeIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homeIntent);
                return true;

            default:

                return super.onOptionsItemSelected(item);   }    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also starts HomeActivity in a cleared task. The super call still runs afterwards,
        // so the default back handling happens as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("ScrollPosition",scrollPosition);
            homeIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(homeIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    /**
     * Resumable HTTP download of one file. prepareDownload opens a first connection to read the
     * length and the Last-Modified header and chooses between a fresh and a resumed download.
     * download then opens a second connection, asks for the remaining bytes when resuming, and
     * copies data in 1 MiB chunks while status stays DOWNLOADING. status is an index into
     * statusNames: 0 Downloading, 1 Complete, 2 Pause, 3 Error. Code outside this class changes it
     * to stop the loop.
     */
    public static class Downloader {

        private String lastModified; // last modified HTTP header, to be use for next forward partial download

        private long totalLength = 0; // length reported by the server

        private boolean startNew;

        private File localFile;

        private int timeout;

        private String[] statusNames;


        /**
         * DOWNLOADING keeps the read loop running and makes the activity's prepareDownload refuse
         * to start another task.
         */
        private static final int DOWNLOADING = 0;

        private static final int AVAILABLE_OFFLINE = 1;


        private int status;


        public Downloader(String lastModified, int status) {

            this.lastModified = lastModified;

            // 9000 ms for both connecting and waiting between reads.
            timeout = 9000; // 9 sec is timeout

            startNew = true;

            this.status = status;


            statusNames = new String[]{"Downloading", "Complete", "Pause", "Error"};

        }


        /**
         * Creating the connection does not contact the server; that happens on the first header or
         * response read, so callers can still add request properties.
         */
        private HttpURLConnection openConnection(String url, ChapterListener listener) throws IOException {

            listener.onProgress(new ProgressMessage("create new connection ...."));

            HttpURLConnection simpleConnection = (HttpURLConnection) new URL(url).openConnection();

            simpleConnection.setDoInput(true);

            simpleConnection.setReadTimeout(timeout); // waiting for data

            simpleConnection.setConnectTimeout(timeout);

            return simpleConnection;

        }


        /**
         * Resume example: a 3 MiB local file, a 10 MiB server length and a Last-Modified equal to
         * the stored value give startNew false. A missing header, a length of -1, a local file at
         * least as large as the server's, or a changed date all start from scratch.
         */
        private void prepareDownload(String url, String filePath, ChapterListener listener) throws IOException {

            listener.onProgress(new ProgressMessage("prepare download ..........."));

            HttpURLConnection connection = openConnection(url, listener);

            localFile = new File(filePath);

            String serverModified = connection.getHeaderField("Last-Modified");

            // the Last-Modified header is not always present

            totalLength = connection.getContentLength(); // can be -1

            // resume only when a smaller local copy of the same server version exists
            startNew = !(localFile.exists() && localFile.length() < totalLength && serverModified != null && serverModified.equalsIgnoreCase(lastModified));

            connection.disconnect();

            listener.onProgress(new ProgressMessage("prepare finished .... start a new Download = " + startNew));

        }


        public int getStatus() {

            return status;

        }


        public void setStatus(int status) {

            this.status = status;

        }


        /**
         * Throws on connection or I/O failure after closing its streams; startDownload turns the
         * exception type into a banner.
         */
        public void download(String url, String localDir, ChapterListener listener) throws IOException {

            HttpURLConnection conn;

            int BUFFER_SIZE = 1024 * 1024; // 1 MB

            prepareDownload(url, localDir, listener);

            conn = openConnection(url, listener);

            setStatus(DOWNLOADING);


            // The Range header must be set before getResponseCode below opens the connection.
            if (!startNew)

                conn.setRequestProperty("Range", "bytes=" + localFile.length() + "-");


            listener.onProgress(new ProgressMessage("ResponseCode: " + conn.getResponseCode() +

                    "; file length:" + totalLength + "\nResponseMessage: " + conn.getResponseMessage()));


            InputStream is = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);

            int byteChunk;

            FileOutputStream fos;

            long downloaded;


            // When resuming, downloaded starts at the local size, so percentages cover the whole
            // file. Example: 4 MiB local of 10 MiB plus one 1 MiB chunk gives 5242880 * 100 /
            // 10485760 = 50.
            if (!startNew) {

                downloaded = localFile.length() + 0;

                listener.onProgress(new ProgressMessage("resume download to: " + localDir));

                // append data to existing file without header

                fos = new FileOutputStream(localDir, true);

            } else {

                listener.onProgress(new ProgressMessage("new download to: " + localDir));

                fos = new FileOutputStream(localDir);

                // Stored so that a later download on the same instance can compare it and resume.
                lastModified = conn.getHeaderField("Last-Modified"); // store for next forward download

                downloaded = 0;

            }


            try {

                byte[] byteArray = new byte[BUFFER_SIZE];


                while (getStatus() == DOWNLOADING) {

                    byteChunk = is.read(byteArray);

                    if (byteChunk == -1) // end of stream

                        break;


                    downloaded += byteChunk;

                    fos.write(byteArray, 0, byteChunk);


                    // The product is computed as a long before the cast, so files larger than
                    // about 21 MB do not overflow an int.
                    listener.onProgress(new ProgressMessage((int) ((downloaded * 100) / totalLength)));


                    // Reaching the server length marks the file complete (1), which ends the loop
                    // after this chunk.
                    if (downloaded == totalLength) { // download entire file

                        setStatus(AVAILABLE_OFFLINE);

                        downloaded = 0;

                    }

                }

            } finally {

                // These closes also run when the loop ends by pause, by completion or by an
                // exception.
                fos.close();

                is.close();

                conn.disconnect();

            }

        }


    }

    /**
     * Asks the server where an archive can be downloaded. doInBackground posts the student,
     * standard, account and content identifiers to the SDownloadPath address, stores "success" as
     * resultCode, and takes "serverdownloadpath" from the last "details" entry. showResult then
     * opens the streaming dialog or shows a dialog for the code: 3 not purchased, 4 server busy,
     * -99 no response, anything else the generic error.
     */
    public class DownloadFileTask extends AsyncTask<Void, String, Boolean> {

        private int resultCode = 0;
        private String serverPath = "";
        private String title = "";
        private String fileName = "";
        private String contentName = "";
        private String localDateTime = "";
        private String section="";

        DownloadFileTask(String pTitle, String pFileName, String pContentName, String pSection) {
            title = pTitle;
            fileName = pFileName;
            contentName = pContentName;
            section = pSection;
            // The local time is taken when the task is created on the UI thread, not when the
            // request is sent.
            localDateTime = AppHelper.dateTimeFormat.format(new Date()).toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("studentid", String.valueOf(AppHelper.chapterIndex)));
                requestParams.add(new BasicNameValuePair("standardid", String.valueOf(AppHelper.sectionIndex)));
                requestParams.add(new BasicNameValuePair("uniqueactno", String.valueOf(AppHelper.unitIndex)));
                requestParams.add(new BasicNameValuePair("appversion", String.valueOf(AppHelper.appVersion)));
                requestParams.add(new BasicNameValuePair("cname", contentName));
                requestParams.add(new BasicNameValuePair("section", section));
                requestParams.add(new BasicNameValuePair("localdatetime", localDateTime));
                requestParams.add(new BasicNameValuePair("androidid", AppHelper.accountName));

                JSONObject json = helper.sendRequest(getString(R.string.SDownloadPath), "POST", requestParams);

                if (json != null) {
                    resultCode = json.getInt("success");
                    JSONArray subscriptionObject = json.getJSONArray("details");

                    if (subscriptionObject.length() > 0) {
                        // When several entries come back, the last one's path is kept.
                        for (int i = 0; i < subscriptionObject.length(); i++) {
                            JSONObject jsonObject2 = subscriptionObject.getJSONObject(i);
                            serverPath = jsonObject2.getString("serverdownloadpath");
                        }
                    }
                } else
                    resultCode = -99;

            } catch (Exception e) {
            }

            // The return value is not used; showResult works from resultCode and serverPath.
            return false;
        }


        @Override
        protected void onCancelled() {
            downloadTask2 = null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showResult(success);
        }


        protected void showResult(final Boolean success) {
            downloadTask2 = null;

            try {
                if ((downloadDialog2 != null) && (downloadDialog2.isShowing())) {
                    downloadDialog2.dismiss();
                }

                // Codes 1 and 2 with a path start the download.
                if ((resultCode == 1 || resultCode == 2) && serverPath != "") {

                    if(section.equals("KeyConcepts")){
                        // Key concept and video lecture archives are fetched under a suffixed
                        // remote name, for example "k1.app" becomes "k1KC.app". The local file
                        // keeps the plain name that downloadChapter passed in.
                        contentName=contentName.replace(".app", "KC.app");
                    }
                    else if(section.equals("VideoLectures")){
                        contentName=contentName.replace(".app", "VL.app");
                    }

                    downloadUrl = serverPath.replace("http://", "https://") + contentName;
                    filePath = fileName;
                    courseName = title;
                    showDownloadDialog();
                } else if (resultCode == 3) {
                    // isFinishing guards each dialog, since a dialog cannot be shown for an
                    // activity that is closing.
                    if (!isFinishing())
                        AppHelper.showAlertDialog(ChaptersActivity.this,
                                getString(R.string.NotPurchased), getString(R.string.NotPurchased_H), getString(R.string.alert_button_text_ok));
                } else if (resultCode == 4) {
                    if (!isFinishing())
                        AppHelper.showAlertDialog(ChaptersActivity.this,
                                getString(R.string.ServerBusy), getString(R.string.ServerBusy_H), getString(R.string.alert_button_text_ok));
                } else if (resultCode == -99) {
                    if (!isFinishing())
                        AppHelper.showAlertDialog(ChaptersActivity.this,
                                getString(R.string.error_general_network), getString(R.string.error_h_general_network), getString(R.string.alert_button_text_ok));
                } else {
                    if (!isFinishing())
                        AppHelper.showAlertDialog(ChaptersActivity.this,
                                getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));

                }

                // Clears any pending messages on the shared handler once the lookup is done.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

            } catch (Exception e) {
                if (!isFinishing())
                    AppHelper.showAlertDialog(ChaptersActivity.this,
                            getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
