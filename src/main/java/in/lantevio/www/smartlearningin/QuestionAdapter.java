/*
 * Binds question items to list rows, showing the number, HTML text before and after an optional
 * image, an answered or not-answered mark and a review star. Each row is inflated once, and its
 * child views are kept in a holder in the view's tag, so recycled rows skip the lookups. Because
 * rows are reused, every visibility and padding is set on each call, and extra top or bottom
 * padding is added when the question text has superscript or subscript markup.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class QuestionAdapter extends ArrayAdapter<QuestionItem> {

    /**
     * Used to get the layout inflater and passed to the bitmap scaling helper.
     */
    Context context;

    public QuestionAdapter(Context context, int resourceId, List<QuestionItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class QuestionViewHolder {
        TextView questionNo,question,question2,questionStatusText;
        ImageView questionImage,questionStatus,reviewIcon;
        LinearLayout reviewLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            QuestionViewHolder holder;
            QuestionItem rowItem = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its views are looked up once.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_viewallq, null);
                holder = new QuestionViewHolder();

                holder.questionNo = (TextView) convertView.findViewById(R.id.QuestionNo);
                holder.question = (TextView) convertView.findViewById(R.id.Question);
                holder.question2 = (TextView) convertView.findViewById(R.id.Question2);
                holder.questionImage = (ImageView) convertView.findViewById(R.id.QuestionImage);
                holder.questionStatus = (ImageView) convertView.findViewById(R.id.QuestionStatus);
                holder.reviewIcon = (ImageView) convertView.findViewById(R.id.QuestionIsForReview);
                holder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.ll_QuestionIsForReview);
                holder.questionStatusText = (TextView) convertView.findViewById(R.id.QuestionStatusTxt);

                convertView.setTag(holder);
            } else
                holder = (QuestionViewHolder) convertView.getTag();


            // A question number of 3 shows as "3) ".
            holder.questionNo.setText(rowItem.getQuestionNo() + ") ");

            // Visibility is set in both branches so a recycled row that hid this view for an empty
            // question shows it again.
            if (!rowItem.getQuestionText().equals("")) {
                holder.question.setVisibility(View.VISIBLE);
                holder.question.setText(Html.fromHtml(rowItem.getQuestionText()));
            } else {
                holder.question.setVisibility(View.GONE);
            }

            if(!rowItem.getImagePath().equals("")) {
                holder.questionImage.setVisibility(View.VISIBLE);
                // The image is decoded from the local file path on every bind and then scaled by
                // the app helper before display.
                Bitmap bitmap = BitmapFactory.decodeFile(rowItem.getImagePath());
                bitmap = AppHelper.scaleBitmap(context,bitmap,0);
                holder.questionImage.setImageBitmap(bitmap);
            }
            else{
                holder.questionImage.setVisibility(View.GONE);
            }

            if (!rowItem.getQuestionText2().equals("")) {
                holder.question2.setVisibility(View.VISIBLE);
                holder.question2.setText(Html.fromHtml(rowItem.getQuestionText2()));
            } else {
                holder.question2.setVisibility(View.GONE);
            }

            //----TO ADD SPACE FOR SUP AND SUB TAGS
            try{
                // The padding checks look at no more than the first 60 characters of the unescaped
                // question, while qClean always holds the full text without sup and sub tags.
                String qText = AppHelper.unescapeHtml(rowItem.getQuestionText());
                String qClean;
                int length = 60;
                if (qText.length() >= length){
                    qClean = qText.replace("<sup>","").replace("</sup>","").replace("<sub>","").replace("</sub>","");
                    qText = qText.substring(0, length);
                }
                else{
                    qClean = qText.replace("<sup>","").replace("</sup>","").replace("<sub>","").replace("</sub>","");
                }

                // Paddings are reset first so a row recycled from a sup or sub question does not
                // keep its extra space.
                holder.questionNo.setPadding(0, 0, 5, 0);
                holder.question.setPadding(0, 0, 5, 0);

                if (qText.contains("<sup>")) {
                    // For example, a question with <sup> in its first 60 characters whose tag-free
                    // text has 49 or more characters pads only the number by 13 on top, while a
                    // shorter one pads both the number and the question.
                    if (qClean.length() >= 49) {
                        holder.questionNo.setPadding(0, 13, 5, 0);
                    } else {
                        holder.questionNo.setPadding(0, 13, 5, 0);
                        holder.question.setPadding(0, 13, 5, 0);
                    }
                } else if (qText.contains("<sub>")) {
                    holder.questionNo.setPadding(0, 0, 5, 13);
                    holder.question.setPadding(0, 0, 5, 13);
                }
            }
            catch (Exception e){}


            // Only a status of 1 counts as answered; any other value shows the cancel icon.
            if (rowItem.getStatus() == 1) {
                holder.questionStatus.setImageResource(R.mipmap.ic_checked);
                holder.questionStatusText.setText("(Answered)");
            }
            else {
                holder.questionStatus.setImageResource(R.mipmap.ic_cancel);
                holder.questionStatusText.setText("(Not Answered)");
            }

            // Only a review flag of 1 shows the star row.
            if (rowItem.getReviewFlag() == 1) {
                holder.reviewLayout.setVisibility(View.VISIBLE);
                holder.reviewIcon.setImageResource(R.mipmap.ic_star);
            } else {
                holder.reviewLayout.setVisibility(View.GONE);
            }

        }
        catch (Exception e){}
        // Any exception stops binding, and the row is returned with whatever fields were set
        // before it.
        return convertView;
    }
}
