package in.lantevio.www.smartlearningin;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;

public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    LanteVioDatabase database = new LanteVioDatabase(this);
    Spinner chapterSpinner, subjectSpinner;
    ImageView mathPracticeIcon, activitiesIcon, mathSkillsIcon, liveVideosIcon, animationsIcon, testsIcon, ncertIcon, videoLecturesIcon, emptyImage, iconThird;
    TextView titleView;
    private int standardIndex = 0;
    private int chapterId = 0;
    private int detailChapterIndex = 0;
    private int downloadClick = 0;
    private int errorType = 0;
    private int selectedChapter = 0;
    private int selectedSubject = 0;
    private int topicIndex = 0;
    private int lessonIndex = 0;
    private int contentType = 0;
    private int exerciseIndex = 0;
    private String lastSubject = "";
    private String storagePath = "";
    private String subjectName = "";
    private String lastTopic = "";
    private String chapterFolder = "";
    private String chapterData = "";
    private String topicData = "";
    private String basePath = "";
    private String chapterId2 = "";
    private String classLevel = "";
    private String chapterKey = "";
    private String networkType = "";
    private String fileExtension = ".app";      // APP FILE EXTENSION
    private String chapterTitle = "";
    private String testFolder = "";

    FirebaseAnalytics analytics;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    boolean dataLoaded = false;
    String[] chapterNames = null;
    String[] chapterUrls = null;
    String[] cachedItems = null;

    private CheckBox[] chapterCheckBoxes = null;
    ScrollView scrollLayout = null;
    int scrollPosition = 0;
    private Dialog downloadDialog;

    JsonHttpClient helper = new JsonHttpClient();

    int caScrollPosition = 0, caScrollPosition2 = 0;

    private PopupWindow popupWindow;

    private ProgressBar progressBar;
    private DownloadFileTask downloadTask2 = null;
    private Downloader downloader;
    private String fileBaseName = "", fileExtension2 = "", downloadUrl = "", filePath = "", courseName = "";
    private DownloadManager downloadManager;
    private BroadcastReceiver networkReceiver, networkReceiver2;
    private ProgressDialog progressDialog, downloadDialog2, loadingDialog;
    private AsyncTask downloadTask;
    Handler handler;
    private Handler handler2;
    private boolean idle = true;
    private TextView percentageText, connectionStatus;

    /**
     * Reports "Found" only when the expected archive exists and getDownloadStatus returns 0 or 4.
     * Anything else, including an empty storagePath or an exception (which also shows the error
     * dialog), yields "Not Found".
     */
    private String getFileStatus(String folderKey, String subjectUrl) {
        String itemStatus = "Not Found";
        int itemFound = 0;
        String suffix;
        if(folderKey.equals("WorkSheet"))
            suffix = "_WS";
        else if(folderKey.equals("NCERT"))
            suffix = "_NCERT";
        else if(folderKey.equals("Notes"))
            suffix = "_PQ";
        else
            suffix = "";

        if(folderKey.equals("Construction Steps")){
            // Only the id part before '#' names the archive for Construction Steps.
            try{ subjectUrl = subjectUrl.split("#")[0];
            }
            catch (Exception ex){}
        }
        try{
            if(!storagePath.equals("")) {
                // Skills uses one shared archive named after productCodeC, so subjectUrl only
                // matters for the download-status lookup.
                if(folderKey.equals("Skills")){
                    File fileCheck = new File(storagePath + "/" + AppHelper.storageFolderKey + "/" +
                            AppHelper.getFolderKey(folderKey) + "/" + AppHelper.productCodeC +
                            this.fileExtension);
                    if(fileCheck.exists()) {
                        int fileStatus = getDownloadStatus(subjectUrl + suffix + this.fileExtension, folderKey);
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
     * Aggregates over every sub-folder that excludeCodes leaves for folderKey. The result is
     * "Found" when every counted item is present, "Partial" when some are, and "Not Found" when
     * none are or when chapterFolder is empty.
     */
    private String getSectionStatus(String folderKey, String subjectUrl, int contentType) {
        String itemStatus = "Not Found", valueData = "";
        int valueCount = 0, foundCount = 0;
        try{
            // This is a reference comparison, not equals(), so it only skips the block when
            // chapterFolder is the same "" instance.
            if (this.chapterFolder != "") {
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
                                // Each item is counted even when storagePath is empty, so missing
                                // storage drives the result toward "Not Found" instead of a false
                                // "Found".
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
                        // Skills counts toward the total only when contentType is 1. Otherwise it
                        // is ignored entirely and cannot make a section "Partial".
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
                // A section with no counted items stays "Not Found", because foundCount is then 0.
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

    private String resolveContentPath(String contentType, String subjectUrl, String randomFolder,
                                      String workSheet, int standard) {
        // Returns a status code with the separator '#': "0#" when the archive is absent,
        // "1#<path>" with the extracted file's location, "2#" when the archive failed verification
        // and was deleted, and "3#" when a Construction Steps entry could not be extracted. Any
        // exception raised outside the inner handlers shows the general error dialog and returns
        // whatever code was set last.
        String itemStatus = "0#";   // 0# NOT FOUND, 1# EXTRACTED FILE PATH, 2# INVALID FILE, 3# EXTRACTION FAILED

        String fileExtension = ".mp4";
        String suffix = "";
        String folderKey = "";
        String subjectId = "";
        String subjectName = "";
        String fileContent = "";
        try {
            // This subject defaults to PDF, but the content-type checks below can still set the
            // extension again.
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
                // For Skills, standards 11, 13 and 14 yield PDFs and every other standard yields
                // video.
                if((standard == 11 || standard == 13) || standard == 14)
                    fileExtension = ".pdf";
            }

            if (contentType.equals("Activities") || contentType.equals("Sums") ||
                    contentType.equals("Construction Steps") || contentType.equals("LiveVideos")) {
                try{
                    // "Construction Steps" URLs have the form "id#name". The id locates the
                    // archive and the name is the entry to extract. A URL without '#' leaves
                    // subjectName empty, because the exception is swallowed.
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
                folderKey = chapterId2;
                subjectId = subjectUrl;
            }

            String folderPath = "";

            if(contentType.equals("Skills") || contentType.equals("LiveVideos")) {
                folderPath = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        AppHelper.getFolderKey(contentType) + "/";
            }
            else
                folderPath = this.storagePath + "/" + AppHelper.storageFolderKey + "/" +
                        this.classLevel + "/" + this.chapterKey + "/" +
                        AppHelper.getFolderKey(contentType) + "/";

            String baseFolder = folderPath;
            if(contentType.equals("Construction Steps"))
                folderPath = folderPath + subjectName;
            else
                folderPath = folderPath + subjectId;

            // Unlike the local fileExtension, which names the extracted output (.mp4 or .pdf), the
            // archive on disk always uses the activity's extension field (".app"). The local
            // variable shadows that field, so the "this." prefix here is load-bearing.
            File appFile = new File(baseFolder + folderKey + suffix + this.fileExtension);
            File folderPathFile = new File(baseFolder);
            File pathCheck = new File(folderPath);
            String destinationFolder;
            File tempFile;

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
            // Non-PDF media folders are built by AppHelper from the database's random folder set
            // 1, while the path checked here uses set 2.
            if(!tempFile.exists()){
                if(fileExtension.equals(".pdf") || contentType.equals("Test")){
                    if(!tempFile.exists())
                        tempFile.mkdirs();
                }
                else
                    AppHelper.createStorageFolders(this.storagePath, this.database.getRandomFolders(1),
                            this.database.getRandomFolderNames(1));
            }
            if(!contentType.equals("Test")){
                if(fileExtension.equals(".pdf"))
                    tempFile = new File(tempFile.toString() + "/" + UUID.randomUUID().toString()
                            + fileExtension);
                else
                    tempFile = new File(tempFile.toString() + "/." + UUID.randomUUID().toString() +
                            fileExtension);
            }
            File checkFile = new File(baseFolder + getString(R.string.CheckFileName));

            if (appFile.exists()) {
                if(folderPathFile.exists()) {
                    ZipFile pdfDoc = null;
                    pdfDoc = new ZipFile(appFile.toString());
                    // The archive must carry the check file before anything else is read. An
                    // archive without it is treated as invalid and deleted.
                    if (pdfDoc.getFileHeader(getString(R.string.CheckFileName)) != null) {
                        if(contentType.equals("Test"))
                            pdfDoc.setPassword(randomFolder);
                        else
                            pdfDoc.setPassword(AppHelper.STATIC_KEY);

                        // The check file is extracted into baseFolder. The target directory is the
                        // check file's own path with its name stripped off.
                        pdfDoc.extractFile(getString(R.string.CheckFileName), checkFile.toString().replace("/" + getString(R.string.CheckFileName), ""));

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
                            // The check file's lines are joined without newlines and then
                            // decrypted. If reading or decryption throws, the archive is deleted
                            // and "2#" is set, but execution still continues to the comparison
                            // below with an empty fileContent.
                            fileContent = AesUtils.decrypt(sb.toString(), AppHelper.STATIC_KEY);
                            fileContent = fileContent.trim();
                        } catch (Exception ex) {
                            appFile.delete();
                            itemStatus = "2#";
                        }
                        // Content is extracted only when the decrypted check value matches the
                        // signing seed. On a mismatch the archive is deleted as invalid.
                        if (fileContent.equals(AppHelper.signingSeed)) {
                            checkFile.delete();
                            if(contentType.equals("Test")){
                                if (pdfDoc.isEncrypted())
                                    pdfDoc.setPassword(randomFolder);
                                // Test archives are unpacked whole into the productCodeB folder.
                                // The "1#" path is that folder, because tempFile was never given a
                                // UUID file name for Test.
                                pdfDoc.extractAll(tempFile.toString());
                                itemStatus = "1#" + tempFile.toString();
                            }
                            else {
                                // Every other type needs an entry named after subjectId. A missing
                                // entry marks the archive invalid and deletes it, even for
                                // Construction Steps, which then extracts subjectName instead.
                                if (pdfDoc.getFileHeader(subjectId) != null) {
                                    boolean statusFlag = false;
                                    if (pdfDoc.isEncrypted())
                                        pdfDoc.setPassword(randomFolder);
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
                                        // The extracted entry lands at baseFolder plus its entry
                                        // name and is then moved to the UUID-named tempFile. "1#"
                                        // is reported with tempFile's path even when pathCheck
                                        // does not exist and nothing was moved.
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


    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };

    private View.OnClickListener startTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                String chapterList = "";
                String chapterString = "";
                int selectedCount = 0;
                int chapterIndex = 0;
                // The chapter list is flat, with 4 fields per chapter: the id sits at offset 0 and
                // the display name at offset 2. For example, with 12 entries there are 3 chapters,
                // read at indices 0, 4 and 8. This assumes chapterCheckBoxes holds at least
                // chapters.length/4 boxes in the same order.
                String[] chapters = database.getChapterList(chapterId).split("#");
                for(int i = 0; i < chapters.length/4; i++){
                    if (chapterCheckBoxes[i].isChecked()) {
                        if(chapterList.equals("")){
                            chapterList = chapters[chapterIndex];
                            chapterString = chapters[chapterIndex + 2];
                        }
                        else{
                            chapterList = chapterList + "," + chapters[chapterIndex];
                            // The display string is built here but never used after the loop.
                            chapterString = chapterString + "," + "<br />" + chapters[chapterIndex + 2];
                        }
                        selectedCount++;
                    }
                    chapterIndex += 4;
                }
                if(!chapterList.equals("")){
                    // A chapter test needs at least two chapters. Selecting none or only one shows
                    // the same prompt.
                    if(selectedCount > 1){
                        popupWindow.dismiss();
                        editor = preferences.edit();
                        editor.putString(AppHelper.selectedChaptersPrefKey, chapterList);
                        // commit() writes the preference synchronously, so the selection is stored
                        // before StartChapterTest runs.
                        editor.commit();
                        StartChapterTest(0, chapterId);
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
}
