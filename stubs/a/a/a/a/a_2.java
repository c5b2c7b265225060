package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated library class (a.a.a.a.a) that could not be identified. DemoActivity
 * makes one with itself and calls a() when it opens and when Back leaves the app; what the library
 * did then is unknown, so this one does nothing.
 */
public class a_2 {

    public a_2(Context context) {
    }

    public void a() {
    }
}
