/*
 * Fills tbHistory and the KML tables through Device, opens History, and reads the list back
 * through its adapter. The tests cover the order of the rows, the texts, the filter for deleted
 * recordings, and the four actions of the row popup: export, map, describe and delete. A last test
 * checks that an empty history shows an alert whose OK closes the screen.
 */
package mom.handynetworkanalyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private History history;
    private ListView list;

    @Before
    public void install() {
        Device.install();
    }

    /**
     * Each test opens History only after filling the database, because the list is read when the
     * screen is created.
     */
    private void open() {
        history = Robolectric.buildActivity(History.class).setup().get();
        list = (ListView) history.findViewById(R.id.listView1);
    }

    /** The text of a view of each row, as the adapter binds it. */
    private List<String> rows(int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /** Taps the first row, then entry `entry` of the popup that opens. */
    private void action(int entry) {
        // The idle lets the list lay out its rows, so child 0 exists to be tapped.
        Device.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        LinearLayout popup = (LinearLayout) shadowOf(Device.app()).getLatestPopupWindow().getContentView();
        // Every row popup has four entries. After a tap the popup must already be closed.
        assertEquals(4, popup.getChildCount());
        popup.getChildAt(entry).performClick();
        assertTrue(!shadowOf(Device.app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void listsRecordingsNewestFirstAndFiltersTheSavedOnes() {
        // Creates an empty KML_1. The history rows are inserted as KML_1, KML_2 and KML_3 and
        // listed newest first.
        Device.recording(1);
        Device.history("KML_1", 0, "");
        Device.history("KML_2", 1, "");
        Device.history("KML_3", 0, "Lake");
        open();
        assertEquals(Arrays.asList("KML_3", "KML_2", "KML_1"), rows(R.id.tv_name));
        // KML_2 has DISCARD 1, so its time range is followed by "(deleted)". RECORDS 2 shows as "2
        // points".
        assertEquals("12:00:00 - 12:00:01 (deleted)", rows(R.id.tv_time).get(1));
        assertEquals("2 points", rows(R.id.tv_count).get(0));
        assertEquals("Lake", rows(R.id.tv_descr).get(0));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // The filter hides the rows with DISCARD 1.
        assertEquals(Arrays.asList("KML_3", "KML_1"), rows(R.id.tv_name));
    }

    @Test
    public void rowActionsExportMapDescribeAndDelete() {
        Device.recording(1, -70);
        Device.history("KML_1", 0, "");
        open();

        // Entry 0 exports and passes the table as "KMLTable". Entry 1 opens the map and passes it
        // as "kmlName".
        action(0);
        assertEquals("KML_1", shadowOf(history).getNextStartedActivity().getStringExtra("KMLTable"));
        action(1);
        assertEquals("KML_1", shadowOf(history).getNextStartedActivity().getStringExtra("kmlName"));

        action(2);
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) describe.findViewById(R.id.edit1)).setText("Lake");
        describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The description is saved to SPARE1 and the list shows it at once.
        assertEquals(Arrays.asList("Lake"), Device.query("SELECT SPARE1 FROM tbHistory"));
        assertEquals(Arrays.asList("Lake"), rows(R.id.tv_descr));

        action(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Delete drops the KML_1 table and its history row, leaving an empty list.
        assertEquals(Collections.emptyList(), Device.query("SELECT name FROM sqlite_master WHERE name='KML_1'"));
        assertEquals(Collections.emptyList(), rows(R.id.tv_name));
    }

    @Test
    public void anEmptyHistoryShowsAnAlertWhoseOkCloses() {
        open();
        // With no history row, opening the screen shows this alert at once.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(history.getString(R.string.hcheckcontenttitle), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(history.isFinishing());
    }
}
