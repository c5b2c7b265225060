/*
 * Supplies spinner rows from parallel arrays indexed by position, with labels setting the count.
 * getView inflates a layout chosen by style on each call, but only style 4 fills it. Such a row
 * gets a number, a label with an optional ' (Free)' suffix and a done or partial status icon, or a
 * dashed divider when the label is '----------'.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerStatusAdapter extends BaseAdapter {

    Context context;
    /**
     * labels, numbers, statuses, freeFlags and keys are read at the same index, so each must be at
     * least as long as labels.
     */
    String[] labels;
    String[] numbers;
    int[] statuses;
    LayoutInflater inflater;
    int[] freeFlags;
    int style=0;
    int viewWidth=0;
    String[] keys;
    int displayMode=0;

    public SpinnerStatusAdapter(Context context, String[] labels, String[] numbersList, int[] statuses, int viewStyle, int width, int[] freeFlags,String[] tag, int mode) {
        this.context = context;
        this.labels = labels;
        this.numbers=numbersList;
        this.statuses=statuses;
        this.style=viewStyle;
        this.viewWidth=width;
        this.freeFlags=freeFlags;
        this.keys=tag;
        this.displayMode=mode;
        inflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    /**
     * No item objects or ids are kept; callers work with positions alone.
     */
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
        // The recycled view is never reused for styles 1 to 4; a fresh row is inflated each time.
        // Any other style returns the passed view unchanged.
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

        if (style == 4) {
            TextView txtItemNo = view.findViewById(R.id.textView2);
            TextView txtItemText = view.findViewById(R.id.textView);
            ImageView imgvItemStatusIcon = (ImageView) view.findViewById(R.id.imageView2);
            if (labels[i].equals("----------") ) {
                // divider
                txtItemNo.setText("");
                txtItemText.setText("- - - - - - - - - -");
                imgvItemStatusIcon.setVisibility(View.GONE);
            } else {
                String extraText = "";
                // The suffix needs a free flag of 0 and a zero from AppHelper.getExtraAccessFlag
                // for this row's key. Display modes 1 and 2 always drop it.
                if (freeFlags[i]==0) {
                    if (AppHelper.getExtraAccessFlag(0,keys[i])==0) {
                        extraText=" (Free)";
                    }
                }
                if (displayMode==2 || displayMode==1) extraText="";
                txtItemNo.setText(numbers[i]);
                txtItemText.setText(labels[i] + extraText);
                // Caps the label at 70% of viewWidth, e.g. 1000 - 300 = 700 pixels.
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
