/*
 * Binds the five text fields of each MapsItem to the _maps views of list_item_maps, and reuses a
 * recycled row when the ListView passes one in.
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
import mom.handynetworkanalyzer.menu.MapsItem;

/** The recordings offered by Maps' pick dialog: a row per item of the list it was given. */
public class MapsListAdapter extends ArrayAdapter<MapsItem> {

    public MapsListAdapter(Context context, List<MapsItem> items) {
        super(context, R.layout.list_item_maps, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated without attaching it to parent, because the ListView adds the returned
        // view itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_maps, parent, false);
        // The item comes from the constructor's list at this position, so the list and the adapter
        // must stay in step.
        MapsItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_name_maps)).setText(item.getTableName());
        ((TextView) row.findViewById(R.id.tv_date_maps)).setText(item.getDate());
        ((TextView) row.findViewById(R.id.tv_time_maps)).setText(item.getTimeRange());
        ((TextView) row.findViewById(R.id.tv_count_maps)).setText(item.getRecords());
        ((TextView) row.findViewById(R.id.tv_descr_maps)).setText(item.getDescription());
        return row;
    }
}
