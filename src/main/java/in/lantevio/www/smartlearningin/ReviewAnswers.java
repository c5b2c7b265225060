package in.lantevio.www.smartlearningin;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder so TestResult compiles; issue 10 writes the answer review screen.
 */
public class ReviewAnswers extends AppCompatActivity {
}
