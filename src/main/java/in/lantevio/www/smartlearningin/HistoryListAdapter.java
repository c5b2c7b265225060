/*
 * Turns a list of history entries into list rows, each with a serial number, a reformatted date
 * and an HTML message with tappable web links. getView reuses a row the list passes back, reaching
 * its three text views through a holder kept in the row's tag, fills them from the item at that
 * position, and then styles the message links with applyLinkStyle.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.text.util.LinkifyCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<HistoryItem> {

    /**
     * Used for resource lookups and the layout inflater; the same context is also handed to the
     * superclass.
     */
    Context context;

    public HistoryListAdapter(Context context, int resourceId, List<HistoryItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * Sets per-state link colors and makes the view focusable and clickable so link spans can
     * react to touch. State sets are matched in order, so the empty default set must stay last;
     * placed first, it would match every state and hide the pressed and focused colors.
     */
    private void applyLinkStyle(TextView v) {
        // link color per state
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{}  // default
        };
        int[] colors = new int[] {
                context.getResources().getColor(R.color.red),
                context.getResources().getColor(R.color.grey),
                context.getResources().getColor(R.color.linkcolor)
        };
        ColorStateList linkColors = new ColorStateList(states, colors);
        //
        // to give focus to links, need this
        //

        v.setFocusable(true);
        v.setClickable(true);
        v.setLinkTextColor(linkColors);
    }
    /*private view holder class*/
    private class HistoryViewHolder {
        TextView numberView;
        TextView dateView;
        TextView messageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;
        HistoryItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no row to reuse, so one is inflated and its views are looked up
        // once and cached in the tag; otherwise the cached holder is read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new HistoryViewHolder();
            holder.numberView = convertView.findViewById(R.id.sr);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.messageView = convertView.findViewById(R.id.message);

            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        holder.numberView.setText(rowItem.getSerialNo() + ". ");
        // The date needs at least three '-' separated parts, or reading bits[2] throws. A second
        // part of 01 to 12 becomes a month abbreviation, so parts A-03-B show as ' (A-Mar-B)'; any
        // other value is kept.
        String[] bits = rowItem.getDate().split("-");
        if (bits[1].equals("01")) bits[1]="Jan";
        else if (bits[1].equals("02")) bits[1]="Feb";
        else if (bits[1].equals("03")) bits[1]="Mar";
        else if (bits[1].equals("04")) bits[1]="Apr";
        else if (bits[1].equals("05")) bits[1]="May";
        else if (bits[1].equals("06")) bits[1]="Jun";
        else if (bits[1].equals("07")) bits[1]="Jul";
        else if (bits[1].equals("08")) bits[1]="Aug";
        else if (bits[1].equals("09")) bits[1]="Sep";
        else if (bits[1].equals("10")) bits[1]="Oct";
        else if (bits[1].equals("11")) bits[1]="Nov";
        else if (bits[1].equals("12")) bits[1]="Dec";

        holder.dateView.setText(" ("+bits[0]+"-"+bits[1]+"-"+bits[2]+")");
        // Web URLs are linkified on top of the HTML, and the movement method makes the links
        // clickable. Linking by pattern keeps the HTML's own anchors, which an auto-link mask
        // would strip.
        Spannable message = (Spannable) Html.fromHtml(rowItem.getMessage());
        LinkifyCompat.addLinks(message, Patterns.WEB_URL, "http://", new String[]{"https://"}, Linkify.sUrlMatchFilter, null);
        holder.messageView.setText(message);
        holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        applyLinkStyle(holder.messageView);

        return convertView;
    }

}
