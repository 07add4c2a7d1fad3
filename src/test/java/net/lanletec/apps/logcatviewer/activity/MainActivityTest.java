package net.lanletec.apps.logcatviewer.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;

import net.lanletec.apps.logcatviewer.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DEBUG = "12-18 10:00:00.000 D/Net( 100): debug line";
    private static final String INFO = "12-18 10:00:01.000 I/Net( 100): info line";
    private static final String WARN = "12-18 10:00:02.000 W/Disk( 200): warn line";
    private static final String ERROR = "12-18 10:00:03.000 E/Disk( 200): error line";

    @Before
    public void setUp() throws IOException {
        // Each LogProcessTask polls for ever, so every test gets its own thread for it.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        write(DEBUG, INFO, WARN, ERROR);
    }

    @Test
    public void listShowsBufferLinesColouredByPriority() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.log_recycler_view);

        awaitLines(list, 4);
        assertEquals(ERROR, line(list, 3).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.log_debug), line(list, 0).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.log_info), line(list, 1).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.log_warn), line(list, 2).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.log_error), line(list, 3).getCurrentTextColor());
    }

    private static void write(String... lines) throws IOException {
        try (FileWriter writer = new FileWriter(new File(System.getenv("LOGCAT_BUFFER")))) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    private static void awaitLines(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private static TextView line(RecyclerView list, int position) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }
}
