/*
 * Test helpers that stand in for the phone around the app. They grant permissions, set the network
 * type, the operator and the cell through the Robolectric shadows, and report signal strengths and
 * GPS fixes. They also write rows straight into the MNADB database that the app uses. Helpers that
 * deliver events run the main looper afterwards, so the app's listeners have run before a test
 * makes its checks.
 */
package mom.handynetworkanalyzer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The device around the app in tests: install, phone network, GPS, and the app's database. */
final class Device {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the manifest's permissions, as an install of this target SDK does. */
    static void install() {
        // Location, phone state, wake lock, storage and internet. Without these, the permission
        // checks that the app makes fail in the tests.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // tableIndex is static, so a value left by an earlier test would otherwise carry over.
        MainActivity.tableIndex = 1;
    }

    /**
     * The cell location is always a GsmCellLocation holding the given LAC and CID, whatever the
     * network type.
     */
    static void network(int type, String operator, int lac, int cid) {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkType(type);
        shadowOf(telephony).setNetworkOperatorName(operator);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        shadowOf(telephony).setCellLocation(cell);
    }

    /** Reports a GSM reading in asu (99: unknown) beside the given LTE reading. */
    static SignalStrength signal(int gsmAsu, CellSignalStrengthLte lte) {
        // Turns asu into dBm as 2 * asu - 113, so asu 20 gives -73 dBm. The value 99 gives a
        // default-built GSM strength with no RSSI set.
        CellSignalStrengthGsm gsm = gsmAsu == 99 ? new CellSignalStrengthGsm()
                : CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * gsmAsu - 113).build();
        return signal(new CellSignalStrengthCdma(), gsm, lte);
    }

    /** Reports a CDMA phone's CDMA and EVDO readings in dBm (Integer.MAX_VALUE: none). */
    static void cdma(int cdmaDbm, int evdoDbm) {
        // The SignalStrength that is built is dropped. Only its delivery to the app matters here,
        // with default GSM and LTE beside the CDMA values.
        signal(new CellSignalStrengthCdma(cdmaDbm, -10, evdoDbm, -10, 5), new CellSignalStrengthGsm(), new CellSignalStrengthLte());
    }

    private static SignalStrength signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm, CellSignalStrengthLte lte) {
        // WCDMA, TD-SCDMA and NR are always default-built. Only CDMA, GSM and LTE carry values
        // from the callers.
        SignalStrength strength = new SignalStrength(cdma, gsm,
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr());
        shadowOf(app().getSystemService(TelephonyManager.class)).setSignalStrength(strength);
        // Runs the listeners that the signal change queued before the caller continues.
        idle();
        return strength;
    }

    static void fix(double latitude, double longitude, Float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // With null, no accuracy is set at all, which tests the app's handling of a fix without
        // one.
        if (accuracy != null) location.setAccuracy(accuracy);
        // GPS updates are asked for at most every 2 s: each fix comes 3 s after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Stamped after the 3 s wait, so each fix carries a later time than the one before.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper so far, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates KML_index through MyService and stores a row for each signal, one second apart. */
    static void recording(int index, int... signals) {
        // Set before the service is created, so MyService creates KML_<index>. Destroying it right
        // away stops the recording without adding rows.
        MainActivity.tableIndex = index;
        Robolectric.buildService(MyService.class, new Intent()).create().destroy();
        SQLiteDatabase db = app().openOrCreateDatabase("MNADB", 0, null);
        for (int i = 0; i < signals.length; i++) {
            // Row i gets TIME "1<index>:00:0<i>", latitude 48.5 + i, longitude 11.25 and TIMESTAMP
            // 1700000000 + i. For recording(1, -70, -95) that is 11:00:00 at 48.5 and 11:00:01 at
            // 49.5.
            db.execSQL("INSERT INTO KML_" + index + " (TIME,LATITUDE,LONGITUDE,ALTITUDE,NETWORK,PROVIDER,SIGNAL,LAC,CELL,"
                    + "KOMM,TIMESTAMP) VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[] {"1" + index + ":00:0" + i, 48.5 + i,
                    11.25, 520.0, "LTE", "Op", signals[i], "1234", "4321", "note", 1700000000 + i});
        }
        db.close();
    }

    static void history(String table, int discard, String description) {
        SQLiteDatabase db = app().openOrCreateDatabase("MNADB", 0, null);
        // Always two records from 12:00:00 to 12:00:01. DISCARD 1 marks the recording as deleted,
        // and the description goes into SPARE1.
        db.execSQL("INSERT INTO tbHistory (TABLENAME,DATE,START,END,RECORDS,DISCARD,SPARE1,SPARE2) VALUES (?,?,?,?,?,?,?,'')",
                new Object[] {table, "Dec 1, 2026", "12:00:00", "12:00:01", 2, discard, description});
        db.close();
    }

    /** The first column of each row that the query returns. */
    static List<String> query(String sql) {
        // Opens and closes the database on each call, so it can run between the app's own database
        // work. Statements that return no rows, such as the CREATE TABLE in KMLexportTest, give an
        // empty list.
        SQLiteDatabase db = app().openOrCreateDatabase("MNADB", 0, null);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0));
        } finally {
            db.close();
        }
        return rows;
    }
}
