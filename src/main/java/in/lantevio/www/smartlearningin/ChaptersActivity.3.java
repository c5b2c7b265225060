package in.lantevio.www.smartlearningin;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;

public class ChaptersActivity extends android.support.v7.app.AppCompatActivity
        implements AdapterView.OnItemSelectedListener {

    private int chapterId = 0;
    private int detailChapterIndex = 0;
    private int errorType = 0;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private PopupWindow popupWindow;
    private ProgressDialog downloadDialog2;
    private String storagePath = "";
    private int downloadState = 0;
    private String subjectName = "";
    private String chapterId2 = "";
    private String classLevel = "";
    private String chapterKey = "";
    ImageView activitiesIcon;
    DatabaseHelper database = new DatabaseHelper(this);
    private String fileExtension = ".app";
    String[] chapterNames = null;
    String[] chapterIds = null;
    private CheckBox[] chapterCheckBoxes = null;
    int selectedPosition = 0;

    private Handler handler2;

    private DownloadFileTask downloadTask2 = null;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupWindow.dismiss();
        }
    };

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

        try {
            // Reset errorType so a result from an earlier call is not reported for this one.
            errorType = 0;

            progressDialog.show();
            handler2 = new Handler();
            // The content lookup and path resolution run off the main thread; errorType is written
            // here and read by showErrorMessage after the post below, so it must be set before
            // that post.
            new Thread() {
                public void run() {

                    String folderName="";
                    String itemKey="";

                    if (contentType == 1) {
                        if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {

                        }
                        else if (subjectName.equals("Sanskrit Grammar") ) {

                        }
                        folderName="Animations";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 2) {
                        folderName="Activities";
                        itemKey=itemId;
                    }
                    else if (contentType == 3) {
                        folderName="KeyConcepts";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 4) {
                        folderName="Sums";
                        itemKey=itemId;
                    }
                    else if (contentType == 5) {
                        folderName="PracticeSums";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 6) {
                        folderName="VideoLectures";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 7) {
                        folderName="NCERT";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 8) {
                        folderName="Notes";
                        itemKey=chapterId2;
                    }
                    else if (contentType == 9) {
                        folderName="WorkSheet";
                        itemKey=chapterId2;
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

                    // An unmatched contentType leaves folderName and itemKey empty, so the lookup
                    // runs with empty keys.
                    String status=findContentStatus(folderName,itemKey);

                    if (status.equals("Found")) {
                        // Content is opened only when detailChapterIndex is 1 or mode is 1 or 2;
                        // otherwise a found item still ends with errorType 3.
                        if (detailChapterIndex==1 || mode==1 || mode==2) {
                            // resolveContentPath returns a '#'-separated string; the first field
                            // is a status code ("1" success, "2", "3", anything else) and on "1"
                            // the second field is the file path, so a "1" with no path field would
                            // fail at pathFromHandler[1].
                            String []pathFromHandler=resolveContentPath(folderName,itemId,itemName,itemDate,mode).split("#");
                            if (pathFromHandler.length > 0) {
                                if (progressDialog!= null) {
                                    if(progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                if (pathFromHandler[0].equals("1")) {

                                    // Any path containing ".mp4" goes to the in-app player; every
                                    // other file is handed to an external viewer as a PDF.
                                    if (pathFromHandler[1].contains(".mp4")) {
                                        Intent playVideoIntent = null;
                                        playVideoIntent = new Intent(ChaptersActivity.this, PlayVideos.class);
                                        playVideoIntent.putExtra("FilePath", pathFromHandler[1]);
                                        playVideoIntent.putExtra("Type", contentType);
                                        playVideoIntent.putExtra("ID", contentId);
                                        startActivity(playVideoIntent);
                                    } else {
                                        File file = new File(pathFromHandler[1]);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        // FLAG_ACTIVITY_NO_HISTORY keeps the external viewer out
                                        // of the back stack once the user leaves it.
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
                    // The error message is posted back to the main thread through handler2 because
                    // this body runs on a plain background thread, where showing dialogs is not
                    // allowed.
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

                // The popup takes 75% of the display in each direction. On a 1080x1920 display
                // that is 810x1440.
                int Width =  (int) Math.round(width * 0.75);
                int Height = (int) Math.round(height * 0.75);

                // The last argument makes the popup focusable so it receives touches and the back
                // key.
                popupWindow = new PopupWindow(popupView,Width,Height,true);

                LinearLayout chapterList = (LinearLayout)popupView.findViewById(R.id.ll_popupcheckbox);

                chapterList.removeAllViews();

                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Chapter details come as a flat '#'-separated list with four fields per chapter,
                // so the box count is the field count divided by four; leftover fields are
                // ignored. For example, 10 fields give 2 boxes.
                chapterCheckBoxes = new CheckBox[detail.length /4];

                int foo = 0, l = 0;
                int index = 0;
                int k = 1;

                // each chapter takes four entries: id, number, name and one more
                while (foo < detail.length /4) {
                    // k advances by 4 per chapter, so index points at the first field of each
                    // group: 0, 4, 8, ... The id is at index, the number at index+1 and the name
                    // at index+2.
                    index = k - 1;
                    chapterCheckBoxes[l] = new CheckBox(this);
                    chapterCheckBoxes[l].setPadding(5, 5, 5, 5);
                    // The checkbox id is the chapter id, so the id field must parse as an integer
                    // or the whole popup falls into the catch.
                    chapterCheckBoxes[l].setId(Integer.parseInt(detail[index]));
                    chapterCheckBoxes[l].setText(detail[index + 1] + ". " +  detail[index + 2]);

                    if (!selectedChaptersId.equals("")) {

                        // Previously selected chapters are stored as a comma-separated id list; a
                        // box is checked only if its id string appears there exactly.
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


                popupWindow.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, 0, 0);

                Button okBtn = (Button) popupView.findViewById(R.id.okbtn);
                ImageView close = (ImageView)popupView.findViewById(R.id.iv_close);
                okBtn.setOnClickListener(okButtonListener);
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

    private void setTextColorState(TextView textView) {

        try {

            // State lists are matched in order and the first match wins, so pressed must come
            // before focused, and the empty default set must stay last.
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

            // The text view is made focusable and clickable so the pressed and focused colours can
            // take effect.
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

            int type = detectNetworkType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi with a known storage root, any existing copy of the target file is
                // deleted first so the download starts from an empty location.
                if(!storagePath.equals("")) {

                    // The suffix tells apart files of different content kinds that share a base
                    // name in the same folder, and it must match the suffix used in the status
                    // check and the target path below.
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

                    // Skills and LiveVideos files sit directly under the content-type folder;
                    // every other kind sits under class level and chapter key.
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
                    if (file.exists())
                        file.delete();

                }

                // The status is checked by the file name including suffix and extension. Zero or
                // above goes ahead with the download, and -1 means the download manager is busy.
                int stat = getDownloadStatus(fileName_lect + extraFolderName+ this.fileExtension, folderId_lect);

                if (stat > 0 || stat == 0)
                {

                    if(folderId_lect.equals("Skills") || folderId_lect.equals("LiveVideos")) {
                        path=storagePath +"/"+AppHelper.storageFolderKey+"/"+AppHelper.getFolderKey(folderId_lect);

                    }else {
                        path=storagePath +"/"+AppHelper.storageFolderKey+"/"+this.classLevel+"/"+this.chapterKey+"/"+AppHelper.getFolderKey(folderId_lect);
                    }

                    File file = new File(path);

                    // The parent directories are created before the task starts writing into them.
                    if(!file.exists())
                    {
                        file.mkdirs();

                    }

                    File folder_lect=new File(path+"/" + fileName_lect + extraFolderName + this.fileExtension);

                    // The download runs only if the file is absent. Because of the delete above
                    // this normally holds, but it also holds when storagePath was empty and no
                    // delete took place.
                    if (!folder_lect.exists()) {
                        // FolderName is the title passed to the download task, and its format
                        // depends on the subject and the content type.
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

                        path = path + "/" + fileName_lect + extraFolderName + this.fileExtension;
                        PassingURL = fileName_lect + extraFolderName + this.fileExtension;
                        downloadDialog2 = new ProgressDialog(this);
                        downloadDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        downloadDialog2.setIndeterminate(true);
                        // The dialog cannot be cancelled or dismissed by touch, so it stays until
                        // the download task closes it.
                        downloadDialog2.setCancelable(false);
                        downloadDialog2.setMessage("Please wait...");
                        downloadDialog2.setCanceledOnTouchOutside(false);
                        downloadDialog2.show();

                        downloadTask2 = new DownloadFileTask(FolderName, path, PassingURL,folderId_lect);

                        // On Honeycomb and later, AsyncTask runs tasks one at a time by default;
                        // the thread pool executor lets this download run alongside other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            downloadTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                        else {
                            downloadTask2.execute(new Void[]{(Void) null});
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

    /**
     * Carries either a numeric progress value, with an empty message, or a message, with progress
     * 0.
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

    public class ConnectivityReceiver extends BroadcastReceiver {
        /**
         Return true if the device is connected to the Internet
         */
        private boolean isConnected(Context context) {
            boolean result = false;
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when there is no active network, which is
                // treated as disconnected.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected())
                    result = true;

            }
            catch(NullPointerException ee)
            {
                ee.printStackTrace();
            }
            return result;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isConnected(context)) {
                    updateConnectionStatus(1);
                } else {
                    updateConnectionStatus(0);
                }
            }catch(NullPointerException ee)
            {
                ee.printStackTrace();
            }
        }
    }

}
