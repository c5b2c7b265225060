package in.lantevio.www.smartlearningin;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

/**
 * Application subclass that sets up the shared image loader before any activity runs.
 */
public class initialiseSmartStudyApp extends Application {
    public static void initImageLoader(Context context) {
        e_2.a_2 config = new e_2.a_2(context);
        config.a(3);
        config.a();
        config.a(new com.b.a.a.a.b.c_2());
        // 104857600 bytes is 100 MiB, that is 100 × 1024 × 1024.
        config.b(104857600);
        config.a(com.b.a.b.a.g.LIFO);

        d_2.a().a(config.b());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty builder enables no VM checks, so this replaces the VM policy with one that
        // detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        // Must run before any adapter requests an image through the loader singleton.
        initImageLoader(getApplicationContext());
    }
}
