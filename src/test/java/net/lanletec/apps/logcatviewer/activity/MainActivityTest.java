/*
 * Drives MainActivity under Robolectric against a plain text log file that the tests write line by
 * line, and checks what the toolbar, dialogs, list, search box, settings screen and ad area do.
 * The activity's polling task runs on real threads. For that reason every check that waits on it
 * loops over real sleeps and main-looper idling (idleFor, await, awaitLines) until the adapter
 * count matches, failing after about 10 s. Each test starts from the same four lines, one each of
 * priorities D, I, W and E. Line positions in the assertions count from the oldest line at 0.
 */
package net.lanletec.apps.logcatviewer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import net.lanletec.apps.logcatviewer.LanletecApp;
import net.lanletec.apps.logcatviewer.R;
import net.lanletec.apps.logcatviewer.util.PreferenceUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read once when the class loads; if LOGCAT_BUFFER is unset, new File(null) throws and every
     * test in the class fails.
     */
    private static final File BUFFER = new File(System.getenv("LOGCAT_BUFFER"));
    /**
     * Each line has the form "date time P/Tag( pid): message", where the letter P sets the colour
     * that the list uses.
     */
    private static final String DEBUG = "12-18 10:00:00.000 D/Net( 100): debug line";
    private static final String INFO = "12-18 10:00:01.000 I/Net( 100): info line";
    /**
     * WARN and ERROR share the tag Disk, so the search test's "DISK" matches exactly these two of
     * the four lines.
     */
    private static final String WARN = "12-18 10:00:02.000 W/Disk( 200): warn line";
    private static final String ERROR = "12-18 10:00:03.000 E/Disk( 200): error line";

    @Before
    public void setUp() throws IOException {
        // Each LogProcessTask polls for ever, so every test gets its own thread for it.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Deleting first and then appending makes every test begin with exactly four lines; delete
        // just returns false when the file is absent.
        BUFFER.delete();
        append(DEBUG, INFO, WARN, ERROR);
    }

    @Test
    public void startShowsToolbarActionsListAndAdArea() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work that start posted to the main thread, such as inflating the toolbar menu,
        // before the menu is counted.
        shadowOf(getMainLooper()).idle();

        assertEquals(4, menu(activity).size());
        assertTrue(list(activity).isShown());
        assertTrue(activity.findViewById(R.id.ad_view).isShown());
    }

    @Test
    public void rootRequestGrantsWithoutWarning() {
        Robolectric.setupActivity(MainActivity.class);

        // With the environment's default setup the root request succeeds, so no alert dialog of
        // any kind has been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void blankProbeShowsSupportDialogAndStartsNoTask() {
        // Removes the file that setUp wrote, so the start-up probe reads nothing and the activity
        // takes its blank-output path.
        BUFFER.delete();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.prompt_support_title), shadowOf(dialog).getTitle());
        // The app singleton holds the running task in this field; null shows that no polling
        // began.
        assertNull(LanletecApp.getInstance().logProcessTask);
    }

    @Test
    public void listShowsNewestLinesColouredByPriorityAndFollowsTheBuffer() throws Exception {
        BUFFER.delete();
        // 50 verbose filler lines plus the five lines below give 55, at positions 0 to 54.
        for (int i = 0; i < 50; i++) {
            append("12-18 09:00:00.000 V/Fill( 1): line " + i);
        }
        append(DEBUG, INFO, WARN, ERROR, "12-18 10:00:04.000 A/Core( 300): assert line");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);

        awaitLines(list, 55);
        // Position 54 is the last of the 55 lines, so the list has scrolled to the end.
        assertEquals(54, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        int[] colours = {R.color.log_verbose, R.color.log_debug, R.color.log_info, R.color.log_warn, R.color.log_error, R.color.log_assert};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(activity.getResources().getColor(colours[i]), line(list, 49 + i).getCurrentTextColor());
        }
        // ERROR at 53 shows that the lines keep file order, oldest first.
        assertEquals(ERROR, line(list, 53).getText().toString());

        append("12-18 10:00:05.000 I/Net( 100): later line");
        // A line appended after start appears without any user action, raising the count from 55
        // to 56.
        awaitLines(list, 56);

        // When logcat can no longer be run, the task ends on an empty list.
        File logcat = new File("stubs/logcat");
        // Clears the execute bit for all users on the logcat file in the stubs directory; the
        // finally block restores it, because every later test needs the command to run.
        logcat.setExecutable(false, false);
        try {
            awaitLines(list, 0);
        } finally {
            logcat.setExecutable(true, false);
        }
    }

    @Test
    public void pauseStopsPollingAndResumeGoesOn() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);
        Menu menu = menu(activity);
        // Waits for the first snapshot before pausing, so the count of 4 below is a settled
        // baseline.
        awaitLines(list, 4);

        menu.performIdentifierAction(R.id.action_play_pause, 0);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(menu.findItem(R.id.action_play_pause).getIcon()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.prompt_paused), ShadowToast.getTextOfLatestToast());
        // The task may publish once more before it goes to wait.
        idleFor(2000);
        append(INFO);
        // After 1.5 s of idling while paused, the appended line must not appear, so the count
        // stays at 4.
        idleFor(1500);
        assertEquals(4, list.getAdapter().getItemCount());

        menu.performIdentifierAction(R.id.action_play_pause, 0);
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(menu.findItem(R.id.action_play_pause).getIcon()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.prompt_running), ShadowToast.getTextOfLatestToast());
        // After resume, the line appended during the pause is picked up, giving 5.
        awaitLines(list, 5);

        // A resume that comes before the task has gone to wait still keeps it polling.
        menu.performIdentifierAction(R.id.action_play_pause, 0);
        menu.performIdentifierAction(R.id.action_play_pause, 0);
        append(INFO);
        // The line appended after the quick pause and resume shows up, giving 6, which proves
        // polling never stopped.
        awaitLines(list, 6);
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndSurvivesRecreation() throws Exception {
        // The controller is kept so that the same activity can be recreated later, as after a
        // configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = list(activity);
        View searchBox = activity.findViewById(R.id.log_search_filter);
        View cancel = activity.findViewById(R.id.search_filter_cancel);
        awaitLines(list, 4);

        menu(activity).performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        ((TextView) activity.findViewById(R.id.search_filter_text)).setText("DISK");
        // The cancel button appears only once the filter text is non-empty.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // "DISK" against the tags Net and Disk leaves WARN and ERROR, so 2, which shows the match
        // ignores case.
        awaitLines(list, 2);

        ((ViewGroup) searchBox).getChildAt(2).performClick();
        assertEquals(View.GONE, searchBox.getVisibility());
        append("12-18 10:00:04.000 I/Net( 100): no match", "12-18 10:00:05.000 W/disk( 200): match");
        awaitLines(list, 3);

        activity = controller.recreate().get();
        list = list(activity);
        // After recreation the filter still applies, so the count stays at 3 instead of the 6
        // lines in the file.
        awaitLines(list, 3);

        activity.findViewById(R.id.search_filter_cancel).performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.search_filter_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_filter_cancel).getVisibility());
        // Cancel clears the text and hides itself, and the unfiltered list shows all 4 + 2 = 6
        // lines.
        awaitLines(list, 6);
    }

    @Test
    public void clearLogEmptiesBufferOnlyWhenConfirmed() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);
        Menu menu = menu(activity);
        awaitLines(list, 4);

        menu.performIdentifierAction(R.id.action_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(500);
        // Half a second after a refusal the file still holds its four lines.
        assertEquals(4, Files.readAllLines(BUFFER.toPath()).size());

        menu.performIdentifierAction(R.id.action_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the positive button empties the file; the list then follows down to 0 lines.
        await(() -> BUFFER.length() == 0);
        awaitLines(list, 0);
    }

    @Test
    public void settingsBufferSizeLimitsNextSnapshot() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);
        awaitLines(list, 4);

        menu(activity).performIdentifierAction(R.id.action_settings, 0);
        // Robolectric records started activities instead of launching them, so the settings screen
        // is built by hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        enter(fragment, "pref_buffer_size", "2");

        // With a buffer size of 2, the next snapshot keeps the last two lines, WARN then ERROR,
        // which is why ERROR sits at position 1.
        awaitLines(list, 2);
        assertEquals(ERROR, line(list, 1).getText().toString());
        // A value the task cannot parse as a whole number is not stored.
        enter(fragment, "pref_buffer_size", "");
        // SettingsActivity's listener accepts only 1 to 6 digits, so the empty value is refused
        // and the stored string stays "2".
        assertEquals("2", PreferenceUtils.getBufferSize());
    }

    @Test
    public void tappingLineCopiesItToClipboard() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);
        awaitLines(list, 4);

        // Position 2 holds WARN, the third of the four lines in setUp.
        line(list, 2).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(WARN, clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.prompt_copied_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerBannerOpensWebPageAndAdAreaGoesWithAdsOff() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.ad_view_kongroad).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual view intent in EXTRA_INTENT, so the web address is read
        // from the inner intent.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.partner-app.example", view.getDataString());

        LanletecApp.isAdEnabled = false;
        // A fresh activity reads the flag during setup, so with ads off the whole ad area is GONE.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    private static void append(String... lines) throws IOException {
        // Opens in append mode; closing the writer flushes, so the lines are on disk before the
        // caller starts waiting.
        try (FileWriter writer = new FileWriter(BUFFER, true)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    /**
     * Clicking the preference opens its edit dialog; the idle lets the dialog show before it is
     * looked up.
     */
    private static void enter(PreferenceFragmentCompat fragment, String key, String value) {
        fragment.findPreference(key).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Loops on wall-clock time, not looper time, because the task runs on real threads; 2000 ms
     * gives about 40 rounds of sleep and drain.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Up to 200 rounds of 50 ms gives about 10 s; the final assert reports a timeout as an
     * ordinary test failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitLines(RecyclerView list, int count) throws InterruptedException {
        // The adapter may still be null before the activity publishes its first snapshot.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.log_recycler_view);
    }

    private static TextView line(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers must pick rows that are on screen.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }
}
