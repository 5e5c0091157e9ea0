/*
 * Tests the settings screens by opening them with Robolectric and tapping preferences by key. They
 * check the effects: the stored storage folder, the toasts, the database reset, the error mail and
 * the KML options that change what an export writes. The static storage path points into the app's
 * files folder so that exports stay inside the test sandbox. Helpers from Device and KMLexportTest
 * set up recordings and read back the file that was written.
 */
package mom.handynetworkanalyzer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.nononsenseapps.filepicker.FilePickerActivity;

import mom.handynetworkanalyzer.settings.Einstellungen;
import mom.handynetworkanalyzer.settings.EinstellungenKML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {

    /**
     * Set after install, so exports in this class write under the app's files folder.
     */
    @Before
    public void install() {
        Device.install();
        MainActivity.storagePath = Device.app().getFilesDir().getPath();
    }

    static Einstellungen open() {
        // setup() runs create, start and resume, so the preferences are bound before a test taps
        // them.
        return Robolectric.buildActivity(Einstellungen.class).setup().get();
    }

    /** Taps the preference with that key, as a user does. */
    static void click(PreferenceActivity screen, String key) {
        // The idle lets the work that the click posted run, such as toasts and started activities,
        // before the test checks.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        Device.idle();
    }

    private static String storagePath() {
        // Null while no folder has been saved, which lets the first assertion show that a rejected
        // pick writes nothing.
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).getString("pref_storagepath", null);
    }

    @Test
    public void theStorageFolderPickSavesOnlyAWritableFolder() {
        Einstellungen settings = open();
        click(settings, "storagepath");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker opens at the external storage root, passed in the picker's START_PATH extra.
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                pick.intent.getStringExtra("nononsense.intent.START_PATH"));

        File unwritable = new File("/no/such/folder");
        // A folder that does not exist is rejected. Its path appears in brackets in the toast.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(unwritable)));
        assertEquals(null, storagePath());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("[/no/such/folder]"));

        File folder = Device.app().getCacheDir();
        // The cache folder exists and is writable, so it is saved and shown as the entry's
        // summary.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        assertEquals(folder.getPath(), storagePath());
        assertEquals(folder.getPath(), settings.findPreference("storagepath").getSummary().toString());
    }

    @Test
    public void theKeepScreenOnToastShowsOnTickingAlone() {
        Einstellungen settings = open();
        // The first tap ticks the box and the second unticks it. Only the first shows a toast, so
        // the count stays at 1.
        click(settings, "keepscreenon");
        String shown = ShadowToast.getTextOfLatestToast();
        click(settings, "keepscreenon");
        // Comparing the text and the count as one list shows both values in a single failure
        // message.
        assertEquals(Arrays.asList(settings.getString(R.string.katkeepscreenontoast), 1),
                Arrays.asList(shown, ShadowToast.shownToastCount()));
    }

    @Test
    public void theDatabaseResetDeletesTheRecordingsAndRestartsTheCount() {
        // Creates MNADB with KML_4, so the reset has a database file to delete. rCounter 5 shows
        // that the count goes back to 1.
        Device.recording(4, -70);
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putInt("rCounter", 5).commit();
        Einstellungen settings = open();
        click(settings, "datenbankreset");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertFalse(settings.getDatabasePath("MNADB").exists());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Device.app()).getInt("rCounter", 0));
        assertEquals(MyService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The reset also stops MyService and returns to MainActivity with CLEAR_TOP.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theErrorReportMailCarriesTheDebugInfo() {
        // 48.137123 shows as "LAT: 48.13", so the latitude is cut to two decimals and not rounded
        // to 48.14. Count is tableIndex.
        MainActivity.latitude = 48.137123;
        MainActivity.tableIndex = 3;
        Einstellungen settings = open();
        click(settings, "fehler");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(R.string.errormail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Problem HandyNetworkAnalyzer (1.3.9)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\n Count: 3\n Storepath: " + MainActivity.storagePath + "\n LAT: 48.13\n"));
    }

    @Test
    public void theKmlSettingsChangeWhatExportWrites() throws Exception {
        EinstellungenKML kml = Robolectric.buildActivity(EinstellungenKML.class).setup().get();
        // Ticking "altitude" adds the altitude to the coordinates, here 520.0. Ticking "provider"
        // drops the Provider data, while LAC is still written.
        click(kml, "altitude");
        click(kml, "provider");
        Device.recording(1, -70);
        KMLexportTest.export("KML_1", -1, true);
        String written = KMLexportTest.exported();
        assertTrue(written.contains("<coordinates>11.25,48.5,520.0</coordinates>"));
        assertFalse(written.contains("<Data name=\"Provider\">"));
        assertTrue(written.contains("<Data name=\"LAC\">"));
    }
}
