/*
 * Runs at app start: installs a StrictMode VM policy with no checks set and configures the shared
 * image loader the adapters use.
 */
package in.lantevio.www.smartlearningin;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class initialiseSmartStudyApp extends Application {
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 104857600 bytes is 100 MiB of disk cache, with file names taken from the MD5 of each
        // image URL.
        config.diskCacheSize(104857600);
        // LIFO means the most recently requested images load first, such as rows just scrolled
        // into view.
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        initImageLoader(getApplicationContext());
    }
}
