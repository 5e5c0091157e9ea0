/*
 * Records rows through Device, runs KMLexport by picking a naming option and pressing save or
 * cancel, then reads the one .kml file written under MobileNetworkAnalyzer. It checks the
 * placemark names, the coordinates, the times, the colour of each signal band, and the tbHistory
 * row with its DISCARD flag. It also checks that tableIndex and rCounter move on only when the
 * exported table is the live one. An empty table and a cancel must write no file.
 */
package mom.handynetworkanalyzer;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KMLexportTest {

    @Before
    public void install() {
        Device.install();
        MainActivity.storagePath = Device.app().getFilesDir().getPath();
        // The tests use the 24-hour format unless they set it otherwise.
        MainActivity.timeFormat24h = true;
    }

    /** Opens KMLexport on the table, picks the radio option (-1: none) and presses export or cancel. */
    static KMLexport export(String table, int option, boolean save) {
        KMLexport screen = Robolectric.buildActivity(KMLexport.class, new Intent().putExtra("KMLTable", table))
                .setup().get();
        RadioGroup names = (RadioGroup) screen.findViewById(R.id.radioSex);
        if (option >= 0) names.getChildAt(option).performClick();
        screen.findViewById(save ? R.id.button1 : R.id.button2).performClick();
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** The text of the one KML file written, or null where there is none. */
    static String exported() throws Exception {
        // More than one file in the folder fails the test, so each test may write at most one.
        File[] files = new File(MainActivity.storagePath, "MobileNetworkAnalyzer").listFiles();
        if (files == null || files.length == 0) return null;
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".kml"));
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    static List<String> placemarkNames(String kml) {
        List<String> names = new ArrayList<>();
        // Takes the first <name> after each <Placemark>.
        Matcher m = Pattern.compile("<Placemark>\\s*<name>(.*?)</name>").matcher(kml);
        while (m.find()) names.add(m.group(1));
        return names;
    }

    @Test
    public void exportWritesKmlAndFilesTheRecordingAsSaved() throws Exception {
        // Two rows, -70 at latitude 48.5 and -95 at 49.5.
        Device.recording(1, -70, -95);
        KMLexport screen = Robolectric.buildActivity(KMLexport.class, new Intent().putExtra("KMLTable", "KML_1"))
                .setup().get();
        RadioGroup names = (RadioGroup) screen.findViewById(R.id.radioSex);
        EditText ownName = (EditText) screen.findViewById(R.id.editText1);
        assertFalse(ownName.isEnabled());
        // Option 6 enables the own-name field, which is disabled until then.
        names.getChildAt(6).performClick();
        assertTrue(ownName.isEnabled());
        ownName.setText("Walk & talk");
        screen.findViewById(R.id.button1).performClick();

        String kml = exported();
        // The own name is XML-escaped, so & is written as &amp; in every placemark.
        assertEquals(Arrays.asList("Walk &amp; talk", "Walk &amp; talk"), placemarkNames(kml));
        // By default a coordinate is longitude,latitude with no altitude.
        assertTrue(kml.contains("<coordinates>11.25,48.5</coordinates>"));
        assertTrue(kml.contains("<coordinates>11.25,49.5</coordinates>"));
        assertTrue(kml.contains("<value>Op</value>"));
        // Saving files the recording with DISCARD 0 and its 2 records. It then advances both the
        // static tableIndex and rCounter in the default preferences file from 1 to 2.
        assertEquals(Arrays.asList("KML_1|0|2"), Device.query("SELECT TABLENAME||'|'||DISCARD||'|'||RECORDS FROM tbHistory"));
        assertEquals(2, MainActivity.tableIndex);
        assertEquals(2, Device.app().getSharedPreferences(Device.app().getPackageName() + "_preferences", 0)
                .getInt("rCounter", 0));
    }

    @Test
    public void afternoonTimesKeepTheirHourWithThe12HourSetting() throws Exception {
        Device.recording(1, -70);
        Calendar afternoon = Calendar.getInstance();
        // The Calendar uses the default time zone, and the export must print 15:30 in that zone.
        afternoon.set(2026, Calendar.DECEMBER, 1, 15, 30, 0);
        SQLiteDatabase db = Device.app().openOrCreateDatabase("MNADB", 0, null);
        // TIMESTAMP holds seconds, so the milliseconds are divided by 1000.
        db.execSQL("UPDATE KML_1 SET TIMESTAMP = ?", new Object[] {afternoon.getTimeInMillis() / 1000});
        db.close();
        MainActivity.timeFormat24h = false;
        export("KML_1", -1, true);
        // Even with the 12-hour setting, the <when> time must keep 15, not 03.
        assertTrue(exported().contains("<when>2026-12-01T15:30:00"));
    }

    @Test
    public void cancelFilesTheRecordingAsDeletedAndWritesNoFile() throws Exception {
        Device.recording(1, -70);
        // Cancel with option 0 writes no file. It files the recording with DISCARD 1, shows
        // quitnosave and still advances tableIndex to 2.
        export("KML_1", 0, false);
        assertNull(exported());
        assertEquals(Arrays.asList("KML_1|1"), Device.query("SELECT TABLENAME||'|'||DISCARD FROM tbHistory"));
        assertEquals(Device.app().getString(R.string.quitnosave), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainActivity.tableIndex);
    }

    @Test
    public void placemarksAreColouredByDbmBandWithNoReadingGrey() throws Exception {
        // One value on each side of each band edge. The expected colours show the bands at -65 and
        // above, -66 to -81, -82 to -91, -92 to -101, -102 to -107 and -108 to -116. Both below
        // -116 and Integer.MAX_VALUE, meaning no reading, are grey.
        int[] signals = {Integer.MAX_VALUE, -65, -66, -81, -82, -91, -92, -101, -102, -107, -108, -116, -117};
        Device.recording(1, signals);
        // Option 2 names each placemark by its signal value, which is what the regex matches.
        export("KML_1", 2, true);
        // Keyed by name, and kept in the order of the file. The signals are distinct, so no key is
        // overwritten.
        Map<String, String> colours = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<name>(-?\\d+)</name>.*?<color>(\\w+)</color>", Pattern.DOTALL).matcher(exported());
        while (m.find()) colours.put(m.group(1), m.group(2));
        assertEquals(Arrays.asList("508C8C8C", "50147800", "5014B400", "5014B400", "5014F0FF", "5014F0FF", "5014B4FF",
                "5014B4FF", "501400FF", "501400FF", "50140096", "50140096", "508C8C8C"), new ArrayList<>(colours.values()));
        assertEquals(String.valueOf(Integer.MAX_VALUE), colours.keySet().iterator().next());
    }

    @Test
    public void anEmptyTableWritesNoFileAndNoHistoryRow() throws Exception {
        // No signals gives an empty KML_1. Exporting the live table shows kmlnorec.
        Device.recording(1);
        export("KML_1", -1, true);
        assertEquals(Device.app().getString(R.string.kmlnorec), ShadowToast.getTextOfLatestToast());

        // An empty copy under another name shows kmlnomap instead. Neither export writes a file, a
        // history row or a new index.
        Device.query("CREATE TABLE KML_Cust AS SELECT * FROM KML_1");
        export("KML_Cust", -1, true);
        assertEquals(Device.app().getString(R.string.kmlnomap), ShadowToast.getTextOfLatestToast());
        assertNull(exported());
        assertEquals(Collections.emptyList(), Device.query("SELECT * FROM tbHistory"));
        assertEquals(1, MainActivity.tableIndex);
    }

    @Test
    public void onlyTheLiveTableIsFiledInHistory() throws Exception {
        Device.recording(1, -70);
        // KML_1 is not the live KML_3, so saving names its placemarks after KML_1 by default.
        // Neither saving nor cancelling files a history row or advances the index.
        MainActivity.tableIndex = 3;
        export("KML_1", -1, true);
        assertTrue(placemarkNames(exported()).get(0).startsWith("KML_1_"));
        export("KML_1", -1, false);
        assertEquals(Collections.emptyList(), Device.query("SELECT * FROM tbHistory"));
        assertEquals(3, MainActivity.tableIndex);
    }
}
