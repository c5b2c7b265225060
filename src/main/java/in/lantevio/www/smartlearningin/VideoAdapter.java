/*
 * Binds video items to list rows, showing a thumbnail loaded asynchronously through Universal
 * Image Loader and a caption built from the formatted launch date and the title. Rows are inflated
 * once and reused through a holder kept in the view's tag. One set of display options from the
 * constructor and one loading listener serve every row, and the listener fades a thumbnail URL in
 * only on its first successful load.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<VideoItem> {
    
    Context context;
    FirebaseAnalytics analytics;
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * One listener instance serves every row of this adapter.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new VideoAdapter.FadeInImageListener();


    public VideoAdapter(Context context, int resourceId,
                        List<VideoItem> items, FirebaseAnalytics analytics) {
        super(context, resourceId, items);
        this.context = context;
        this.analytics = analytics;
        // Rows show a default drawable while loading or for an empty URL and a failure drawable on
        // error; images are cached in memory and on disk, scaled exactly, faded in over 300 ms and
        // decoded as RGB_565.
        this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader_default)
                .showImageForEmptyUri(R.drawable.loader_default)
                .showImageOnFail(R.drawable.loader_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /*private view holder class*/
    private class VideoViewHolder {
        ImageView thumbnail;
        TextView launchedDate;
        LinearLayout container;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A load failure is caught and ignored, so the row keeps whatever the recycled view
        // showed before.
        try {
            VideoViewHolder holder;
            final VideoItem rowItem = getItem(position);
            rowItem.getVideoId();

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Without a view to recycle, a row is inflated and its three views are looked up once
            // and kept in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_single_video_5, null);
                holder = new VideoViewHolder();

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
                holder.launchedDate = (TextView) convertView.findViewById(R.id.video_launched_date);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_completeitem);
                convertView.setTag(holder);
            } else
                holder = (VideoViewHolder) convertView.getTag();

            // Set visible on each bind so a recycled row always shows its caption.
            holder.launchedDate.setVisibility(View.VISIBLE);
            
            // A launched date that does not parse with dateTimeFormat is shown as it came.
            String parsedDateString  = rowItem.getLaunchedDate();
            try {
                parsedDateString = AppHelper.longDateFormat.format(AppHelper.dateTimeFormat.parse(rowItem.getLaunchedDate()));
            } catch (Exception e) {
            }
            // The caption is the date and the title joined by ": ".
            holder.launchedDate.setText(parsedDateString+": "+rowItem.getTitle());
            rowItem.getVideoUrl();
            // The loader fetches the thumbnail off the main thread and shows the loading drawable
            // on the view until it arrives.
            ImageLoader.getInstance().displayImage(rowItem.getThumbnailUrl(), holder.thumbnail, displayOptions, imageListener);
        }
        catch (Exception e){
            e.getMessage();
        }
        return convertView;
    }

    // Fades a thumbnail in only the first time its URL is shown
    private static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Static, so the record of shown URLs is shared by all adapters and kept for the life of
         * the process; entries are only ever added.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    // Runs a 500 ms fade the first time this URL loads; later loads of the same
                    // URL get no extra animation here.
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
