/*
 * Shows reviewed questions as list rows, each with a number, text, optional image, second text, a
 * status icon and underlined links that open the answer. getView makes a fresh progress dialog,
 * fills a new or recycled row through a cached holder, and wires the links to showAnswerPopup with
 * that row's answer and solution data. showAnswerPopup shows the dialog and posts a runnable that
 * runs one second later. The runnable builds a popup window with the answer and, when it applies,
 * the solution, and then dismisses the dialog. The popup and dialog live in fields shared by all
 * rows, and closeListener closes whichever popup was opened last.
 */
package in.lantevio.www.smartlearningin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ReviewAllAdapter extends ArrayAdapter<ReviewItem> {

    Context context;
    /**
     * Holds only the most recently opened popup; a newer popup replaces the reference, and
     * closeListener dismisses whatever this field holds.
     */
    private PopupWindow answerPopup;

    /**
     * Supplies the screen size that the popup is sized from.
     */
    Display display;
    FirebaseAnalytics mFirebaseAnalytics;

    private ProgressDialog pd;
    private Handler handler;

    public ReviewAllAdapter(Context context, int resourceId, List<ReviewItem> items, Display display, FirebaseAnalytics analytics) {
        super(context, resourceId, items);
        this.context = context;
        this.display=display;
        this.mFirebaseAnalytics = analytics;
    }

    private class ReviewViewHolder {
        TextView questionNo;
        TextView questionText;
        TextView questionText2;
        TextView yourAnswerLink;
        TextView correctAnswerLink;
        TextView separatorText;
        TextView solutionText;
        ImageView questionImage;
        ImageView answerStatus;
        ImageView solutionImage;
        LinearLayout solutionLayout;
        LinearLayout questionStatusLayout;
    }

    /**
     * answerType 1 titles the popup 'Your Answer' and 2 titles it 'Correct Answer'. textAnswer and
     * imageAnswer fill the answer slot for either type, and textSolution and imageSolution may add
     * a solution section. Empty strings mean nothing of that kind. The runnable runs later on the
     * handler's looper, so exceptions inside run() are not caught by this try block.
     */
    private void showAnswerPopup(View v, final int answerType,String textAnswer,String imageAnswer,String textSolution,String imageSolution, int answerStatus) {
        try {

            // pd is created anew in every getView, so this shows the dialog made for the most
            // recently drawn row, and the runnable dismisses that same dialog.
            final ProgressDialog shownPd = pd;
            shownPd.show();
            handler = new Handler();

            final View finalv = v;
            final String _yourAnswerText=textAnswer;
            final String _correctAnswerText=textSolution;
            final String _yourAnswerImage=imageAnswer;
            final String _solutionImage=imageSolution;
            final int _answerStatus = answerStatus;
            final Runnable r = new Runnable() {
                public void run() {
                    // The popup takes 90% of the display width and 60% of its height; on a 1080 by
                    // 1920 display that is 972 by 1152 pixels. The true argument makes it
                    // focusable, so it takes input.
                    int width=display.getWidth();
                    int height = display.getHeight();

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.popup_viewanswer, (ViewGroup) finalv.findViewById(R.id.ll_root));
                    answerPopup = new PopupWindow(layout, (int) Math.round(width * 0.9), (int) Math.round(height * 0.6), true);
                    answerPopup.showAtLocation(finalv, Gravity.CENTER_VERTICAL, 0, 0);

                    TextView answerTypeText=layout.findViewById(R.id.tvViewAnswerText);
                    TextView yourAnswerText=layout.findViewById(R.id.tvAnswerText);
                    ImageView yourAnswerImage=layout.findViewById(R.id.imgvAnswerImage);
                    TextView correctAnswerText=layout.findViewById(R.id.tvSolutionText);
                    ImageView correctAnswerImage=layout.findViewById(R.id.imgvSolutionImage);
                    LinearLayout correctAnswerLayout=layout.findViewById(R.id.ll_solution);

                    answerTypeText.setText(answerType == 1 ? "Your Answer" : "Correct Answer");
                    if (!_yourAnswerText.equals("")) {
                        yourAnswerText.setVisibility(View.VISIBLE);
                        yourAnswerText.setText(Html.fromHtml(_yourAnswerText));
                    } else {
                        yourAnswerText.setVisibility(View.GONE);
                    }

                    // Superscripts add top padding and subscripts add bottom padding, giving the
                    // raised or lowered glyphs room; if both appear, superscript wins.
                    if (_yourAnswerText.contains("<sup>")) {
                        yourAnswerText.setPadding(10, 10, 5, 10);
                    } else if (_yourAnswerText.contains("<sub>")) {
                        yourAnswerText.setPadding(10, 0, 5, 15);
                    }

                    if (!_yourAnswerImage.equals("")) {
                        yourAnswerImage.setVisibility(View.VISIBLE);
                        Bitmap b = BitmapFactory.decodeFile(_yourAnswerImage);
                        Bitmap ib=AppHelper.scaleBitmap(context, b, 0);
                        yourAnswerImage.setImageBitmap(ib);
                    } else {
                        yourAnswerImage.setVisibility(View.GONE);
                    }

                    // check if have solution to display
                    boolean haveSolution = false;
                    // A solution counts when its text is non-empty and differs from the answer
                    // text after trimming. Failing that, it counts when the image path is
                    // non-empty, differs from the answer's path, and the decoded images are not
                    // equal. So an answer 'x = 2' with solution ' x = 2 ' has no solution, and
                    // neither do two paths holding the same picture.
                    if (!_correctAnswerText.trim().equals("") && !_yourAnswerText.trim().equals(_correctAnswerText.trim())) haveSolution = true;
                    if (!haveSolution && !_solutionImage.trim().equals("") && !_yourAnswerImage.trim().equals(_solutionImage.trim())) {
                        if (!imagesMatch(_yourAnswerImage,_solutionImage)) haveSolution=true;
                    }

                    if (haveSolution) {
                        // && binds tighter than ||, so this reads (status 1 and type 1) or type 2.
                        // The Correct Answer link always shows the solution, but the Your Answer
                        // link shows it only for a right answer; with status 2 and type 1 it stays
                        // hidden.
                        if (_answerStatus == 1 && answerType == 1 || answerType == 2) {
                            correctAnswerLayout.setVisibility(View.VISIBLE);

                            if (!_correctAnswerText.equals("")) {
                                correctAnswerText.setVisibility(View.VISIBLE);
                                yourAnswerText.setText(Html.fromHtml(_yourAnswerText));
                                correctAnswerText.setText(Html.fromHtml(_correctAnswerText));
                            } else {
                                correctAnswerText.setVisibility(View.GONE);
                            }
                            if (!_solutionImage.equals("")) {
                                correctAnswerImage.setVisibility(View.VISIBLE);
                                Bitmap b = BitmapFactory.decodeFile(_solutionImage);
                                Bitmap ib = AppHelper.scaleBitmap(context, b, 0);
                                correctAnswerImage.setImageBitmap(ib);
                            } else {
                                correctAnswerImage.setVisibility(View.GONE);
                            }
                        } else {
                            correctAnswerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        correctAnswerLayout.setVisibility(View.GONE);
                    }
                    ImageView backbutton = layout.findViewById(R.id.iv_close);
                    backbutton.setOnClickListener(closeListener);

                    // The spinner goes away only after the popup is built, so it covers both the
                    // one-second wait and the setup.
                    if ((shownPd != null) && shownPd.isShowing())
                        shownPd.dismiss();
                }
            };

            // Because the Handler was made on the thread handling the click, the popup is built
            // there one second after the tap.
            handler.postDelayed(r, 1000);
        } catch (Exception e) {

        }
    }

    /**
     * Attached only to a popup's close icon, so by the time it runs answerPopup has been assigned.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answerPopup.dismiss();
        }
    };

    /**
     * Sets the whole text color, not just link color: white when pressed, grey when focused, the
     * link color otherwise, with the empty default set kept last. A failure such as a missing
     * color resource is ignored and leaves the view unchanged.
     */
    private void applyLinkColors(TextView v, Context context) {
        try {
            // text color per state
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_focused}, // focused
                    new int[]{}  // default
            };
            int[] colors = new int[]{
                    context.getResources().getColor(R.color.white),
                    context.getResources().getColor(R.color.grey),
                    context.getResources().getColor(R.color.linkcolor)
            };
            ColorStateList linkColors = new ColorStateList(states, colors);
            //
            // to give focus to links, need this
            //

            v.setFocusable(true);
            v.setClickable(true);
            v.setTextColor(linkColors);
        }catch(Exception e) {

        }
    }

    /**
     * True only when both paths are non-empty and both bitmaps, decoded and scaled from file on
     * each call, match in size, configuration and pixels under Bitmap.sameAs.
     */
    private boolean imagesMatch(String filepath1,String filepath2) {
        if (filepath1.equals("") || filepath2.equals("")) return false;

        Bitmap b = BitmapFactory.decodeFile(filepath1);
        Bitmap bitmap1 = AppHelper.scaleBitmap(context, b, 0);

        b = BitmapFactory.decodeFile(filepath2);
        Bitmap bitmap2 = AppHelper.scaleBitmap(context, b, 0);

        return bitmap1.sameAs(bitmap2);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ReviewViewHolder holder = null;

        // A new dialog is made for every row drawn. It is an indeterminate spinner that neither an
        // outside touch nor the back key can cancel, so only the popup runnable dismisses it.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);

        try {
            //  get item data
            ReviewItem rowItem = getItem(position);

            //  get view inflater
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows keep their earlier state, so each visibility below is set explicitly
            // for every item rather than left as the layout had it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_reviewallq, null);
                holder = new ReviewViewHolder();
                holder.questionNo = convertView.findViewById(R.id.QuestionNo);
                holder.questionText = convertView.findViewById(R.id.Question);
                holder.questionText2 = convertView.findViewById(R.id.Question2);
                holder.questionImage = convertView.findViewById(R.id.QuestionImage);
                holder.answerStatus = convertView.findViewById(R.id.AnswerStatus);
                holder.questionStatusLayout = convertView.findViewById(R.id.ll_questionstatus);
                holder.yourAnswerLink = convertView.findViewById(R.id.linkyouranswer);
                holder.correctAnswerLink = convertView.findViewById(R.id.linkcorrectanswer);
                holder.separatorText=convertView.findViewById(R.id.txteperator);
                holder.solutionLayout = convertView.findViewById(R.id.ll_solution);
                holder.solutionText = convertView.findViewById(R.id.tvSolutionText);
                holder.solutionImage = convertView.findViewById(R.id.imgvSolutionImage);
                convertView.setTag(holder);
            } else {
                holder = (ReviewViewHolder) convertView.getTag();
            }

            // show data in text and image views
            holder.questionNo.setText(rowItem.getQuestionNo());
            if (!rowItem.getQuestionText().equals("")) {
                holder.questionText.setVisibility(View.VISIBLE);
                holder.questionText.setText(Html.fromHtml(rowItem.getQuestionText()));
            } else {
                holder.questionText.setVisibility(View.GONE);
            }
            if (!rowItem.getQuestionImage().equals("")) {
                holder.questionImage.setVisibility(View.VISIBLE);
                Bitmap b = BitmapFactory.decodeFile(rowItem.getQuestionImage());
                Bitmap ib = AppHelper.scaleBitmap(context, b, 0);
                holder.questionImage.setImageBitmap(ib);
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
            if (!rowItem.getQuestionText2().equals("")) {
                holder.questionText2.setVisibility(View.VISIBLE);
                holder.questionText2.setText(Html.fromHtml(rowItem.getQuestionText2()));
            } else {
                holder.questionText2.setVisibility(View.GONE);
            }
            // question number is placed on the left of the question text,
            // so align it when the start of the text contains superscripts or subscripts;
            // the line length is judged on the text without the sup/sub tags
            try {
                String qText = AppHelper.unescapeHtml(rowItem.getQuestionText());
                String qStart = qText;
                // Only the first 60 characters decide whether the text starts with a tag. For
                // example, a 70-character text with <sup> early and 58 characters once tags are
                // removed pads only the number by 13 at the top; a 30-character one pads both
                // views. Any error is ignored, leaving the views unaligned.
                if (qText.length() >= 60) qStart = qText.substring(0, 60);
                String qClean = qText.replace("<sup>", "").replace("</sup>", "").replace("<sub>", "").replace("</sub>", "");
                // Reset first, since a reused row may still carry another item's 13-pixel offsets.
                holder.questionNo.setPadding(0, 0, 5, 0);
                holder.questionText.setPadding(0, 0, 5, 0);
                if (qStart.contains("<sup>")) {
                    if (qClean.length() >= 49) {
                        // when text longer than one line, then just align to top, needs extra padding..
                        holder.questionNo.setPadding(0, 13, 5, 0);
                    } else {
                        holder.questionNo.setPadding(0, 13, 5, 0);
                        holder.questionText.setPadding(0, 13, 5, 0);
                    }
                } else if (qStart.contains("<sub>")) {
                    holder.questionNo.setPadding(0, 0, 5, 13);
                    holder.questionText.setPadding(0, 0, 5, 13);
                }
            }catch (Exception e) {}

            // Status 1 shows the check icon and only Your Answer, and 2 shows the cancel icon with
            // both links and the separator. Status 3 shows the no-attempt icon and only Correct
            // Answer. Any other value leaves a recycled row's icon and links as they were.
            if (rowItem.getAnswerStatus() == 1) {
                holder.answerStatus.setImageResource(R.mipmap.ic_checked);
                holder.correctAnswerLink.setVisibility(View.GONE);
                holder.yourAnswerLink.setVisibility(View.VISIBLE);
                holder.yourAnswerLink.setPadding(15,0,0,0);
                SpannableString content = new SpannableString("Your Answer");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.yourAnswerLink.setText(content);
                holder.separatorText.setVisibility(View.GONE);
            } else {
                if (rowItem.getAnswerStatus() == 2) {
                    holder.answerStatus.setImageResource(R.mipmap.ic_cancel);
                    holder.yourAnswerLink.setVisibility(View.VISIBLE);
                    holder.yourAnswerLink.setPadding(15,0,15,0);
                    SpannableString content = new SpannableString("Your Answer");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    holder.yourAnswerLink.setText(content);
                    holder.separatorText.setVisibility(View.VISIBLE);

                    holder.correctAnswerLink.setVisibility(View.VISIBLE);
                    holder.correctAnswerLink.setPadding(15,0,0,0);
                    SpannableString content2 = new SpannableString("Correct Answer");
                    content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                    holder.correctAnswerLink.setText(content2);
                } else if (rowItem.getAnswerStatus() == 3) {
                    holder.answerStatus.setImageResource(R.mipmap.ic_noattempt);
                    holder.yourAnswerLink.setVisibility(View.GONE);
                    holder.correctAnswerLink.setVisibility(View.VISIBLE);
                    holder.correctAnswerLink.setPadding(15,0,0,0);
                    SpannableString content = new SpannableString("Correct Answer");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    holder.correctAnswerLink.setText(content);
                    holder.separatorText.setVisibility(View.GONE);
                }
            }

            // Copied to finals so the listeners capture this item's values. The Your Answer
            // listener is replaced on every call, but the Correct Answer one only when that link
            // is shown.
            final String yourAnswerText=rowItem.getYourAnswerText();
            final String correctAnswerText=rowItem.getCorrectAnswerText();
            final String yourAnswerImage=rowItem.getYourAnswerImage();
            final String correctAnswerImage=rowItem.getCorrectAnswerImage();
            final String solutionText =rowItem.getSolutionText();
            final String solutionImage=rowItem.getSolutionImage();
            final int answerStatus = rowItem.getAnswerStatus();

            applyLinkColors(holder.yourAnswerLink,context);
            holder.yourAnswerLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both links pass solutionText and solutionImage as the solution part, while
                    // the correct-answer pair only fills the answer slot for type 2.
                    showAnswerPopup(v,1,yourAnswerText,yourAnswerImage,solutionText,solutionImage,answerStatus);
                }
            });
            if (rowItem.getAnswerStatus() != 1) {
                applyLinkColors(holder.correctAnswerLink, context);
                holder.correctAnswerLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswerPopup(v,2,correctAnswerText,correctAnswerImage,solutionText,solutionImage,answerStatus);
                    }
                });
            }
        } catch(Exception e) {
        } finally {
            // Returning from finally discards any exception from the try, so a row that failed
            // part way is returned partly filled; if inflation failed, this is the convertView
            // passed in, possibly null.
            return convertView;
        }
    }

}
