package in.lantevio.www.smartlearningin;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, made on first use.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Built as Volley.newRequestQueue builds it, without that class, whose path for Androids
        // before 2.3 needs the Apache HTTP client, which later Androids no longer ship.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // start launches the cache and network threads. Requests added before it never run.
        requestQueue.start();
    }

    /**
     * Synchronized so that two threads calling at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
