package in.lantevio.www.smartlearningin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    private TextView percentageText;
    private TextView connectionStatus;
    private ProgressBar progressBar;
    private AsyncTask downloadTask;
    private Downloader downloader;
    private BroadcastReceiver networkReceiver;
    private Dialog downloadDialog;
    private ProgressDialog loadingDialog;
    private Handler handler2;
    TextView titleText;
    ImageView backIcon;
    ImageView homeIcon;
    ImageView menuIcon;
    LanteVioDatabase database = new LanteVioDatabase(this);
    private int chapterId = 0;
    private int detailChapterIndex = 0;
    private int errorType = 0;
    private int selectedChapter = 0;
    private int selectedSubject = 0;
    private int selectedStandard = 0;
    private int contentType = 0;
    private String storagePath = "";
    private String subjectName = "";
    private String chapterFolder = "";
    private String networkType = "";
    boolean isLoaded = false;
    String[] chapterNames = null;
    String[] chapterIds = null;
    String[] chapterPaths = null;
    ScrollView scrollLayout = null;
    int scrollPosition = 0;
    int caScrollPosition = 0;
    private String fileBaseName = "";
    private String fileExtension2 = "";
    private String downloadUrl = "";
    private String filePath = "";
    private String courseName = "";
    private boolean idle = true;

    public static class ProgressMessage
    {
        private Integer progress;
        private String message;

        public ProgressMessage (Integer progress)
        {
            this.progress = progress;
            message = "";
        }

        public ProgressMessage (String message)
        {
            progress = 0;
            this.message = message;
        }

        public Integer getProgress ()
        {
            return progress;
        }

        @Override
        public String toString ()
        {
            return "Message{progress=" + progress + ", message='" + message + '\'' + '}';
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver
    {
        private boolean isConnected(Context context)
        {
            boolean connected = false;
            try
            {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                if (nwInfo != null && nwInfo.isConnected())
                    connected = true;
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            return connected;
        }

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            try
            {
                if (isConnected(context))
                    updateConnectionStatus(1);
                else
                    updateConnectionStatus(0);
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void clearCache ()
    {
        try
        {
            // An empty storagePath means no storage location is known yet, so nothing is deleted.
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
        if (idle)
        {
            // The idle flag and this status check both guard against a second AsyncTask being
            // started for the same file while one is still in flight.
            final int downloaderStatus = downloader.getStatus();

            // Status 0 means a download is already running
            if (downloaderStatus != 0)
            {
                // For a URL ending ".../notes.pdf" this gives fileName "notes.pdf", fileExtension2
                // ".pdf" and fileBaseName "notes"; a name without a dot makes lastIndexOf return
                // -1 and the substring calls throw.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                fileExtension2 = fileName.substring(fileName.lastIndexOf("."));
                fileBaseName = fileName.substring(0,fileName.lastIndexOf("."));
                startDownload();
            }
        }
    }

    private void pauseDownload()
    {
        final int status = downloader.getStatus();
        if (status == 0)
        {
            // Status 2 is set before cancel so that anything reading the downloader status after
            // the task stops sees it as paused, not as failed (3).
            downloader.setStatus(2);
            downloadTask.cancel(true);
        }
    }

    private void startDownload()
    {
        idle = false;
        downloadTask = new AsyncTask<URL, ProgressMessage, Downloader>()
        {
            // The AsyncTask callbacks below forward to these helper methods; only doInBackground,
            // onPostExecute, onProgressUpdate and onCancelled are invoked by the framework.
            protected Downloader doDownload(URL... params)
            {
                try
                {
                    downloader.download(downloadUrl, filePath, new ChapterListener()
                    {
                        @Override
                        public void onChapterSelected(final ProgressMessage message)
                        {
                            publishProgress(message);
                        }
                    });
                } catch (FileNotFoundException e) {
                    downloader.setStatus(3);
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
                // The downloader is returned even after a failure; onPostExecute only uses the
                // call to mark the activity idle again.
                return downloader;
            }

            protected void handleResult(Downloader result)
            {
                super.onPostExecute(result);
                // idle must be reset here and in onCancelled, otherwise prepareDownload would
                // refuse every later download or resume.
                idle = true;
            }

            protected void updateProgress(ProgressMessage ...progress)
            {
                try
                {
                    super.onProgressUpdate(progress);
                    // Negative progress is clamped to 0, and 0 leaves the bar and text unchanged,
                    // so the display never moves backwards to zero mid-download.
                    int progressPercentage = progress[0].getProgress();

                    if (progressPercentage < 0)
                        progressPercentage = 0;

                    if(progressPercentage != 0)
                    {
                        // "%1$3s" right-aligns the number in three characters, so 7 shows as "
                        // 7%" and 100 as "100%", keeping the text width steady.
                        percentageText.setText(String.format("%1$3s" , progressPercentage) + "%");
                        progressBar.setProgress(progress[0].getProgress());
                    }

                    // Reaching 100 closes the dialog and relaunches this activity through
                    // returnToChapters, so nothing after a completed download should rely on this
                    // activity instance staying alive.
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
        // An empty URL array is passed because doDownload reads downloadUrl and filePath from the
        // activity fields, not from the task parameters.
        downloadTask.execute(new URL[0]);
    }

    private void showDownloadDialog()
    {
        downloadDialog = new Dialog(ChaptersActivity.this);
        downloadDialog.requestWindowFeature(1);
        downloadDialog.setContentView(R.layout.dialog_downloader);
        downloadDialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window attributes are copied here but applied only after show(), since the dialog
        // window settings are applied when it is shown.
        layoutParams.copyFrom(downloadDialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        connectionStatus = (TextView) downloadDialog.findViewById(R.id.tv_check_connection);

        // The receiver is created per dialog; every status callback it triggers writes into
        // connectionStatus, which must already be bound above.
        networkReceiver = new ConnectivityReceiver();

        registerConnectivityReceiver();

        TextView downloadFileName = (TextView) downloadDialog.findViewById(R.id.tvDownloadFileName);
        downloadFileName.setText(courseName);

        percentageText = (TextView) downloadDialog.findViewById(R.id.progress_percentage);
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.progress_bar);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);

        // A fresh Downloader is created for each dialog, so its status starts from whatever this
        // constructor sets and the idle check in prepareDownload then decides whether to start.
        downloader = new Downloader("", 2);

        progressBar.setProgress(0);
        // Resets the visible percentage to "  0%" so a reopened dialog does not show the previous
        // download's value.
        percentageText.setText(String.format("%1$3s" , 0) + "%");

        AppCompatButton cancelDownload = (AppCompatButton) downloadDialog.findViewById(R.id.bt_cancel);
        cancelDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelLoading(1);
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
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
        downloadDialog.getWindow().setAttributes(layoutParams);
        prepareDownload();
    }

    private void registerConnectivityReceiver ()
    {
        // On API 24 and later both conditions are true, so the same receiver is registered twice
        // for the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(networkReceiver, new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            registerReceiver(networkReceiver, new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public int isSubjectAvailable (String subjectName)
    {
        int subscribed = 0;
        try
        {
            String subjects = database.getSubscribedSubjectNames(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex);

            // The subscribed names come back as one comma-separated string, for example
            // "Maths,Science,EVS".
            String[] arraySubjects = subjects.split(",");
            String targetSubject = "";

            for (int i = 0; i < arraySubjects.length; i++)
            {
                // Several chapter subjects map to one subscription name, for example History and
                // Civics both check "Social Science"; a subject with no mapping keeps
                // targetSubject empty and can match only an empty entry.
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

                // The comparison is exact and case-sensitive, so stray spaces around the commas in
                // the stored list stop a match.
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
                scrollLayout.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Registered inside post() so the ScrollView is attached and has a
                        // ViewTreeObserver; each call with scrollCase 1 adds another listener.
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
                // The 200 ms delay gives the layout time to measure its children, otherwise
                // smoothScrollTo can clamp to a shorter content height.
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

    public void startTest(final int selectedTest, final int quaterlyTest, final String testStandard, final String testSubject, final int pass)
    {
        try
        {
            loadingDialog.show();
            handler2 = new Handler();
            handler2.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The status string is "#"-separated: the first field is a code and, for code
                    // "1", the second is the test folder path passed on as FolderPath.
                    String[] testStatus = requestTestStatus("Test", testStandard, testSubject, "", pass).split("#");

                    if (testStatus.length > 0)
                    {
                        // Code "1" opens the test; codes "2" and "3" and any other value only set
                        // errorType (1, 5 or 2), and in those cases the loading dialog is left
                        // showing.
                        if (testStatus[0].equals("1"))
                        {
                            Intent testIntent = new Intent(ChaptersActivity.this, TestResult.class);
                            testIntent.putExtra("TestID", String.valueOf(selectedTest));
                            testIntent.putExtra("FolderPath", testStatus[1]);
                            // QuaterlyTest is always sent as "0" here, whatever quaterlyTest value
                            // the caller passed.
                            testIntent.putExtra("QuaterlyTest", "0");
                            testIntent.putExtra("ScrollPosition", scrollPosition);
                            testIntent.putExtra("CA_ScrollPosition", caScrollPosition);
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
                    }
                }
            }, 1000);
        } catch (Exception e) {
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    public void deleteRecursively (File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            // listFiles returns null when the directory cannot be read, which makes this loop
            // throw; clearCache swallows that exception.
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }
        // Children are removed first because File.delete fails on a non-empty directory.
        fileOrDirectory.delete();
    }

    // 1: connection back, 0: connection lost, 2 to 6: download errors (2 is a time out)
    public void updateConnectionStatus(int connectionCase)
    {
        if (connectionCase == 1)
        {
            connectionStatus.setText("\"We Are Back\"");
            connectionStatus.setBackgroundColor(Color.GREEN);
            connectionStatus.setTextColor(Color.BLACK);
            // When the connection returns, the paused download resumes through prepareDownload,
            // which starts only if no task is running.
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
            connectionStatus.setVisibility(View.VISIBLE);
            connectionStatus.setText("\"No Internet Connection\"");
            connectionStatus.setBackgroundColor(Color.RED);
            connectionStatus.setTextColor(Color.WHITE);
            // Losing the connection pauses the download so it can resume once connectivity case 1
            // arrives.
            pauseDownload();
        }
        else if (connectionCase == 2 ||
                 connectionCase == 3 ||
                 connectionCase == 4 ||
                 connectionCase == 5 ||
                 connectionCase == 6)
        {
            connectionStatus.setVisibility(View.VISIBLE);
            // Case 2 (socket time out) gets its own text; cases 3 to 6 share the general error
            // text and differ only in the caught exception.
            if (connectionCase == 2)
                connectionStatus.setText("\"Time Out. Click on Cancel and Try Again\"");
            else
                connectionStatus.setText("\"Error. Click on Cancel and Try Again\"");
            connectionStatus.setBackgroundColor(Color.YELLOW);
            connectionStatus.setTextColor(Color.BLACK);
        }
    }
}
