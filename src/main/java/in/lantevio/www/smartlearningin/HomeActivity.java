package in.lantevio.www.smartlearningin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The home screen after a login: the subjects of the logged-in standard, one button each. A
 * subject opens its chapters, AIOTS its test page, and Ask Questions, Question Bank and Sample &
 * Practice Papers the notice of MoreInfo. ScrollPosition is the list's scroll offset: it is handed
 * on to the screen opened and restored when that screen comes back here.
 */
public class HomeActivity extends AppCompatActivity {

    LanteVioDatabase database = new LanteVioDatabase(this);
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            setTitle(R.string.app_name);
            AppHelper.setHeaderText(this);
            scrollView = (ScrollView) findViewById(R.id.home_scroll);
            LinearLayout subjectList = (LinearLayout) findViewById(R.id.home_subjects);
            // Commas around the list make contains match whole names only, so ",Science," does not
            // match inside ",Social Science,".
            String subscribed = "," + database.getSubscribedSubjectNames(AppHelper.chapterIndex, AppHelper.sectionIndex, AppHelper.unitIndex) + ",";
            // Four fields a subject: id, name, folder, type.
            String[] subjects = database.getSubjectsForStandard(AppHelper.sectionIndex).split(",");
            // A trailing group of fewer than four fields is ignored. A name holding a comma would
            // shift every field after it.
            for (int i = 0; i + 3 < subjects.length; i += 4) {
                // A non-numeric id throws, which stops the list where it is and shows the general
                // error.
                final int subjectId = Integer.parseInt(subjects[i]);
                boolean bought = subscribed.contains("," + AppHelper.subscriptionName(subjects[i + 1]) + ",");
                // Details are id#name#bought(1 or 0)#type, the form ChaptersActivity reads.
                final String details = subjectId + "#" + subjects[i + 1] + "#" + (bought ? 1 : 0) + "#" + subjects[i + 3];
                Button button = new Button(this);
                // Tests (type 1) and new lectures (type 2) can share a subject's name, so each says what it opens.
                button.setText(subjects[i + 3].equals("1") ? getString(R.string.SubjectTests, subjects[i + 1])
                        : subjects[i + 3].equals("2") ? getString(R.string.NewLectures) : subjects[i + 1]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSubject(subjectId, details);
                    }
                });
                subjectList.addView(button);
            }
            final int scrollPosition = getIntent().getIntExtra("ScrollPosition", 0);
            // Posted so that the scroll runs after layout. Before layout the list has no height to
            // scroll within.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollPosition);
                }
            });
        } catch (Exception ex) {
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    private void openSubject(int subjectId, String details) {
        Intent intent;
        // Only ChaptersActivity gets Details. 1001 opens the AIOTS page and 1002 to 1004 open
        // MoreInfo.
        if (subjectId == 1001) {
            intent = new Intent(this, AIOTSHomePage.class);
        } else if (subjectId >= 1002 && subjectId <= 1004) {
            intent = new Intent(this, MoreInfo.class);
        } else {
            intent = new Intent(this, ChaptersActivity.class);
            intent.putExtra("Details", details);
        }
        // Handed on so the list can return to this offset when the opened screen comes back here.
        intent.putExtra("ScrollPosition", scrollView.getScrollY());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failed close is ignored, since the screen is going away anyway.
            database.close();
        } catch (Exception ex) {
        }
    }
}
