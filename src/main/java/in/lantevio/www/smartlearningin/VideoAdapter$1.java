package in.lantevio.www.smartlearningin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the video through a vnd.youtube view intent, then closes the progress dialog if it is
 * still up.
 */
class VideoAdapter$1 implements Runnable {

    VideoAdapter val$adapter;
    String val$videoId;
    ProgressDialog val$progressDialog;

    @Override
    public void run() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + val$videoId));
        intent.putExtra("VIDEO_ID", val$videoId);
        val$adapter.context.startActivity(intent);
        // The dialog may be null or already dismissed, so both are checked before dismissing.
        if (val$progressDialog != null && val$progressDialog.isShowing())
            val$progressDialog.dismiss();
    }
}
