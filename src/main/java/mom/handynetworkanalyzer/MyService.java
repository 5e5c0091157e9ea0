/*
 * Runs in the background while a session is recorded: each accurate GPS fix becomes one row in the
 * table KML_<MainActivity.tableIndex>, together with network type, operator, the latest signal
 * strength and the cell's LAC and ID. onCreate sets up the table, registers a phone-state listener
 * for signal strength and a GPS listener, posts an ongoing notification and holds a partial wake
 * lock. onDestroy undoes all four. The signal listener and onStartCommand write the shared
 * signalStrength field, which the location handler reads when it inserts a row. Limits and the
 * time format come from static fields of MainActivity.
 */
package mom.handynetworkanalyzer;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Service for accessing the location listener and telephone manager to receive
 * signals and network info. Writes data to its own table.
 *
 */

public class MyService extends Service {

    // Values
    private float minAccuracy = 35;
    /**
     * The distance in metres passed to requestLocationUpdates. It is read once in onCreate, so
     * later setting changes apply only after the service is recreated.
     */
    private long minDistance = 10;

    // Phone Manager & SQLlite Database
    private SQLiteDatabase database;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    /**
     * The latest signal in dBm. onStartCommand seeds it from the "Strenght" extra, and
     * SignalListener overwrites it. It is stored as text in the SIGNAL column.
     */
    private int signalStrength;
    private SignalListener signalListener;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private WakeLock wakeLock;

    // Binder
    private final IBinder binder = new LocalBinder();

    /**
     * Private Binder class
     *
     */
    private class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder has no methods, so binding gives clients no access to the service's state.
        return binder;
    }

    /**
     * The limits are read before startListening, which uses minDistance. Tables are created before
     * listening so the first fix finds its table. The partial wake lock keeps the CPU running
     * until onDestroy releases it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Phone Manager with Phone State Listener
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Listen to changes of user settings
        minAccuracy = MainActivity.accuracyLimit;
        minDistance = MainActivity.distanceLimit;

        // Creating table for service
        createTables();

        // Start listening to location changes
        startListening();

        // Show notification on status bar
        showNotification();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MNA-PWL");
        wakeLock.acquire();

    }

    /**
     * Recreates the KML table of this session and creates the history table if needed
     */
    private void createTables() {
        // Dropping the session table first means rerunning a session index starts empty. When the
        // table does not exist, the DROP error is logged and ignored. tbHistory is only created
        // here, never written.
        database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
        try {

            // tableIndex is concatenated without quoting, so KML_ plus its value must be a valid
            // SQL identifier.
            database.execSQL("DROP TABLE KML_" + MainActivity.tableIndex);

        } catch (Exception ex) {
            Log.e("MNA_Srv", ex.toString());
        } finally {
            // Create table for writing Data
            database.execSQL("CREATE TABLE IF NOT EXISTS KML_" + MainActivity.tableIndex + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "TIME TEXT, LATITUDE REAL, LONGITUDE REAL,"
                    + "ALTITUDE REAL, NETWORK TEXT, PROVIDER TEXT, SIGNAL INTEGER, LAC TEXT, CELL TEXT, "
                    + "KOMM TEXT, TIMESTAMP TEXT);");

            // Create tbHistory table
            database.execSQL("CREATE TABLE IF NOT EXISTS tbHistory ("
                    + "_id INTEGER PRIMARY KEY, TABLENAME TEXT, "
                    + "DATE TEXT, START TEXT, END TEXT," + "RECORDS INTEGER, DISCARD INTEGER, SPARE1 TEXT, SPARE2 TEXT);");

            if (database != null && database.isOpen())
                database.close();
        }
    }

    private class SignalListener extends PhoneStateListener {

        /**
         * Keeps its value between callbacks, so when no branch below assigns it, the previous
         * reading is reported again.
         */
        int signalDbm;

        /**
         * Converts the reported signal strength to dBm.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            if (signalStrength.isGsm()) {
                // GSM strength is in ASU (0 to 31, with 99 meaning unknown) and converts as 2 *
                // ASU - 113. For example, 20 gives -73 dBm.
                if (signalStrength.getGsmSignalStrength() != 99)
                    // Default of GSM
                    signalDbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                else {
                    try {
                        // When GSM is unknown, the first public method found under one of the
                        // three LTE names is invoked. The order of getMethods is unspecified, so
                        // which of the three is used is not fixed.
                        for (Method method : SignalStrength.class.getMethods()) {
                            if (method.getName().equals("getLteRssi") || method.getName().equals("getLteSignalStrength")
                                    || method.getName().equals("getLteRsrp")) {
                                signalDbm = (Integer) method.invoke(signalStrength);
                                break;
                            }
                        }
                    } catch (SecurityException | IllegalArgumentException | IllegalAccessException
                            | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Default of CDMA or EVDO
                if (signalStrength.getCdmaDbm() < 0)
                    signalDbm = signalStrength.getCdmaDbm();
                else if (signalStrength.getEvdoDbm() < 0)
                    signalDbm = signalStrength.getEvdoDbm();
            }
            MyService.this.signalStrength = signalDbm;
        }
    }

    private class LocationHandler implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                try {
                    minAccuracy = MainActivity.accuracyLimit;

                    // Fixes without an accuracy, or less accurate than the limit (for example 40 m
                    // against a 35 m limit), are dropped. The limit is re-read on every fix, so
                    // changes apply at once.
                    if (location.hasAccuracy() && location.getAccuracy() <= minAccuracy) {
                        String kmlNetworkType;
                        String kmlOperatorName = telephonyManager.getNetworkOperatorName();
                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                kmlNetworkType = "Offline";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                kmlNetworkType = "GPRS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                kmlNetworkType = "EDGE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                kmlNetworkType = "UMTS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                kmlNetworkType = "CDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                kmlNetworkType = "EVDO rev. 0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                kmlNetworkType = "EVDO rev. A";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                kmlNetworkType = "1xRTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                kmlNetworkType = "HSDPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                kmlNetworkType = "HSUPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                kmlNetworkType = "HSPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                kmlNetworkType = "EVDO rev. B";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                kmlNetworkType = "LTE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                kmlNetworkType = "eHRPD";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                kmlNetworkType = "HSPA+";
                                break;
                            default:
                                kmlNetworkType = "Unknown";
                                break;
                        }

                        // If the cell location is not a GsmCellLocation, the cast throws, and the
                        // catch below skips this fix.
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                        int kmlCellLAC = gsmCellLocation.getLac();
                        // The mask below keeps the low 16 bits, so 0x01A2B3C4 becomes 0xB3C4
                        // (46020).
                        int kmlCellID = gsmCellLocation.getCid();
                        // Use Basic ID only
                        kmlCellID &= 0xffff;

                        // Format Time to 12h or 24h system
                        Long currentTimeUnix = System.currentTimeMillis() / 1000;
                        // The time is truncated to whole seconds. TIMESTAMP stores those seconds,
                        // and TIME shows the same instant in the chosen format.
                        Date date = new Date(currentTimeUnix * 1000L);
                        String timeFormat;
                        // A 24-hour format, or a 12-hour format with an AM/PM marker.
                        if (MainActivity.timeFormat24h) {
                            timeFormat = "HH:mm:ss";
                        } else {
                            timeFormat = "hh:mm:ss aa";
                        }

                        @SuppressLint("SimpleDateFormat")
                        String customTime = new SimpleDateFormat(timeFormat).format(date);

                        // Only the table name is concatenated. All eleven values are bound as
                        // parameters, ALTITUDE is NULL when the fix has none, and KOMM is a single
                        // space.
                        StringBuilder statement = new StringBuilder();
                        statement.append("INSERT INTO KML_" + MainActivity.tableIndex
                                + " (TIME,LATITUDE,LONGITUDE,ALTITUDE,NETWORK,PROVIDER,SIGNAL,LAC,CELL,KOMM,TIMESTAMP) VALUES (");
                        statement.append("?,?,?,?,?,?,?,?,?,?,?);");

                        Object[] values = new Object[] {
                                customTime,
                                location.getLatitude(),
                                location.getLongitude(),
                                location.hasAltitude() ? (Object) location.getAltitude() : null,
                                kmlNetworkType,
                                kmlOperatorName,
                                String.valueOf(signalStrength),
                                String.valueOf(kmlCellLAC),
                                String.valueOf(kmlCellID),
                                " ",
                                String.valueOf(currentTimeUnix) };

                        Log.i("MNA_Srv", statement.toString());

                        // A connection is opened per fix and closed in finally, so the database is
                        // never held open between fixes.
                        database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
                        database.execSQL(statement.toString(), values);
                    }
                } catch (Exception ex) {
                    Log.e("MNA_Srv", ex.toString());
                } finally {
                    if (database != null && database.isOpen())
                        database.close();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Strenght key must match, character for character, what the starting intent puts
        // there.
        Bundle extrasBundle = intent.getExtras();

        if (extrasBundle == null) {
            Log.d("MNA_Srv", "extras null!");
        } else {
            signalStrength = extrasBundle.getInt("Strenght");
        }

        // Not restarted by the system after being killed
        return Service.START_NOT_STICKY;
    }

    /**
     * Uses notification id 0, which onDestroy cancels. The ongoing flag keeps it from being swiped
     * away, and tapping it opens MainActivity.
     */
    private void showNotification() {
        int icon = getNotificationIcon();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon).setOngoing(true)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.local_service_started));

        // Create a PendingIntent to show MainActivity view
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        mBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(0, mBuilder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Both branches give service_icon, so every API level gets the same drawable.
        return useWhiteIcon ? R.drawable.service_icon : R.drawable.service_icon;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the notification and unregistering both listeners stops further rows from
        // being written.
        notificationManager.cancel(0);

        // Release location and signal listeners
        stopLocationUpdates();
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);

        try {
            // Releasing a wake lock that is not held throws, and that case is caught and logged
            // here.
            wakeLock.release();
        } catch (Exception ex) {
            Log.e("MNA_Srv", "Error MNA-PWL not released onDestroy");
        }

    }

    /**
     * Signal listening starts first, so the readings are already flowing when fixes arrive. Until
     * the first callback, signalStrength holds the seeded value or 0.
     */
    private void startListening() {
        // Create an instance of the signal listener
        signalListener = new SignalListener();
        // Start listen to the signal strength
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Initialize Location Manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Initialize Location Listener
        locationListener = new LocationHandler();

        // GPS updates come at most every 2000 ms, and only after moving minDistance metres.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, minDistance, locationListener);
    }

    /**
     * Uses the listener registered in startListening, so it must run after startListening.
     */
    private void stopLocationUpdates() {
        // Cancel location listener
        locationManager.removeUpdates(locationListener);
    }

}
