package in.lantevio.www.smartlearningin;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder so the screens that go back home compile; issue 7 writes the home screen.
 */
public class HomeActivity extends AppCompatActivity {
}
