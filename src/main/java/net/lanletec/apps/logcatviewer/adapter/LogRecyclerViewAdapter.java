/*
 * RecyclerView adapter that shows log lines, colors each one by its priority marker, and copies a
 * tapped line to the clipboard. It keeps the full list it was given plus a filtered list. The
 * private ItemFilter builds the filtered list by case-insensitive substring match and then
 * publishes it and redraws. The constructor starts a filter pass, so every item shows until that
 * pass publishes its results.
 */
package net.lanletec.apps.logcatviewer.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lanletec.apps.logcatviewer.R;
import net.lanletec.apps.logcatviewer.util.StringUtils;

public class LogRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list object itself; with a blank filter, mFilteredValues is this same
     * object.
     */
    private final List<String> mValues;
    private List<String> mFilteredValues;
    private Context mContext;
    private ItemFilter mFilter = new ItemFilter();

    public LogRecyclerViewAdapter(Context context, List<String> items, CharSequence filter) {
        this.mContext = context;
        this.mValues = items;
        this.mFilteredValues = items;
        // Filter.filter runs performFiltering off the UI thread and publishResults on it, so the
        // filtered list changes some time after construction.
        this.getFilter().filter(filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_log_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final String logLine = mFilteredValues.get(position);
        viewHolder.mTextView.setText(logLine);

        // The first match wins: a line containing both " D/" and " E/", such as "E/App: D/x", is
        // colored as debug.
        if (logLine.contains(" D/")) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_debug));
        } else if (logLine.contains(" I/")) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_info));
        } else if (logLine.contains(" W/")) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_warn));
        } else if (logLine.contains(" E/")) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_error));
        } else if (logLine.contains(" A/")) {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_assert));
        } else {
            // Lines with no matched marker, including verbose ones, get the verbose color.
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.log_verbose));
        }

        // The listener is set again on each bind and captures this line's text, so a recycled row
        // copies the line it shows now.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("logLine", logLine);
                clipboard.setPrimaryClip(clip);

                String copiedClipboard = v.getResources().getString(R.string.prompt_copied_clipboard);
                Toast.makeText(v.getContext(), copiedClipboard, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredValues.size();
    }

    private Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<String> values;

            // A blank filter reuses the full list object rather than copying it.
            if (StringUtils.isBlank(charSequence)) {
                values = mValues;
            } else {
                values = new ArrayList<>();
                for (String value : mValues) {
                    if (value == null) {
                        continue;
                    }

                    // Both sides are lowercased, so the filter "err" matches "Error".
                    if (value.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        values.add(value);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, replaces the whole list and redraws every row.
            mFilteredValues = (List<String>) results.values;
            notifyDataSetChanged();
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final TextView mTextView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = view.findViewById(R.id.log_line);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText() + "'";
        }

    }
}
