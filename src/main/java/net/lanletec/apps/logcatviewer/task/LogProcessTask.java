/*
 * Runs logcat again and again on a background thread and shows each snapshot in a RecyclerView.
 * doInBackground builds the command from the current preferences, reads the whole output through
 * StringUtils.toList and publishes it. onProgressUpdate then swaps in a fresh adapter on the UI
 * thread and scrolls to the newest line. pause() and resume() share the pause flag and the
 * WATCH_DOG lock with the worker, which only checks the flag after each sleep.
 */
package net.lanletec.apps.logcatviewer.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lanletec.apps.logcatviewer.adapter.LogRecyclerViewAdapter;
import net.lanletec.apps.logcatviewer.util.PreferenceUtils;
import net.lanletec.apps.logcatviewer.util.StringUtils;

/**
 * Polls logcat in the background and rebuilds the list adapter for every snapshot. The loop ends
 * only when an IOException leaves it, and the list is then left empty.
 */
public class LogProcessTask extends AsyncTask<String, List<String>, List<String>> implements Serializable {
    /**
     * A string literal is interned, so this lock object is shared with any other code that
     * synchronizes on the same literal.
     */
    private static final String WATCH_DOG = "logcat";
    private static final String LOGCAT_COMMAND = "logcat -v time -t %s *:*";

    private Context mContext;
    private RecyclerView mRecyclerView;
    private LogRecyclerViewAdapter mAdapter;
    private CharSequence mFilter;

    private boolean pause = false;

    public LogProcessTask(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
        // mFilter is still null here, so the first, empty adapter is unfiltered.
        mAdapter = new LogRecyclerViewAdapter(mContext, new ArrayList<>(), mFilter);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected List<String> doInBackground(String... args) {
        try {
            while (true) {
                // Both preferences are read again on every pass, so a changed setting takes effect
                // on the next snapshot; a value that is not an integer throws
                // NumberFormatException and ends the task.
                int refreshInterval = Integer.parseInt(PreferenceUtils.getRefreshInterval());
                int bufferSize = Integer.parseInt(PreferenceUtils.getBufferSize());
                // With the default buffer size, for example, the command becomes "logcat -v time
                // -t 1000 *:*", which dumps the latest 1000 lines with timestamps.
                String command = String.format(LOGCAT_COMMAND, bufferSize);
                Process process = Runtime.getRuntime().exec(command);
                InputStream inputStream = process.getInputStream();
                // toList reads until the stream ends, so each snapshot is complete before it is
                // published.
                publishProgress(StringUtils.toList(inputStream));
                process.destroy();
                try {
                    // The interval is in seconds; the default of 1 gives a 1000 ms pause between
                    // snapshots.
                    Thread.sleep(1000 * refreshInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (WATCH_DOG) {
                    // Block until resume() notifies the watch dog; checked under the lock, so a
                    // resume() that came first has already cleared the flag.
                    if (pause) {
                        try {
                            WATCH_DOG.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The flag is cleared after any wake-up, including an interrupt, so the
                        // loop always resumes polling.
                        pause = false;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(LogProcessTask.class.getSimpleName(), e.getMessage());
        }
        // Reached only after an IOException; the empty list makes onPostExecute blank the view.
        return new ArrayList<>();
    }

    @Override
    protected void onProgressUpdate(List<String>... items) {
        mAdapter = new LogRecyclerViewAdapter(mContext, items[0], mFilter);
        mRecyclerView.setAdapter(mAdapter);
        // The RecyclerView must already have a LinearLayoutManager, or this cast fails.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(List<String> items) {
        mAdapter = new LogRecyclerViewAdapter(mContext, items, mFilter);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes effect only at the next check after the sleep, so one more snapshot can still be
     * published.
     */
    public void pause() {
        pause = true;
    }

    /**
     * Clears the flag and wakes the worker if it is waiting in wait(); a worker that has not
     * reached wait() yet then goes on polling.
     */
    public void resume() {
        synchronized (WATCH_DOG) {
            pause = false;
            WATCH_DOG.notify();
        }
    }

    /**
     * Lets the task draw into a new view; it shows an empty list until the next snapshot arrives.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mAdapter = new LogRecyclerViewAdapter(mContext, new ArrayList<>(), mFilter);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only adapters built afterwards use the new filter; the current one keeps the old value.
     */
    public void setFilter(CharSequence filter) {
        mFilter = filter;
    }
}
