/*
 * Opens the video with this id through a vnd.youtube view intent started from the adapter's
 * context, then dismisses the progress dialog if one is still showing.
 */
package in.lantevio.www.smartlearningin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

class YouTubeAppLauncher implements Runnable {

    VideoAdapter adapter;
    String videoId;
    ProgressDialog progressDialog;

    @Override
    public void run() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + videoId));
        intent.putExtra("VIDEO_ID", videoId);
        adapter.context.startActivity(intent);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
