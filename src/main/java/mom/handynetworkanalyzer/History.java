/*
 * Lists the recording sessions indexed in the tbHistory table of the MNADB SQLite database and
 * lets the user act on one of them. Tapping a row stores its name and description in selectedTable
 * and selectedDescr and opens a four-item popup, whose listener dispatches by action id to export,
 * map view, description editing or deletion. Each database use opens the database, does its work
 * and closes it in a finally block, and each change ends with loadHistory, which refills the
 * shared entries list in place and notifies the adapter. onCreate must run initViews before
 * setupActions and setupListeners, because the listeners are attached to listView and actionPopup.
 */
package mom.handynetworkanalyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import mom.handynetworkanalyzer.adapter.HistoryListAdapter;
import mom.handynetworkanalyzer.menu.ActionItem;
import mom.handynetworkanalyzer.menu.HistoryItem;
import mom.handynetworkanalyzer.popup.ActionPopup;

public class History extends AppCompatActivity {
	
	/**
	 * Bound once to entries, so reloads only need notifyDataSetChanged and never a new adapter.
	 */
	private HistoryListAdapter historyAdapter;
	private ListView listView;
	private ActionPopup actionPopup;

	/**
	 * Reassigned by every method that touches the database and closed again before that method
	 * returns, so it holds no usable connection between calls.
	 */
	private SQLiteDatabase database;
	/**
	 * Both are null until the first row tap; the popup action handlers read whatever the last tap
	 * left here.
	 */
	private String selectedTable = null, selectedDescr = null;
	// when set, only recordings that were kept (DISCARD = 0) are listed
	private boolean savedOnly;

	/**
	 * Shared with historyAdapter; loadHistory clears and refills this same instance.
	 */
	private final List<HistoryItem> entries = new ArrayList<>();

	/**
	 * The dialog cannot be dismissed by tapping outside it. Yes deletes and then reloads the list,
	 * and No only cancels. The title shows selectedTable while the deletion uses the parameter,
	 * and the only caller passes selectedTable for both.
	 */
	private void confirmDelete(final String table) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.deleteKMLheader)+" '" + selectedTable + "'");
		alert.setMessage(getString(R.string.deleteKMLmessage));
		alert.setCancelable(false);
		alert.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_trash).color(Color.WHITE));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteTable(table);
				loadHistory();
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	private void showEditDescriptionDialog(final String title, final String descr) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final LayoutInflater inflater = getLayoutInflater();
		final View inflatedLayout = inflater.inflate(R.layout.activity_hist_cust_diag, null);
		builder.setView(inflatedLayout);

		final EditText editText = (EditText)inflatedLayout.findViewById(R.id.edit1);
		// The current description is set as a hint, not as text, so pressing OK without typing
		// stores an empty string in SPARE1.
		editText.setHint(descr);
		builder.setTitle(title +" - "+getString(R.string.set_descr_title));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final String description = editText.getText().toString();
				database = getApplication().openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
				try {
					// Bound arguments let descriptions containing quotes be stored as typed.
					database.execSQL("UPDATE tbHistory SET SPARE1=? WHERE TABLENAME = ? ", new Object[]{description, title});
				} catch (Exception e) {
					Log.e("MNA_History", e.toString());
				} finally {
					if (database != null) if (database.isOpen()) database.close();
					// Hides the soft keyboard opened for the text field before the list redraws.
					History.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					loadHistory();
				}
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			// The empty listener is enough because the builder's buttons close the dialog
			// themselves.
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.create().show();
	}

	private void deleteTable(String table) {
		database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
		try {
			// The index row is removed before the recording's own table is dropped. If this DELETE
			// throws, the DROP is skipped and only the error is logged.
			database.execSQL("DELETE FROM tbHistory WHERE TABLENAME='" + table + "'");
			database.execSQL("DROP TABLE " + table);
		} catch (Exception e) {
			Log.e("MNA_History", e.toString());
		} finally {
			if (database != null) if (database.isOpen()) database.close();
		}
	}

	private void initViews() {
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView)findViewById(R.id.listView1);
		historyAdapter = new HistoryListAdapter(this, entries);
		if (listView != null) listView.setAdapter(historyAdapter);
		// The filter starts off, so the first load lists every recording.
		savedOnly = false;
	}

	private void setupActions() {
		// The numeric ids 1 to 4 are the values the popup listener in setupListeners switches on.
		final ActionItem actionItemCreate = new ActionItem(1, getString(R.string.action_create), new IconicsDrawable(this).icon(FontAwesome.Icon.faw_file).color(Color.WHITE).sizeDp(24).paddingDp(10));
		final ActionItem actionItemMap = new ActionItem(2, getString(R.string.action_map), new IconicsDrawable(this).icon(FontAwesome.Icon.faw_map).color(Color.WHITE).sizeDp(24).paddingDp(10));
		final ActionItem actionItemDescription = new ActionItem(3, getString(R.string.action_descr), new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).color(Color.WHITE).sizeDp(24).paddingDp(10));
		final ActionItem actionItemDelete = new ActionItem(4, getString(R.string.action_delete), new IconicsDrawable(this).icon(FontAwesome.Icon.faw_trash).color(Color.WHITE).sizeDp(24).paddingDp(10));
		actionPopup = new ActionPopup(this);
		actionPopup.addItem(actionItemCreate);
		actionPopup.addItem(actionItemMap);
		actionPopup.addItem(actionItemDescription);
		actionPopup.addItem(actionItemDelete);
	}

	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemview, int pos, long id) {
				// Name and description come from the tapped row's views, not from entries by
				// position.
				final TextView tv_name = (TextView)itemview.findViewById(R.id.tv_name);
				final TextView tv_descr = (TextView)itemview.findViewById(R.id.tv_descr);
				selectedTable = tv_name.getText().toString();
				selectedDescr = tv_descr.getText().toString();
				actionPopup.showAt(itemview);
			}
		});

		actionPopup.setItemListener(new ActionPopup.ActionItemListener() {
			@Override
			public void onItemClick(int pos, int actionId) {
				// The two target activities read the table name under different extra keys,
				// KMLTable for the export and kmlName for the map.
				if (actionId == 1) {
					Intent intent = new Intent(getApplicationContext(), KMLexport.class);
					intent.putExtra("KMLTable", selectedTable);
					startActivity(intent);
				} else if (actionId == 2) {
					Intent intent = new Intent(getApplicationContext(), Maps.class);
					intent.putExtra("kmlName", selectedTable);
					startActivity(intent);
				} else if (actionId == 3) {
					showEditDescriptionDialog(selectedTable, selectedDescr);
				} else if (actionId == 4)
					confirmDelete(selectedTable);
				else Log.d("MNA_History", "Actions Empty");
			}
		});

		// Auto-dismiss does nothing, so the last selection stays in selectedTable.
		actionPopup.setDismissListener(new ActionPopup.ActionDismissListener() {
			@Override
			public void onAutoDismiss() {}
		});
	}

	private void loadHistory() {
		Cursor cursor = null;
		database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
		try {
			entries.clear();

			// Sorting by _id in descending order lists the newest recording first.
			final String query = "SELECT * FROM tbHistory" + (savedOnly ? " WHERE DISCARD = '0'" : "") + " ORDER BY _id DESC";
			cursor = database.rawQuery(query, null);
			while (cursor.moveToNext()) {
				final HistoryItem item = new HistoryItem();
				int status = cursor.getInt(cursor.getColumnIndex("DISCARD"));
				item.setTableName(cursor.getString(cursor.getColumnIndex("TABLENAME")));
				// For example, DISCARD 0 with START 10:00 and END 10:05 gives "10:00 - 10:05
				// (saved)", using the localized string. Only DISCARD 1 gets the deleted label.
				item.setTimeRange(cursor.getString(cursor.getColumnIndex("START")) + " - " +
								cursor.getString(cursor.getColumnIndex("END")) + " (" +
								(status == 1 ? getString(R.string.deleted) : getString(R.string.saved)) + ")");
				item.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
				// The count picks the plural form, so RECORDS 1 and RECORDS 5 use different
				// recordedpoints strings.
				item.setRecords(cursor.getInt(cursor.getColumnIndex("RECORDS")) + " " + getResources().getQuantityString(R.plurals.recordedpoints, cursor.getInt(cursor.getColumnIndex("RECORDS"))));
				item.setDescription(cursor.getString(cursor.getColumnIndex("SPARE1")));
				entries.add(item);
			}
			historyAdapter.notifyDataSetChanged();
		} catch (Exception e) {
				Log.e("MNA_History", e.toString());
		} finally {
			// The cursor is closed before the database it reads from.
			if (cursor != null && cursor.isClosed() == false) cursor.close();
			if (database != null) if (database.isOpen()) database.close();
		}
	}

	/**
	 * Depends on loadHistory having run. When no rows exist, the only way out of this dialog is
	 * OK, which finishes the activity.
	 */
	private void checkHistoryEmpty() {
		if (historyAdapter.getCount() == 0) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(getString(R.string.hcheckcontenttitle));
			alert.setMessage(getString(R.string.hcheckcontentmessage));
			alert.setCancelable(false);
			alert.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_circle).color(Color.WHITE));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		initViews();
		setupActions();
		setupListeners();
		// onResume follows onCreate, so history is read twice when the screen first opens.
		loadHistory();
		checkHistoryEmpty();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history, menu);
		// Keeps the checkbox in step with savedOnly when the menu is rebuilt.
		menu.findItem(R.id.action_filter).setChecked(savedOnly);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow behaves as the back button.
				super.onBackPressed();
				break;
			case R.id.action_filter:
				// Flipping the flag and reloading immediately switches between all recordings and
				// kept ones only.
				savedOnly = !savedOnly;
				item.setChecked(savedOnly);
				loadHistory();
				break;
		}
		return true;
	}

	public void onResume() {
		super.onResume();
		// Reloading here shows rows that changed while another activity, such as the export or map
		// screen, was in front.
		loadHistory();
	}
}
