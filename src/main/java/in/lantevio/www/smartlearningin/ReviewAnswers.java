package in.lantevio.www.smartlearningin;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a finished test, opened from TestResult: each with the answer given and the
 * right one with its solution (ReviewAllAdapter). The pictures are read from the test's
 * extracted folder, FolderPath, which TestResult deletes when it is left.
 */
public class ReviewAnswers extends android.support.v7.app.AppCompatActivity {

    FirebaseAnalytics analytics;

    LanteVioDatabase database;

    private String folderPath = "";

    /**
     * Splits a text holding a picture tag "<img src=#img#/FOLDER/NAME />" into the text before it,
     * the picture's file in the test folder ("" when there is none) and the text after it.
     */
    private String[] splitImage(String html) {
        // Without a tag the whole text is "before" and the other two parts are "".
        String before = html, image = "", after = "";
        // When there is no tag, start is -1, and the search for " />" then runs from 0. The start
        // >= 0 check discards that result.
        int start = html.indexOf("<img src=#img#/"), end = html.indexOf(" />", start);
        if (start >= 0 && end > start) {
            // 15 is the length of "<img src=#img#/". Only the first tag is split out, and any
            // later one stays in the text after it.
            File file = new File(folderPath + "/" + html.substring(start + 15, end));
            before = html.substring(0, start);
            // A picture file that is missing gives "", so the item shows no picture.
            image = file.exists() ? file.getAbsolutePath() : "";
            after = html.substring(end + 3);
        }
        return new String[]{AppHelper.unescapeHtml(before).trim(), image, AppHelper.unescapeHtml(after).trim()};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_answers);
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            AppHelper.blockScreenshots(this);
            setTitle(R.string.app_name);
            android.support.v7.app.ActionBar action = getSupportActionBar();
            action.setIcon(R.mipmap.ic_launcher_new);
            action.setDisplayShowHomeEnabled(true);
            action.setDisplayHomeAsUpEnabled(true);

            Intent intent = getIntent();
            // The extras come as strings. A missing one throws here and ends in the general error.
            int testId = Integer.parseInt(intent.getStringExtra("TestID"));
            folderPath = intent.getStringExtra("FolderPath");
            int quarterlyTest = Integer.parseInt(intent.getStringExtra("QuaterlyTest"));

            // After the summary, eight fields a question: number, id, question, solution, the
            // answer id given (0 for none), its text, whether it is right, the right answer's text.
            database = new LanteVioDatabase(this);
            // The summary comes before "@@@@@". A report without one throws here. The -1 keeps
            // trailing empty fields, so every question still has eight.
            String[] fields = database.getTestReportDetails(testId, quarterlyTest).split("@@@@@")[1].split("###", -1);
            List<ReviewItem> items = new ArrayList<>();
            for (int i = 0; i + 7 < fields.length; i += 8) {
                // Example: answer id 0 gives 3. An id of 5 with field 6 "1" gives 1, and with
                // anything else gives 2.
                int status = Integer.parseInt(fields[i + 4]) <= 0 ? 3 : fields[i + 6].equals("1") ? 1 : 2;
                String[] question = splitImage(fields[i + 2]);
                // An unattempted question shows no answer text even if the record holds one.
                String[] given = splitImage(status == 3 ? "" : fields[i + 5]);
                String[] right = splitImage(fields[i + 7]);
                String[] solution = splitImage(fields[i + 3]);
                // The text before and after a picture is joined with one space.
                items.add(new ReviewItem(fields[i] + ") ", question[0], question[1], question[2], status,
                        (given[0] + " " + given[2]).trim(), given[1], (right[0] + " " + right[2]).trim(), right[1],
                        (solution[0] + " " + solution[2]).trim(), solution[1]));
            }
            ListView list = (ListView) findViewById(R.id.list);
            list.setAdapter(new ReviewAllAdapter(this, R.layout.list_item_reviewallq, items,
                    getWindowManager().getDefaultDisplay(), analytics));
        } catch (Exception e) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    /** Up goes back to the result, as Back does. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to the TestResult already on the stack, just as Back does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // database is null when onCreate failed before it was made. The catch absorbs that.
            database.close();
        } catch (Exception e) {
        }
    }
}
