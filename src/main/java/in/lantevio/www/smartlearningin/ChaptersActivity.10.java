package in.lantevio.www.smartlearningin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Handler handler;

    private ProgressDialog downloadDialog2;
    private BroadcastReceiver networkReceiver2;

    TextView titleView;
    ImageView ncertIcon,activitiesIcon,emptyImage;

    LanteVioDatabase database = new LanteVioDatabase(this);
    private int chapterId = 0;
    private int selectedStandardId = 0;
    String[] cachedItems = null;
    int scrollPosition = 0;
    JsonHttpClient helper = new JsonHttpClient();
    private DownloadFileTask downloadTask2 = null;

    private String downloadUrl = "";
    private String filePath = "";
    private String courseName="";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Clearing the task and starting a new one makes HomeActivity the only screen,
                // with the saved scroll position passed along.
                final Intent parentActivityIntent2 = new Intent(this, HomeActivity.class);
                parentActivityIntent2.putExtra("ScrollPosition",scrollPosition);
                parentActivityIntent2.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(parentActivityIntent2);
                return true;

            default:

                return super.onOptionsItemSelected(item);   }    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back behaves like the up button, then the default handling still runs.
            final Intent parentActivityIntent2 = new Intent(this, HomeActivity.class);
            parentActivityIntent2.putExtra("ScrollPosition",scrollPosition);
            parentActivityIntent2.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(parentActivityIntent2);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver may not be registered, so the failure from unregistering is ignored.
            unregisterReceiver(networkReceiver2);
        } catch (Exception e) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }


    public static class ProgressMessage {


        private Integer progress; // percent, 0 .. 100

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

            return "Message{" + "progress=" + progress + ", message='" + message + '\'' + '}';

        }

    }


    public static class Downloader {

        private String lastModified; // last modified HTTP header, to be use for next forward partial download

        private long totalLength = 0; // length reported by the server

        private boolean startNew;

        private File localFile;

        private int timeout;

        private String[] statusNames;


        /**
         * Status values index statusNames, so 0 maps to "Downloading" and 1 to "Complete".
         */
        private static final int DOWNLOADING = 0;

        private static final int AVAILABLE_OFFLINE = 1;


        private int status;


        public Downloader(String lastModified, int status) {

            this.lastModified = lastModified;

            // The same 9000 ms value is used for both connect and read timeouts.
            timeout = 9000; // 9 sec is timeout

            startNew = true;

            this.status = status;


            statusNames = new String[]{"Downloading", "Complete", "Pause", "Error"};

        }


        private HttpURLConnection openConnection(String url, ChapterListener listener) throws IOException {

            // Progress messages carry progress 0 and text, while byte progress messages carry a
            // percent and an empty text.
            listener.onChapterSelected(new ProgressMessage("create new connection ...."));

            HttpURLConnection simpleConnection = (HttpURLConnection) new URL(url).openConnection();

            simpleConnection.setDoInput(true);

            simpleConnection.setReadTimeout(timeout); // waiting for data

            simpleConnection.setConnectTimeout(timeout);

            return simpleConnection;

        }


        private void prepareDownload(String url, String filePath, ChapterListener listener) throws IOException {

            listener.onChapterSelected(new ProgressMessage("prepare download ..........."));

            HttpURLConnection connection = openConnection(url, listener);

            localFile = new File(filePath);

            String serverModified = connection.getHeaderField("Last-Modified");

            // the Last-Modified header is not always present

            totalLength = connection.getContentLength(); // can be -1

            // resume only when a smaller local copy of the same server version exists
            startNew = !(localFile.exists() && localFile.length() < totalLength && serverModified != null && serverModified.equalsIgnoreCase(lastModified));

            connection.disconnect();

            listener.onChapterSelected(new ProgressMessage("prepare finished .... start a new Download = " + startNew));

        }


        public int getStatus() {

            return status;

        }


        public void setStatus(int status) {

            this.status = status;

        }


        public void download(String url, String localDir, ChapterListener listener) throws IOException {

            HttpURLConnection conn;

            // One buffer of this size is used both for the buffered stream and the read array, so
            // each read may return up to 1 MB.
            int BUFFER_SIZE = 1024 * 1024; // 1 MB

            prepareDownload(url, localDir, listener);

            conn = openConnection(url, listener);

            setStatus(DOWNLOADING);


            // The Range request starts at the current local length, so a 400-byte partial file
            // asks for "bytes=400-" and the response appends after it.
            if (!startNew)

                conn.setRequestProperty("Range", "bytes=" + localFile.length() + "-");


            listener.onChapterSelected(new ProgressMessage("ResponseCode: " + conn.getResponseCode() +

                    "; file length:" + totalLength + "\nResponseMessage: " + conn.getResponseMessage()));


            InputStream is = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);

            int byteChunk;

            FileOutputStream fos;

            long downloaded;


            if (!startNew) {

                // Progress counting starts from bytes already on disk so the percentage reflects
                // the whole file, not just this session.
                downloaded = localFile.length() + 0;

                listener.onChapterSelected(new ProgressMessage("resume download to: " + localDir));

                // append data to existing file without header

                fos = new FileOutputStream(localDir, true);

            } else {

                listener.onChapterSelected(new ProgressMessage("new download to: " + localDir));

                fos = new FileOutputStream(localDir);

                // The Last-Modified value is kept only on a fresh download, so a later resume
                // compares against the version that started the file.
                lastModified = conn.getHeaderField("Last-Modified"); // store for next forward download

                downloaded = 0;

            }


            try {

                byte[] byteArray = new byte[BUFFER_SIZE];


                // The loop stops at end of stream or when status leaves DOWNLOADING, which
                // setStatus from outside the loop can trigger to pause.
                while (getStatus() == DOWNLOADING) {

                    byteChunk = is.read(byteArray);

                    if (byteChunk == -1) // end of stream

                        break;


                    downloaded += byteChunk;

                    fos.write(byteArray, 0, byteChunk);


                    // Percent uses the length from the earlier prepare request; when that length
                    // is -1 the value goes negative, and when it is 0 the long division throws.
                    listener.onChapterSelected(new ProgressMessage((int) ((downloaded * 100) / totalLength)));


                    // Completion is detected only by exact byte count match against the prepared
                    // length; a stream that ends early just breaks out with status still
                    // DOWNLOADING.
                    if (downloaded == totalLength) { // download entire file

                        setStatus(AVAILABLE_OFFLINE);

                        downloaded = 0;

                    }

                }

            } finally {

                // The output stream is closed first, then input, then the connection, on every
                // path including read or write failure.
                fos.close();

                is.close();

                conn.disconnect();

            }

        }


    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                if (isConnected(context)) {

                    // 1 reports a connected network and 0 reports none.
                    updateConnectionStatus(1);

                } else {
                    updateConnectionStatus(0);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


        private boolean isConnected(Context context) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);


                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();


                // No active network counts as not connected.
                return (netInfo != null && netInfo.isConnected());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }

    }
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

                // The request result decides resultCode; a null response is recorded as -99 so
                // showResult can show the network error.
                JSONObject json = helper.sendRequest(getString(R.string.SDownloadPath), "POST", requestParams);

                if (json != null) {
                    resultCode = json.getInt("success");
                    JSONArray subscriptionObject = json.getJSONArray("details");

                    if (subscriptionObject.length() > 0) {
                        // Only the last entry's path survives when the details array has several
                        // entries.
                        for (int i = 0; i < subscriptionObject.length(); i++) {
                            JSONObject jsonObject2 = subscriptionObject.getJSONObject(i);
                            serverPath = jsonObject2.getString("serverdownloadpath");
                        }
                    }
                } else
                    resultCode = -99;

            } catch (Exception e) {
            }

            // The return value is always false; showResult branches on resultCode and serverPath
            // instead.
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
            // Clearing the task reference lets a new download task be started.
            downloadTask2 = null;

            try {
                if ((downloadDialog2 != null) && (downloadDialog2.isShowing())) {
                    downloadDialog2.dismiss();
                }

                // Codes 1 and 2 both mean the path was granted; the comparison is by reference, so
                // only the initial empty literal is excluded.
                if ((resultCode == 1 || resultCode == 2) && serverPath != "") {

                    // The section suffix is inserted before ".app", so "ch1.app" becomes
                    // "ch1KC.app" or "ch1VL.app"; other sections keep the name.
                    if(section.equals("KeyConcepts")){
                        contentName=contentName.replace(".app", "KC.app");
                    }
                    else if(section.equals("VideoLectures")){
                        contentName=contentName.replace(".app", "VL.app");
                    }

                    // Any http scheme in the returned path is switched to https before the content
                    // name is appended.
                    downloadUrl = serverPath.replace("http://", "https://") + contentName;
                    filePath = fileName;
                    courseName = title;
                    showDownloadDialog();
                } else if (resultCode == 3) {
                    // Dialogs are skipped when the activity is finishing, since showing one on a
                    // closing window would fail.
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

                // Pending handler callbacks are dropped on both the success and failure paths.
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


    public class ChapterSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // cachedItems holds three entries per spinner row, with the id at the first slot;
            // position 2 reads index 6.
            int standardId = Integer.parseInt(cachedItems[position * 3]);
            selectedStandardId = standardId;
            // A zero or negative id leaves chapterId at its previous value.
            if(standardId > 0){
                chapterId = Integer.parseInt(database.getMathSubjectId(standardId));
            }

            loadTopicSpinner();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

}
