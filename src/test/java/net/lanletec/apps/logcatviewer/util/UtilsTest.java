/*
 * Checks the helper classes in the util package directly: file sizing, deletion and size labels,
 * blank-string rules and stream reading, waiting on a child process with a timeout, and building
 * intents. A Robolectric runner is used because the intent and package checks need an Android
 * context. Each test gets its own TemporaryFolder, which is removed after the test.
 */
package net.lanletec.apps.logcatviewer.util;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.lanletec.apps.logcatviewer.activity.MainActivity;
import net.lanletec.apps.logcatviewer.activity.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileUtilsSizeAndDeleteNestedDirectoryAndDisplaySizeAtUnitBoundaries() throws Exception {
        File directory = folder.newFolder("logs");
        Files.write(new File(directory, "a.txt").toPath(), new byte[3]);
        File nested = new File(directory, "nested");
        assertTrue(nested.mkdir());
        Files.write(new File(nested, "b.txt").toPath(), new byte[5]);

        // The size is counted recursively: 3 bytes at the top level plus 5 in nested gives 8.
        assertEquals(8, FileUtils.sizeOfDirectory(directory));
        // The tree is removed even though it holds a subdirectory; a null argument returns false
        // rather than throwing.
        assertTrue(FileUtils.deleteDirectory(directory));
        assertFalse(directory.exists());
        assertFalse(FileUtils.deleteDirectory(null));

        // At exactly one unit the label stays in the smaller unit: ONE_KB shows as "1024 bytes",
        // ONE_MB as "1024.00KB", and so on. Only 2 TB moves up, with two decimals.
        assertEquals("1024 bytes", FileUtils.byteCountToDisplaySize(FileUtils.ONE_KB));
        assertEquals("1024.00KB", FileUtils.byteCountToDisplaySize(FileUtils.ONE_MB));
        assertEquals("1024.00MB", FileUtils.byteCountToDisplaySize(FileUtils.ONE_GB));
        assertEquals("1024.00GB", FileUtils.byteCountToDisplaySize(FileUtils.ONE_TB));
        assertEquals("2.00TB", FileUtils.byteCountToDisplaySize(2 * FileUtils.ONE_TB));
    }

    @Test
    public void stringUtilsBlankRulesAndStreams() {
        assertTrue(StringUtils.isBlank((String) null));
        assertTrue(StringUtils.isBlank(""));
        // The String overload counts "null" as blank but not a single space, while the
        // CharSequence overload in 452 does not treat "null" as blank.
        assertTrue(StringUtils.isBlank("null"));
        assertFalse(StringUtils.isBlank(" "));
        assertTrue(StringUtils.isNotBlank((CharSequence) "x"));
        assertFalse(StringUtils.isBlank(new StringBuilder("null")));

        // toString ends every line with a newline, even the last line, which had none in the
        // input; toList returns the lines without a trailing empty entry.
        assertEquals("a\nb\n", StringUtils.toString(new ByteArrayInputStream("a\nb".getBytes())));
        assertEquals(Arrays.asList("a", "b"), StringUtils.toList(new ByteArrayInputStream("a\nb\n".getBytes())));
    }

    @Test
    public void processThreadGivesExitValueOrTimeoutValue() throws Exception {
        Process done = Runtime.getRuntime().exec(new String[]{"sh", "-c", "exit 3"});
        // A process that has already exited gives its own exit code, here 3.
        assertEquals(3, new ProcessThread(done).waitFor(10000L));

        Process slow = Runtime.getRuntime().exec(new String[]{"sleep", "10"});
        // A 10 s sleep against a 100 ms limit returns the EXIT_VALUE constant; destroy then stops
        // the process so it does not outlive the test.
        assertEquals(ProcessThread.EXIT_VALUE, new ProcessThread(slow).waitFor(100L));
        slow.destroy();
    }

    @Test
    public void activityUtilsIntents() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        ActivityUtils.startActionSendEmail(activity, new String[]{"dev@example.com"});
        // The send intent arrives wrapped in a chooser and is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"dev@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ActivityUtils.refresh(activity, MainActivity.class);
        Intent refresh = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), refresh.getComponent().getClassName());
        // refresh starts the target with CLEAR_TOP and finishes the calling activity.
        assertTrue((refresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        assertTrue(ContextUtils.isPackageInstalled(activity.getPackageName()));
        // Robolectric's package manager knows the app's own package but not the Play Store's.
        assertFalse(ContextUtils.isGooglePlayStoreInstalled());
    }
}
