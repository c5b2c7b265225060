package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Custom Tabs support library (android.support.customtabs), which no package
 * registry serves. A tab is a browser page here: launchUrl opens the address with a VIEW intent,
 * carrying the toolbar colour the builder was given.
 */
public final class CustomTabsIntent {

    /**
     * Unlike the library's constant, this key lacks the ".extra" segment.
     */
    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.TOOLBAR_COLOR";

    public final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
