/*
 * Builds StartActivity as a visible window at a fixed 360×640 dp xhdpi size with native graphics,
 * draws its decor view into a bitmap written out as a PNG, and then walks the view tree printing
 * what is on screen.
 */
package in.lantevio.www.smartlearningin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B -q test -Dtest=StartScreen), not one of the tests: starts the
 * local server and the launcher, StartActivity, in Robolectric, saves the first screen as
 * target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void show() throws Exception {
        LocalServer.start();
        // visible() attaches the window, so layout gives the decor view the non-zero width and
        // height that createBitmap needs.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen (target/start-screen.png):");
        print(root);
    }

    /**
     * Depth-first walk: hidden views and their children are skipped, a TextView (buttons included)
     * prints its text, and a Spinner prints its selected item in brackets. A TextView with empty
     * text prints nothing, because it is not a ViewGroup.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        else if (view instanceof Spinner)
            System.out.println("  [" + ((Spinner) view).getSelectedItem() + "]");
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
