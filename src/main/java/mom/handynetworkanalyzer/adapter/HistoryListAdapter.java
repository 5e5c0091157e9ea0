/*
 * Binds the five text fields of each HistoryItem to the views of list_item_history, and reuses the
 * row view that the ListView passes back when it has one.
 */
package mom.handynetworkanalyzer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mom.handynetworkanalyzer.R;
import mom.handynetworkanalyzer.menu.HistoryItem;

/**
 * History's list: a row per recording. It shows the list it was given, so the caller refills that
 * list and calls notifyDataSetChanged.
 */
public class HistoryListAdapter extends ArrayAdapter<HistoryItem> {

    public HistoryListAdapter(Context context, List<HistoryItem> items) {
        super(context, R.layout.list_item_history, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated without attaching it to parent, because the ListView adds the returned
        // view itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_history, parent, false);
        // Reads from the list given to the constructor, so a change to that list shows only after
        // notifyDataSetChanged.
        HistoryItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(item.getTableName());
        ((TextView) row.findViewById(R.id.tv_date)).setText(item.getDate());
        ((TextView) row.findViewById(R.id.tv_time)).setText(item.getTimeRange());
        ((TextView) row.findViewById(R.id.tv_count)).setText(item.getRecords());
        ((TextView) row.findViewById(R.id.tv_descr)).setText(item.getDescription());
        return row;
    }
}
