/*
 * Main screen that shows log lines in a RecyclerView and lets the user pause, resume, filter,
 * clear and open settings. On creation it tries to gain READ_LOGS through su and restarts if that
 * changed the permission. It then probes logcat, and only if the probe returns output does it
 * start the shared LogProcessTask or attach the existing task to this screen's list. Search text
 * is kept in mFilterText, saved across recreation under "filter" and passed to the task as its
 * filter. The ad view hides while the soft keyboard covers more than a fifth of the screen.
 */
package net.lanletec.apps.logcatviewer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import net.lanletec.apps.logcatviewer.R;
import net.lanletec.apps.logcatviewer.LanletecApp;
import net.lanletec.apps.logcatviewer.task.LogProcessTask;
import net.lanletec.apps.logcatviewer.util.ActivityUtils;
import net.lanletec.apps.logcatviewer.util.ContextUtils;
import net.lanletec.apps.logcatviewer.util.MobileAdUtils;
import net.lanletec.apps.logcatviewer.util.ProcessThread;
import net.lanletec.apps.logcatviewer.util.StringUtils;

public class MainActivity extends AppCompatActivity {
    private final static String TAG = MainActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private LinearLayout mSearchBox;
    private TextView mSearchFilterText;
    /**
     * Current search text, restored from saved state before the search box is built so it can be
     * shown again and reapplied.
     */
    private String mFilterText;
    /**
     * Tracks only which state the play/pause menu item shows; it starts true and changes only
     * through that menu item, not through the task.
     */
    private boolean isRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState != null) {
            mFilterText = savedInstanceState.getString("filter");
        }

        // Taken before the su grant attempt so the check below can tell whether the grant changed
        // the permission during this launch.
        int permission = getPackageManager().checkPermission(android.Manifest.permission.READ_LOGS, getPackageName());
        // hasRootAccess also performs the grant itself; a failure only shows a warning dialog and
        // startup goes on.
        if (!hasRootAccess()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(this.getResources().getString(R.string.prompt_no_root_access))
                    .setNegativeButton(this.getResources().getString(R.string.button_cancel), null)
                    .show();
        }

        // A different result means the grant took effect while this process was running, so the
        // process ends right after the refresh call.
        if (getPackageManager().checkPermission(android.Manifest.permission.READ_LOGS, getPackageName()) != permission) {
            // To enable the new permission
            ActivityUtils.refresh(this, MainActivity.class);

            System.exit(0);
        }

        mRecyclerView = findViewById(R.id.log_recycler_view);

        initAdView(findViewById(R.id.activity_main));

        // When no shared task exists yet, the filter call made in here does nothing; after
        // recreation the existing task receives the restored filter.
        initSearchBox();

        // check returns false only when the one-line logcat probe comes back blank; in that case
        // no task is started.
        if (check()) {
            start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The icon is swapped to show the opposite action, and returning true consumes the event;
        // the other branches fall through to super.
        if (id == R.id.action_play_pause) {
            if (isRunning) {
                pause();
                item.setIcon(R.drawable.ic_play_arrow_white_24dp);
            } else {
                resume();
                item.setIcon(R.drawable.ic_pause_white_24dp);
            }
            return true;
        } else if (id == R.id.action_search) {
            mSearchBox.setVisibility(View.VISIBLE);
        } else if (id == R.id.action_delete) {
            delete();
        } else if (id == R.id.action_settings) {
            ActivityUtils.startSettings(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written under the same "filter" key that onCreate reads back.
        savedInstanceState.putString("filter", mFilterText);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void initSearchBox() {
        mSearchBox = findViewById(R.id.log_search_filter);
        final ImageView searchFilterCancel = findViewById(R.id.search_filter_cancel);
        mSearchFilterText = findViewById(R.id.search_filter_text);
        // This runs before the watcher is attached, so it does not trigger afterTextChanged; the
        // explicit filter call at the end applies it instead.
        mSearchFilterText.setText(mFilterText);
        mSearchFilterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel icon shows only for non-blank text, and every edit, including one
                // that clears the box, is stored and pushed to the task.
                if (StringUtils.isNotBlank(s)) {
                    searchFilterCancel.setVisibility(View.VISIBLE);
                } else {
                    searchFilterCancel.setVisibility(View.GONE);
                }
                mFilterText = mSearchFilterText.getText().toString();
                filter(mSearchFilterText.getText());
            }
        });
        searchFilterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to null fires afterTextChanged, which hides the cancel icon and
                // sends an empty filter to the task.
                mFilterText = null;
                mSearchFilterText.setText(null);
            }
        });

        filter(mSearchFilterText.getText());
    }

    private void initAdView(final View contentView) {
        final View adView = findViewById(R.id.ad_view);

        MobileAdUtils.loadAdView(contentView);

        // Runs on every global layout, so the ad visibility follows the keyboard as it opens and
        // closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!LanletecApp.isAdEnabled) {
                    return;
                }

                Rect rect = new Rect();

                contentView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = ContextUtils.getScreenHeight();
                // Example: with a screen height of 1920 and a visible bottom of 1000, the gap is
                // 920, which is more than 384, so the ad hides; with a bottom of 1800 the gap is
                // 120 and the ad shows.
                double keypadHeight = screenHeight - rect.bottom;

                if (keypadHeight > screenHeight * 0.2) {
                    adView.setVisibility(View.GONE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                }
            }

        });
    }


    private void start() {
        // A new task is created only when none exists or the stored one was cancelled; otherwise
        // the running task is pointed at this activity's new RecyclerView, for example after a
        // rotation.
        if (LanletecApp.getInstance().logProcessTask == null || LanletecApp.getInstance().logProcessTask.isCancelled()) {
            LanletecApp.getInstance().logProcessTask = new LogProcessTask(MainActivity.this, mRecyclerView);
            LanletecApp.getInstance().logProcessTask.execute();
        } else {
            LanletecApp.getInstance().logProcessTask.setRecyclerView(mRecyclerView);
        }

    }

    private void resume() {
        // Creates a task only when none exists; otherwise it calls the task's own resume without
        // checking whether it was cancelled.
        if (LanletecApp.getInstance().logProcessTask == null) {
            LanletecApp.getInstance().logProcessTask = new LogProcessTask(MainActivity.this, mRecyclerView);
            LanletecApp.getInstance().logProcessTask.execute();
        } else {
            LanletecApp.getInstance().logProcessTask.resume();
        }

        isRunning = true;
        Toast.makeText(this, this.getResources().getString(R.string.prompt_running), Toast.LENGTH_SHORT).show();
    }

    private void pause() {
        if (LanletecApp.getInstance().logProcessTask != null) {
            LanletecApp.getInstance().logProcessTask.pause();
        }

        isRunning = false;
        Toast.makeText(this, this.getResources().getString(R.string.prompt_paused), Toast.LENGTH_SHORT).show();
    }

    /**
     * @return True if the user grants permission to use SuperUser to run commands.
     */
    private boolean hasRootAccess() {
        String packageName = getPackageName();
        // Request permission to read log files
        String[] commandArray = {"su", "-c", String.format("pm grant %s android.permission.READ_LOGS", packageName)};
        try {
            Process process = Runtime.getRuntime().exec(commandArray);
            // Blocks the calling thread until su exits; if su is missing, exec throws, the error
            // is logged and the method returns false.
            int result = process.waitFor();
            if (result == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to grant READ_LOGS permission. " + e);
        }
        return false;
    }

    public boolean check() {
        try {
            String title = this.getResources().getString(R.string.prompt_support_title);
            String message = this.getResources().getString(R.string.prompt_support_message);
            String cancel = this.getResources().getString(R.string.button_cancel);

            // -d dumps and exits instead of streaming, and -t 1 limits the dump to the last line,
            // so blank output means no log could be read.
            String line = "logcat -d -t 1";
            Process process = Runtime.getRuntime().exec(line);

            final ProcessThread processThread = new ProcessThread(process);
            // Output is read only after this wait returns, and the process is destroyed once its
            // stream is read.
            processThread.waitFor(10000L);

            InputStream stream = process.getInputStream();
            String buffer = StringUtils.toString(stream);
            process.destroy();

            if (StringUtils.isBlank(buffer)) {
                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(cancel, null)
                        .show();

                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void delete() {
        String confirm = this.getResources().getString(R.string.button_confirm);
        String cancel = this.getResources().getString(R.string.button_cancel);
        String title = this.getResources().getString(R.string.prompt_delete_title);
        String message = this.getResources().getString(R.string.prompt_delete_message);

        new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // "logcat -c" clears the device log buffer; the process is not waited
                            // on, its result is ignored, and the lines already shown in the list
                            // are left as they are.
                            String line = "logcat -c";

                            Runtime.getRuntime().exec(line);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * The public signature with a View argument matches what an XML onClick attribute requires.
     */
    public void closeSearchBox(View v) {
        mSearchBox.setVisibility(View.GONE);
    }

    /**
     * Does nothing while no shared task exists; the text is passed through unchanged, and matching
     * is left to the task.
     */
    public void filter(CharSequence charSequence) {
        if (LanletecApp.getInstance().logProcessTask != null) {
            LanletecApp.getInstance().logProcessTask.setFilter(charSequence);
        }
    }
}
