/*
 * Shows the live videos layout and has no logic of its own.
 */
package in.lantevio.www.smartlearningin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LiveVideosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_videos);
    }

}
