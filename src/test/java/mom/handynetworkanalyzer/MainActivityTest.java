/*
 * Drives the main screen under Robolectric, with Device.install() run before each test. The first
 * test checks that saved preferences reach MainActivity's static fields and window flags, that a
 * location fix reaches the GPS text, and that each menu item opens its screen. The second test
 * follows a recording from start to finish: the record button starts MyService, a network, signal
 * and fix produce one row in KML_1, and stopping the service starts KMLexport for that table while
 * keeping the table. That test depends on its order of steps.
 */
package mom.handynetworkanalyzer;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import mom.handynetworkanalyzer.settings.Einstellungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void install() {
        Device.install();
    }

    /**
     * Takes the oldest recorded activity start off the application's queue, so each call in the
     * menu loop sees the next screen in order.
     */
    private static Intent nextStarted() {
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    @Test
    public void startsOnMainActivityWithItsSettings() {
        // Values go into the default preferences file, named after the package plus _preferences,
        // and are committed before the activity is built, because the assertions right after setup
        // expect them to be loaded.
        Device.app().getSharedPreferences(Device.app().getPackageName() + "_preferences", 0).edit()
                .putInt("rCounter", 4).putString("pref_storagepath", "/sdcard/tracks")
                .putBoolean("timeformat", true).putBoolean("keepscreenon", true).commit();
        // The launcher intent both proves that MainActivity is the launch entry and starts it the
        // way the launcher would.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(4, MainActivity.tableIndex);
        assertEquals("/sdcard/tracks", MainActivity.storagePath);
        assertTrue(MainActivity.timeFormat24h);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The GPS text must show five decimals, so 48.137 appears as 48.13700.
        Device.fix(48.137, 11.575, 4f);
        assertEquals(48.137, MainActivity.latitude, 1e-9);
        assertEquals(4f, MainActivity.accuracy, 0);
        assertTrue(((TextView) main.findViewById(R.id.tvGps)).getText().toString().contains("48.13700"));

        // Menu items and expected screens are paired by index, so both arrays must keep the same
        // order.
        int[] items = {R.id.action_history, R.id.action_maps, R.id.action_settings};
        Class<?>[] screens = {History.class, Maps.class, Einstellungen.class};
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void recordsThroughMyServiceAndStopsIntoKmlExport() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = (Button) controller.get().findViewById(R.id.btnRecord);
        // Robolectric only records the service start, so below MyService is built by hand from
        // that same intent.
        button.performClick();
        ShadowApplication app = shadowOf(Device.app());
        Intent started = app.getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals(controller.get().getString(R.string.stop_recording), button.getText().toString());

        // The notification brings a new main screen back: it offers to stop.
        Button again = (Button) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnRecord);
        // A freshly built second instance must show the same stop label, so the recording state is
        // not held by the first instance alone.
        assertEquals(button.getText().toString(), again.getText().toString());

        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create()
                .startCommand(0, 1);
        // Expected row: LTE, operator Op, signal 20 stored as -73 (that is -113 + 2 × 20), LAC 77,
        // and cell 0x1F00A stored as 61450, which is its low 16 bits, 0xF00A.
        Device.network(TelephonyManager.NETWORK_TYPE_LTE, "Op", 77, 0x1F00A);
        Device.signal(20, new android.telephony.CellSignalStrengthLte());
        // The one expected row appears only after this fix and carries the network and signal that
        // were set just before it.
        Device.fix(48.1, 11.5, 10f);
        assertEquals(Arrays.asList("LTE|Op|-73|77|61450"),
                Device.query("SELECT NETWORK||'|'||PROVIDER||'|'||SIGNAL||'|'||LAC||'|'||CELL FROM KML_1"));

        // Stop is requested from the second instance; Robolectric records the stop but does not
        // destroy the hand-built service, so destroy is called explicitly.
        again.performClick();
        assertEquals(MyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service must start KMLexport with KML_1, and sqlite_master must still
        // list the table afterwards.
        Intent export = nextStarted();
        assertEquals(KMLexport.class.getName(), export.getComponent().getClassName());
        assertEquals("KML_1", export.getStringExtra("KMLTable"));
        assertEquals(controller.get().getString(R.string.start_recording), again.getText().toString());
        assertFalse(Device.query("SELECT name FROM sqlite_master WHERE name='KML_1'").isEmpty());
    }
}
