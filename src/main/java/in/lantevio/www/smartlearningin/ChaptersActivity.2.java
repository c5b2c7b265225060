package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Screen for one chapter. Each content type fills its own table from a flat "#"-separated list
 * returned by the database. A type with no material hides its section.
 */
public class ChaptersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Used with the subject id in every material query except content type 11.
     */
    private int chapterId = 0;
    /**
     * Within loadContent this is set only by the content type 15 branch. Types 2 and 11 read it
     * for their "(Free)" labels, so type 15 must be loaded before them for those labels to be
     * current.
     */
    private int detailChapterIndex = 0;         // 0 - not available, 1 - available
    private int selectedSectionIndex = 0;
    private String subjectName = "";
    private String basePath = "";
    LanteVioDatabase databaseObject = new LanteVioDatabase(this);
    TextView titleView;
    ImageView emptyImage;
    String[] contentItems = null;
    /**
     * Any value above zero is replayed through handleScroll after each loadContent call, whichever
     * content type was loaded.
     */
    int caScrollPosition2 = 0;

    /**
     * Carries either a progress value or a text message. The message form always reports progress
     * 0, and the progress form always has an empty message.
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

    /**
     * Passes the current connectivity to updateConnectionStatus as 1 (connected) or 0 (not
     * connected).
     */
    public class ConnectivityReceiver extends BroadcastReceiver
    {
        /**
         * A missing network or a failed lookup both count as not connected.
         */
        private boolean isConnected(Context context)
        {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return (activeNetwork != null && activeNetwork.isConnected());
            }
            catch (NullPointerException e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                if (isConnected(context)) {
                    updateConnectionStatus(1);
                } else {
                    updateConnectionStatus(0);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    // Builds the table of materials for one content type of the current chapter,
    // or hides the section when there is nothing to show.
    private void loadContent(int contentTypeId, int subjectId, int standardId){
        String[] items;
        try{
            if (contentTypeId == 6) {
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                // An empty result hides the section. A null result would fail here and end in the
                // general error dialog.
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_video_lectures);
                    tl.removeAllViews();
                    // Integer division drops a trailing partial record. For example, 13 fields
                    // give 2 rows.
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        tv.setText(items[i * 6 + 3]);
                        tv.setPadding(20, 10, 10, 10);
                        // The record id becomes the view id, so the click handler reads it back
                        // through view.getId().
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        // Caps the text at 72% of the screen width in pixels. For example, 1080
                        // gives 1080 - 302 = 778.
                        tv.setMaxWidth(maxSize-(int)(maxSize*0.28));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });

                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout vl=(LinearLayout) findViewById(R.id.llayout_video_lectures);
                    vl.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 5){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_practice_sums);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        // Every row of this type opens with the same fixed title, whatever the
                        // record holds.
                        final String title = "PracticeQuestions";

                        TableRow tr = new TableRow(this);
                        TextView tv = new TextView(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        tv.setText(items[i*6 + 2] + ". " + items[i*6 + 2]);

                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout math_QA=(LinearLayout) findViewById(R.id.llayout_math_practice_sums);
                    math_QA.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 2){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_activity);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];
                        // Removes ".flv" anywhere in the name. This file name is used for the
                        // status check, download and delete, while the click opens the unmodified
                        // field 4.
                        final String activityFile = items[i*6 + 4].replace(".flv","");
                        // This order value, not standardId, is passed as the last argument to
                        // openContent for activities.
                        final int order = Integer.parseInt(items[i*6 + 2]);
                        final int id = Integer.parseInt(items[i*6 + 0]);

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        if(detailChapterIndex == 0) {
                            // Only the titles "Activity 1" and "Activity 2" are marked free, and
                            // only while the subject is not available.
                            if (items[i * 6 + 3].equals("Activity 1") || items[i * 6 + 3].equals("Activity 2")) {
                                tv.setText(items[i * 6 + 3] + " (Free)");
                            }else {
                                tv.setText(items[i * 6 + 3]);
                            }
                        }
                        else{
                            tv.setText(items[i * 6 + 3]);
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(id);
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,order);
                            }
                        });
                        tr.addView(tv);

                        TableRow.LayoutParams imgLParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        imgLParam.gravity = Gravity.RIGHT;

                        ImageView imgView = new ImageView(this);
                        // Shares the text view's id, so both views refer to the same record.
                        imgView.setId(id);
                        imgView.setLayoutParams(imgLParam);
                        imgView.setVisibility(View.VISIBLE);

                        String filePath = "Activities";
                        String fileStatus = getFileStatus(filePath,activityFile);
                        // Any status other than "Found" offers a download. Only "Found" offers the
                        // delete.
                        if(!fileStatus.equals("Found"))
                        {
                            imgView.setImageResource(R.mipmap.down_file);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadChapter(basePath,activityFile,"Activities");
                                }
                            });
                        }
                        else{
                            imgView.setVisibility(View.VISIBLE);
                            imgView.setImageResource(R.mipmap.ic_delete);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                    builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                    builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                    builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    confirmDeleteFile(activityFile,"Activities");
                                                }
                                            });
                                    builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // The dialog cannot be dismissed by tapping outside it, so the
                                    // user must answer yes or no.
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }
                            });
                        }
                        tr.addView(imgView);

                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout math_Act=(LinearLayout) findViewById(R.id.llayout_math_activity);
                    math_Act.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 3){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_key_concept);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        tv.setText(items[i*6 + 3]);
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        setTextColorState(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout Keyconcept=(LinearLayout) findViewById(R.id.llayout_math_key_concept);
                    Keyconcept.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 4){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                String headings = "";
                if (!materials.equals("")) {
                    // The exercise headings follow the first "@"
                    if (materials.contains("@")) {
                        // Takes everything from the first "@" to the end. The replace then removes
                        // every occurrence of that text from the list.
                        String headingPart = materials.substring(materials.indexOf("@"));
                        materials = materials.replace(headingPart, "");
                        headings = headingPart.replace("@", "");
                    }
                    items = materials.split("#");
                    // With no "@", the headings string is empty, and split still yields one empty
                    // heading. That gives a single "Ex. " row, which collects records whose field
                    // 8 is empty.
                    String[] meheadings = headings.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_sums);
                    tl.removeAllViews();
                    for (int i = 0; i < meheadings.length; i++) {
                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT,1);
                        rparams.gravity = Gravity.LEFT;
                        rparams.span = 2;
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();

                        TextView subjectTv = new TextView(this);
                        subjectTv.setText("Ex. "+meheadings[i]);
                        subjectTv.setTextColor(Color.BLACK);
                        subjectTv.setLayoutParams(rparams);
                        subjectTv.setTextSize(18);
                        subjectTv.setPadding(20, 0, 10, 10);
                        details.addView(subjectTv);
                        details.setBackgroundResource(R.color.white);
                        tl.addView(details, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        // Every record is scanned for each heading. A record is listed under each
                        // heading equal to its field 8, and in the order of the headings, not the
                        // records.
                        for (int j = 0; j < items.length/11; j++) {

                            final int contentType = contentTypeId;
                            final String fileName = items[j * 11 + 4];
                            final String folderName = items[j * 11 + 5];
                            final String title = items[j * 11 + 8] + " " + items[j*11+3];

                            if (meheadings[i].equals(items[j*11+8])){
                                final int id = Integer.parseInt(items[j * 11 + 0]);
                                TableRow row = new TableRow(this);
                                row.setWeightSum(1);
                                row.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT));

                                TextView tv = new TextView(this);
                                tv.setText(items[j * 11 + 3]);
                                tv.setPadding(20, 10, 10, 10);
                                tv.setId(id);
                                tv.setLayoutParams(rparams);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(16);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                setTextColorState(tv);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                    }
                                });

                                row.addView(tv);

                                TableRow.LayoutParams rlParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);
                                rlParam.gravity = Gravity.RIGHT;

                                ImageView imgView = new ImageView(this);
                                imgView.setId(id);
                                imgView.setPadding(20, 0, 0, 0);
                                imgView.setLayoutParams(rlParam);
                                imgView.setVisibility(View.VISIBLE);
                                imgView.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                                String filePath = "Sums";
                                String fileStatus = getFileStatus(filePath,fileName);
                                if(!fileStatus.equals("Found"))
                                {
                                    imgView.setImageResource(R.mipmap.down_file);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            downloadChapter(basePath,fileName,"Sums");
                                        }
                                    });
                                }
                                else{
                                    imgView.setVisibility(View.VISIBLE);
                                    imgView.setImageResource(R.mipmap.ic_delete);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                            builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                            builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                            builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            confirmDeleteFile(fileName,"Sums");
                                                        }
                                                    });
                                            builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        }
                                    });
                                }

                                row.addView(imgView);
                                tl.addView(row, new TableLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));

                                // A field 6 of "1" adds a "Construction Steps" row below the sum.
                                // That row opens as content type 10.
                                if (items[(j*11)+6].equals("1")) {
                                    // The step file is field 4 and field 9 joined by "#". The step
                                    // folder comes from field 10.
                                    final String stepFileName = items[j*11+4] + "#" + items[j*11+9];
                                    final String stepFolderName = items[j*11+10];

                                    TableRow.LayoutParams atparams = new TableRow.LayoutParams(
                                            TableRow.LayoutParams.WRAP_CONTENT,
                                            TableRow.LayoutParams.WRAP_CONTENT);
                                    atparams.gravity = Gravity.LEFT;
                                    atparams.span = 2;

                                    TableRow atrl = new TableRow(this);
                                    atrl.setWeightSum(1);
                                    atrl.setLayoutParams(atparams);

                                    TextView textView = new TextView(this);
                                    textView.setText("Construction Steps");
                                    textView.setPadding(20, 5, 5, 10);
                                    textView.setId(id);
                                    textView.setLayoutParams(rparams);
                                    textView.setTextSize(14);
                                    setTextColorState(textView);

                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openContent(10, view.getId(), stepFileName, stepFolderName, "Construction-Steps",standardId);
                                        }
                                    });

                                    atrl.addView(textView);
                                    tl.addView(atrl, new TableLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            }
                        }
                    }
                }
                else {
                    LinearLayout math_Sums=(LinearLayout) findViewById(R.id.llayout_math_sums);
                    math_Sums.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 11){
                // Queried with subject and chapter 0, so this list does not depend on the current
                // chapter.
                String materials = databaseObject.getMaterialList(contentTypeId,0,0);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_math_skills);
                    tl.removeAllViews();

                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title = items[i*6 + 3];
                        final int order = Integer.parseInt(items[i*6 + 2]);

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        String skillText = items[i*6 + 2] + ". " + items[i*6 + 3];
                        // Free marking here uses order values "1" and "2", not the position of the
                        // row.
                        if (detailChapterIndex == 0 && (items[i*6 + 2].equals("1") || items[i*6 + 2].equals("2"))) {
                            tv.setText(skillText + " (Free)");
                        } else {
                            tv.setText(skillText);
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        tv.setMaxWidth(maxSize-(int)(maxSize*0.28));

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,order);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout Skills=(LinearLayout) findViewById(R.id.llayout_math_skills);
                    Skills.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 7 || contentTypeId == 8){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    // Types 7 and 8 share one table, and each call clears it. Whichever loads last
                    // is the one shown.
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_ncert_solutions);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/6; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*6 + 4];
                        final String folderName = items[i*6 + 5];
                        final String title;

                        TableRow tr = new TableRow(this);

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        TextView tv = new TextView(this);
                        // Sanskrit Grammar rows show the numbered title. Other subjects show a
                        // single "View" label with an "NCERT - " title.
                        if (subjectName.equals("Sanskrit Grammar")){
                            tv.setText(items[i*6 + 2] + ". " + items[i*6 + 3]);
                            title = "Practice Questions - " + items[i*6 + 3];
                        }else{
                            tv.setText("View");
                            title = "NCERT - " + items[i*6 + 3];
                        }
                        tv.setPadding(20, 10, 10, 10);
                        tv.setId(Integer.parseInt(items[i*6 + 0]));
                        tv.setLayoutParams(lparams);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(16);
                        tv.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        setTextColorState(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                            }
                        });
                        tr.addView(tv);
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout ncert_sol=(LinearLayout) findViewById(R.id.llayout_ncert_solutions);
                    ncert_sol.setVisibility(View.GONE);
                }
            }
            else if (contentTypeId == 9) {
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                // The table is cleared before the empty check, so on an empty result the
                // placeholder message replaces any old rows.
                TableLayout tl=(TableLayout) findViewById(R.id.tlayout_worksheets);
                tl.removeAllViews();

                if (!materials.equals("")) {
                    items = materials.split("#");
                    // Pairs of level number and level heading
                    String[] meheadings = "1#Remember#2#Understanding#3#Apply#4#Analyse".split("#");
                    for (int m = 0; m < meheadings.length / 2; m++) {

                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        rparams.gravity = Gravity.LEFT;
                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        int totalCount = 0;
                        // The level heading is added only on the first matching record. A level
                        // with no records gets no heading.
                        for (int j = 0; j < items.length / 6; j++) {
                            if (meheadings[m * 2].equals(items[j * 6 + 1])){
                                totalCount = totalCount + 1;
                                if (totalCount == 1){
                                    TextView subjectTv = new TextView(this);
                                    subjectTv.setText(meheadings[m * 2 + 1]);
                                    subjectTv.setTextColor(Color.BLACK);
                                    subjectTv.setLayoutParams(rparams);
                                    subjectTv.setTextSize(18);
                                    subjectTv.setPadding(10, 10, 10, 10);
                                    // The heading width is a third of the screen width in pixels.
                                    subjectTv.getLayoutParams().width = maxSize/3;
                                    details.addView(subjectTv);
                                    details.setBackgroundResource(R.color.white);
                                    tl.addView(details, new TableLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                }

                                final int contentType = contentTypeId;
                                final String fileName = items[j * 6 + 4];
                                final String folderName = items[j * 6 + 5];
                                final String title = "WorkSheet - " + items[j * 6 + 3];

                                TableRow tr = new TableRow(this);
                                TableRow.LayoutParams lparams2;
                                lparams2 = new TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);
                                lparams2.gravity = Gravity.LEFT;
                                TextView tv = new TextView(this);
                                tv.setText(items[j * 6 + 3]);
                                tv.setPadding(25, 10, 10, 10);
                                tv.setId(Integer.parseInt(items[j * 6 + 0]));
                                tv.setLayoutParams(lparams2);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(16);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                setTextColorState(tv);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                    }
                                });
                                tr.addView(tv);
                                tl.addView(tr, new TableLayout.LayoutParams(
                                        TableLayout.LayoutParams.MATCH_PARENT,
                                        TableLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }

                }else {
                    // emptyImage must already be bound, or this branch ends in the general error
                    // dialog.
                    emptyImage.setVisibility(View.GONE);
                    TextView wTv = new TextView(this);
                    wTv.setText("These Worksheets will be updated soon.");
                    wTv.setPadding(20, 10, 20, 20);
                    wTv.setTextColor(Color.RED);
                    wTv.setTextSize(16);
                    wTv.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    tl.addView(wTv);
                }
            }
            else if (contentTypeId == 15){
                // Runs before the availability check, so the cache is cleared each time type 15 is
                // loaded, whether or not material exists.
                clearCache();
                if (isSubjectAvailable(subjectName) == 0) {
                    detailChapterIndex = 0;    // 0 - not available, 1 - available
                }else{
                    detailChapterIndex = 1;    // 0 - not available, 1 - available
                }

                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                String headings = "";
                if (!materials.equals("")) {
                    // The video group headings follow the first "@"
                    if (materials.contains("@")){
                        String headingPart = materials.substring(materials.indexOf("@"));
                        materials = materials.replace(headingPart, "");
                        headings = headingPart.replace("@", "");
                    }
                    items = materials.split("#");
                    // Headings come in pairs, and only the second of each pair is used. An odd
                    // trailing item is ignored. With no "@", the empty heading gives 0 pairs and
                    // nothing is listed.
                    String[] meheadings = headings.split("#");

                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_livevideos);
                    tl.removeAllViews();

                    for (int m = 0; m < meheadings.length/2; m++) {
                        TableRow details = new TableRow(this);
                        TableRow.LayoutParams rlparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 1);
                        rlparams.gravity = Gravity.LEFT;

                        TableRow.LayoutParams rparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT,1);
                        rparams.gravity = Gravity.LEFT;
                        rparams.span = 2;

                        int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                        // This value is matched against field 9 of each record. It is also passed
                        // in place of basePath when a live video is downloaded.
                        final String fileid = meheadings[m*2 + 1];
                        TextView subjectTv = new TextView(this);
                        subjectTv.setText(fileid);
                        subjectTv.setTextColor(Color.BLACK);
                        subjectTv.setTextSize(18);
                        subjectTv.setLayoutParams(rparams);
                        subjectTv.setPadding(20, 10, 10, 10);
                        subjectTv.setSingleLine(false);
                        details.addView(subjectTv);
                        details.setBackgroundResource(R.color.white);
                        tl.addView(details, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        for (int j = 0; j < items.length/10; j++) {
                            final int contentType = contentTypeId;
                            final String fileName = items[j * 10 + 4];
                            final String folderName = items[j * 10 + 5];
                            final String title = items[j * 10 + 9] + " " + items[j*10+3];
                            // This order value and the "(Free)" marking below both count positions
                            // across the whole list, not within the heading. Only the first two
                            // records overall can be free.
                            final int chapterOrder = j + 1;

                            if (fileid.equals(items[j*10+9])){
                                final int id = Integer.parseInt(items[j*10 + 0]);
                                TableRow row = new TableRow(this);
                                row.setWeightSum(1);
                                row.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT));

                                ImageView imgView = new ImageView(this);
                                imgView.setId(id);
                                imgView.setPadding(10, 0, 0, 0);
                                imgView.setLayoutParams(rlparams);
                                imgView.setVisibility(View.VISIBLE);
                                imgView.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                // Only this last set of layout params applies: a single column of
                                // the row.
                                imgView.setLayoutParams(new TableRow.LayoutParams(1));

                                String filePath = "LiveVideos";
                                String fileStatus = getFileStatus(filePath,fileName);
                                if(!fileStatus.equals("Found"))
                                {
                                    imgView.setImageResource(R.mipmap.down_file);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            downloadChapter(fileid,fileName,"LiveVideos");
                                        }
                                    });
                                }else{
                                    imgView.setVisibility(View.VISIBLE);
                                    imgView.setImageResource(R.mipmap.ic_delete);
                                    imgView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaptersActivity.this);
                                            builder.setMessage(Html.fromHtml(getString(R.string.SureDelete)));
                                            builder.setTitle(Html.fromHtml("<font color=#f44336>"+getString(R.string.DeleteContent_H)+"</font>"));
                                            builder.setPositiveButton(getString(R.string.alert_button_text_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            confirmDeleteFile(fileName,"LiveVideos");
                                                        }
                                                    });
                                            builder.setNegativeButton(getString(R.string.alert_button_text_no),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(false);
                                            builder.create().show();
                                        }
                                    });
                                }
                                row.addView(imgView);

                                TextView tv = new TextView(this);
                                tv.setText((detailChapterIndex == 0)?(j == 0 || j == 1)? "(Free) " + items[j*10+3]:items[j*10+3]:items[j*10+3]);
                                tv.setPadding(10, 20, 10, 10);
                                tv.setId(id);
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(15);
                                tv.setLayoutParams(new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                setTextColorState(tv);
                                // Places the text in the third column, after the image. Its width
                                // is then fixed at 65% of the screen width.
                                tv.setLayoutParams(new TableRow.LayoutParams((2)));
                                tv.getLayoutParams().width = (int) (maxSize * 0.65);

                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openContent(contentType, view.getId(), fileName, folderName, title,chapterOrder);
                                    }
                                });
                                row.addView(tv);
                                tl.addView(row, new TableLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                }
                else {
                    LinearLayout livevideos=(LinearLayout) findViewById(R.id.llayout_livevideos);
                    livevideos.setVisibility(View.GONE);
                }
            }
            else if(contentTypeId == 1){
                String materials = databaseObject.getMaterialList(contentTypeId,subjectId,chapterId);
                if (!materials.equals("")) {
                    items = materials.split("#");
                    TableLayout tl=(TableLayout) findViewById(R.id.tlayout_animations);
                    tl.removeAllViews();
                    for (int i = 0; i < items.length/7; i++) {
                        final int contentType = contentTypeId;
                        final String fileName = items[i*7 + 4];
                        final String folderName = items[i*7 + 5];
                        final String title = items[i*7 + 3];

                        TableRow tr = new TableRow(this);

                        String ttext = items[i*7 + 3];
                        String ttext1 = items[i*7 + 2] + ".";

                        TableRow.LayoutParams lparams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.LEFT;

                        if (subjectName.equals("Hindi Grammar Section") || subjectName.equals("Hindi Reading and Writing Section")) {
                            // Hindi chapters are shown as drawable images named after the chapter
                            ImageView imgView = new ImageView(this);
                            // The drawable name is "h_" + field 6 + "_" + standardId + "_" + field
                            // 2. If no such drawable exists, getIdentifier returns 0 and no image
                            // is shown.
                            imgView.setImageResource(getResources().getIdentifier(
                                    "h_" + items[i*7 + 6] + "_" + standardId + "_" + items[i*7 + 2], "drawable",
                                    getPackageName()));
                            imgView.setPadding(20, 10, 10, 10);
                            imgView.setId(Integer.parseInt(items[i*7 + 0]));
                            imgView.setLayoutParams(lparams);
                            // The image is the screen width minus 170 pixels wide. Its height
                            // follows from setAdjustViewBounds.
                            imgView.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() - 170;
                            imgView.setAdjustViewBounds(true);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(imgView);
                        }
                        else if (subjectName.equals("Sanskrit Grammar")) {
                            ImageView imgView = new ImageView(this);
                            // Same name pattern as the Hindi images, with an "s_" prefix. No width
                            // is forced here.
                            imgView.setImageResource(getResources().getIdentifier(
                                    "s_" + items[i*7 + 6] + "_" + standardId + "_" + items[i*7 + 2], "drawable",
                                    getPackageName()));
                            imgView.setPadding(20, 10, 10, 10);
                            imgView.setId(Integer.parseInt(items[i*7 + 0]));
                            imgView.setLayoutParams(lparams);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(imgView);
                        }
                        else {
                            TextView tv1 = new TextView(this);
                            TextView tv = new TextView(this);
                            // Field 2 followed by "." shows as a separate number column before the
                            // title.
                            tv1.setText(ttext1);
                            tv1.setTextColor(Color.BLACK);
                            tv1.setTextSize(16);
                            tv1.setPadding(10, 10, 10, 10);

                            tv.setText(ttext);
                            tv.setPadding(10, 10, 10, 10);
                            tv.setId(Integer.parseInt(items[i*7 + 0]));
                            tv.setTextColor(Color.BLACK);
                            tv.setTextSize(16);
                            tv.setLayoutParams(lparams);
                            setTextColorState(tv);
                            int maxSize = getWindowManager().getDefaultDisplay().getWidth();
                            tv.setMaxWidth(maxSize-(int)(maxSize*0.28));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openContent(contentType, view.getId(), fileName, folderName, title,standardId);
                                }
                            });
                            tr.addView(tv1);
                            tr.addView(tv);
                        }
                        tl.addView(tr, new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                else {
                    LinearLayout animations=(LinearLayout) findViewById(R.id.llayout_animations);
                    animations.setVisibility(View.GONE);
                }
            }

            // Restores the saved scroll position once the content has been rebuilt.
            if (caScrollPosition2 > 0){
                handleScroll(2,caScrollPosition2);
            }
        }catch(Exception ex){
            // Any failure in any branch ends here, shown as one general error.
            AppHelper.showAlertDialog(ChaptersActivity.this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

}
