/*
 * Checks the Maps screen against the map classes used in tests. Recordings set up through
 * Device.recording and Device.history are plotted as markers, copied into table KML_Cust, summed
 * up in the info line, exported and cleared, and the legend header folds the colour bands. open()
 * builds the activity, asks the map fragment for its GoogleMap and then idles, because that
 * fragment posts the map to the main looper instead of handing it over inside getMapAsync. Tests
 * read markers only after open has returned.
 */
package mom.handynetworkanalyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private Maps maps;
    /**
     * Stays null until the callback posted by getMapAsync runs, which open waits for with
     * Device.idle().
     */
    private GoogleMap map;

    @Before
    public void install() {
        Device.install();
    }

    private void open(Intent intent) {
        maps = Robolectric.buildActivity(Maps.class, intent).setup().get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        Device.idle();
    }

    /** Picks the recording from the pick dialog that is open. */
    private void pick(String table) {
        // Each row of the pick dialog is built anew through the adapter and matched by its name
        // text, so any row can be clicked, whether or not it is laid out.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_name_maps)).getText().toString().equals(table)) {
                list.performItemClick(row, i, i);
            }
        }
        // A pick must close the dialog; if no row has the given name, the dialog stays open and
        // this check fails.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private String info() {
        return ((TextView) maps.findViewById(R.id.tvInfo)).getText().toString();
    }

    @Test
    public void plotsARecordingAsMarkers() {
        // Signals -70 and -95 give two points; the second marker's snippet must hold -95 with LAC
        // 1234 and cell 4321.
        Device.recording(1, -70, -95);
        Device.history("KML_1", 0, "");
        open(new Intent().putExtra("kmlName", "KML_1"));

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("KML_1", markers.get(0).getTitle());
        assertTrue(markers.get(1).getSnippet(), markers.get(1).getSnippet().contains("Signal: -95 (dBm)\nLAC: 1234\nCell ID: 4321"));
        // Info line: name, date, first and last time, then point count 2, each part separated by
        // two spaces, a bar and two spaces.
        assertEquals("KML_1  |  Dec 1, 2026  |  12:00:00 - 12:00:01  |  2", info());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.ll_legend_popover).getVisibility());
        // Plotted points are also copied into KML_Cust, one row per marker.
        assertEquals(2, Device.query("SELECT * FROM KML_Cust").size());
    }

    @Test
    public void pickDialogAddsRecordingsClearEmptiesAndExportSendsThePlottedPoints() {
        Device.recording(1, -70);
        Device.recording(2, -80, -90);
        Device.history("KML_1", 0, "");
        Device.history("KML_2", 1, "");
        open(new Intent());
        // Picking KML_2 and then adding KML_1 gives three markers. KML_Cust keeps insertion order,
        // so it holds -80 and -90 from KML_2, then -70, and the info line shows the last recording
        // added.
        pick("KML_2");
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.add_pick));
        pick("KML_1");
        assertEquals(3, map.getMarkers().size());
        assertTrue(info().startsWith("KML_1  |"));
        assertEquals(Arrays.asList("-80", "-90", "-70"), Device.query("SELECT SIGNAL FROM KML_Cust"));

        // Export passes KML_Cust, not the source tables, to the activity it starts.
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.export_customkml));
        assertEquals("KML_Cust", org.robolectric.Shadows.shadowOf(maps).getNextStartedActivity().getStringExtra("KMLTable"));

        // Clearing must empty the markers, the info line and KML_Cust together.
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.clearmap));
        assertEquals(Collections.emptyList(), map.getMarkers());
        assertEquals("", info());
        assertEquals(Collections.emptyList(), Device.query("SELECT * FROM KML_Cust"));
    }

    @Test
    public void theLegendHeaderTogglesTheBands() {
        Device.recording(1, -70);
        Device.history("KML_1", 0, "");
        open(new Intent().putExtra("kmlName", "KML_1"));
        TextView header = (TextView) maps.findViewById(R.id.tvLegend_header);
        int[] bands = {R.id.tvLegend_green, R.id.tvLegend_yellow, R.id.tvLegend_orange, R.id.tvLegend_red};
        header.performClick();
        for (int band : bands) assertEquals(View.GONE, maps.findViewById(band).getVisibility());
        assertEquals("\uFFFC   Legend", header.getText().toString());
        header.performClick();
        for (int band : bands) assertEquals(View.VISIBLE, maps.findViewById(band).getVisibility());
    }

    @Test
    public void withoutHistoryTheMapAlertsAndCloses() {
        // With no history rows an alert opens; its positive button must finish the activity once
        // the looper has run.
        open(new Intent());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(maps.isFinishing());
    }
}
