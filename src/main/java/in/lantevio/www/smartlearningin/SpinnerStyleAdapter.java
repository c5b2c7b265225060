/*
 * Supplies spinner rows from parallel arrays indexed by position. Style 1 shows an image whose
 * resource id is stored as text in labels, style 2 a label, and styles 3 and 4 a number and a
 * label. Every style draws a done or partial icon from statuses and turns the label '----------'
 * into a divider. Rows numbered '1. ' or '2. ' gain a ' (Free)' mark when the access level is 0
 * and AppHelper reports no extra access for that position and user key; style 4 never shows it.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerStyleAdapter extends BaseAdapter {

    Context context;
    /**
     * labels, numbers and statuses are read at the same index; labels sets the count, so the other
     * two must be at least as long.
     */
    String[] labels;
    String[] numbers;
    int[] statuses;
    LayoutInflater inflater;
    int style=0;
    int viewWidth=0;
    /**
     * Only a value of 0 allows the free mark.
     */
    int accessLevel=0;
    String userKey="";

    public SpinnerStyleAdapter(Context context, String[] labels, String[] numbersList, int[] statuses, int viewStyle, int width, int access,String uKey) {
        this.context = context;
        this.labels = labels;
        this.numbers=numbersList;
        this.statuses=statuses;
        this.style=viewStyle;
        this.viewWidth=width;
        this.accessLevel=access;
        this.userKey=uKey;
        inflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int i){
        return null;
    }

    @Override
    public long getItemId(int i){
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored; a style outside
        // 1 to 4 returns the passed view unchanged.
        if (style == 1) {
            view = inflater.inflate(R.layout.spinner_style_image, null);
        }else if (style == 2) {
            view = inflater.inflate(R.layout.spinner_style_text, null);
        }else if (style == 3 || style == 4) {
            view = inflater.inflate(R.layout.spinner_style_text_text, null);
        }


        String status = "";
        if (statuses[i]==2) {
            status = "P";
        }else if (statuses[i]==1) {
            status = "D";
        }
        String extraText = "";
        if (style == 1) {

            ImageView imgvExpand = view.findViewById(R.id.imageView);
            ImageView imgvStatus = view.findViewById(R.id.imageView2);
            TextView lblText = view.findViewById(R.id.textView);
            if (labels[i].equals("----------") ) {
                // divider
                imgvExpand.setImageResource(R.drawable.ch_break);
                lblText.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.GONE);
            } else {
                // With access level 0, the row numbered '2. ' at position 1 is marked free when
                // getExtraAccessFlag(1, userKey) returns 0; a row numbered '3. ' never is.
                if (accessLevel==0 && (numbers[i].equals("1. ") || numbers[i].equals("2. "))) {
                    if (AppHelper.getExtraAccessFlag(i,userKey)==0) {
                        extraText = " (Free)";
                    }
                }
                // In style 1 each non-divider label must be a decimal resource id, or parseInt
                // throws. The image may take 75% of the width, e.g. 600 of 800 pixels, and
                // adjustViewBounds keeps its aspect ratio as it scales.
                imgvExpand.setImageResource(Integer.parseInt(labels[i]));
                imgvExpand.setMaxWidth(viewWidth-(int)(0.25 * viewWidth));
                imgvExpand.setAdjustViewBounds(true);
                // The text view shows only the free mark; without one it keeps the layout's own
                // text.
                if (!extraText.equals("")) lblText.setText(extraText);

                if (statuses[i]==1) {
                    imgvStatus.setVisibility(View.VISIBLE);
                    imgvStatus.setImageResource(R.mipmap.ic_done);
                } else if (statuses[i]==2) {
                    imgvStatus.setVisibility(View.VISIBLE);
                    imgvStatus.setImageResource(R.mipmap.ic_partial);
                } else {
                    imgvStatus.setVisibility(View.GONE);
                }
            }


        } else if (style == 2) {
            TextView txtItemText = view.findViewById(R.id.textView);
            ImageView imgvItemStatusIcon = view.findViewById(R.id.imageView2);
            if (labels[i].equals("----------") ) {
                // divider
                txtItemText.setText("- - - - - - - - - -");
                imgvItemStatusIcon.setVisibility(View.GONE);
            } else {
                if (accessLevel==0 && (numbers[i].equals("1. ") || numbers[i].equals("2. "))) {
                    if (AppHelper.getExtraAccessFlag(i,userKey)==0) {
                        extraText = " (Free)";
                    }
                }
                txtItemText.setText(labels[i] + extraText);

                if (statuses[i]==1) {
                    imgvItemStatusIcon.setVisibility(View.VISIBLE);
                    imgvItemStatusIcon.setImageResource(R.mipmap.ic_done);
                } else if (statuses[i]==2) {
                    imgvItemStatusIcon.setVisibility(View.VISIBLE);
                    imgvItemStatusIcon.setImageResource(R.mipmap.ic_partial);
                } else {
                    imgvItemStatusIcon.setVisibility(View.GONE);
                }
            }


        } else if (style == 3 || style == 4) {
            TextView txtItemNo = view.findViewById(R.id.textView2);
            TextView txtItemText = view.findViewById(R.id.textView);
            ImageView imgvItemStatusIcon = view.findViewById(R.id.imageView2);
            if (labels[i].equals("----------") ) {
                // divider
                txtItemNo.setText("");
                txtItemText.setText("- - - - - - - - - -");
                imgvItemStatusIcon.setVisibility(View.GONE);
            } else {
                // This check is the only difference between styles 3 and 4.
                if (style == 3) {
                    if (accessLevel==0 && (numbers[i].equals("1. ") || numbers[i].equals("2. "))) {
                        if (AppHelper.getExtraAccessFlag(i,userKey)==0) {
                            extraText = " (Free)";
                        }
                    }
                }
                txtItemNo.setText(numbers[i]);
                txtItemText.setText(labels[i] + extraText);
                // Caps the label at 70% of viewWidth, e.g. 700 of 1000 pixels.
                txtItemText.setMaxWidth(viewWidth - (int)(0.3 * viewWidth));
                if (statuses[i]==1) {
                    imgvItemStatusIcon.setVisibility(View.VISIBLE);
                    imgvItemStatusIcon.setImageResource(R.mipmap.ic_done);
                } else if (statuses[i]==2) {
                    imgvItemStatusIcon.setVisibility(View.VISIBLE);
                    imgvItemStatusIcon.setImageResource(R.mipmap.ic_partial);
                } else {
                    imgvItemStatusIcon.setVisibility(View.GONE);
                }
            }

        }

        return view;
    }
}
