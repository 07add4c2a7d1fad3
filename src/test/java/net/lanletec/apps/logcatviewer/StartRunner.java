/*
 * Launches the app's launcher activity under Robolectric and waits for the log list to fill. It
 * prints the rows that were laid out, then draws the whole window into a PNG. The activity class
 * comes from the package manager's launch intent, not from a hard-coded name. Between short real
 * sleeps the main looper is drained, so results that background work posts to the main thread
 * reach the list. The 360x640 dp xhdpi qualifiers fix the window size that is drawn.
 */
package net.lanletec.apps.logcatviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would: prints each log line that the list shows
 * and writes the screen to target/screen.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity that carries the launcher category in the merged manifest; a null
        // intent here means none is declared, and the next line then throws a
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and the first layout pass, so the views below exist
        // and are measured.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.log_recycler_view);
        // Waits at most 100 rounds of 50 ms, about 5 s, and stops as soon as any row is attached;
        // an empty list after that is not an error, and nothing gets printed.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Only attached child views are read, which are the rows laid out in the visible area, not
        // every adapter item, so the output is at most one screen of lines.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
