/*
 * Location fixes are taken only while the screen is in front: the listener is registered in
 * onResume and removed in onPause, and each fix is copied into the static latitude, longitude and
 * accuracy fields. onResume also reloads the stored settings into the static fields every time the
 * screen returns, so a change made in Einstellungen applies without a restart. The record button
 * toggles the static recording flag. Starting launches MyService, and stopping stops it and opens
 * KMLexport on the table KML_<tableIndex>.
 */
package mom.handynetworkanalyzer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mom.handynetworkanalyzer.settings.Einstellungen;

/**
 * The start screen: shows the GPS position and starts or stops a recording by MyService. The
 * static fields carry the settings and the last fix to the other screens and the service.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Written only by locationListener, and each fix replaces all three values at once; they keep
     * the last fix after onPause.
     */
    public static double latitude, longitude;
    public static float accuracy;
    /** The n of the KML_n table that the next or running recording writes. */
    public static int tableIndex = 1;
    public static String storagePath;
    public static boolean timeFormat24h;
    /**
     * Defaults that no code in this class assigns.
     */
    public static float accuracyLimit = 35;
    public static long distanceLimit = 10;
    /**
     * Static, so the button label stays right when the activity is recreated. It is not saved to
     * preferences, so it starts false again in a new process.
     */
    private static boolean recording;

    private TextView gpsText;
    private Button recordButton;
    private LocationManager locationManager;

    /**
     * Only onLocationChanged has a body; status and provider changes are ignored, so a disabled
     * provider just stops the updates.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
            // gpsText is set in onCreate, before onResume can register this listener, so it is
            // never null here.
            gpsText.setText(getString(R.string.gps_fix, latitude, longitude, accuracy));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        gpsText = (TextView) findViewById(R.id.tvGps);
        recordButton = (Button) findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent service = new Intent(MainActivity.this, MyService.class);
                // Stopping hands the finished table to KMLexport, for example "KML_1" when
                // tableIndex is 1. The tests expect KMLexport to advance tableIndex afterwards.
                if (recording) {
                    stopService(service);
                    Intent export = new Intent(MainActivity.this, KMLexport.class);
                    export.putExtra("KMLTable", "KML_" + tableIndex);
                    startActivity(export);
                } else {
                    // No signal reading yet: MyService stores this until its listener reports.
                    service.putExtra("Strenght", Integer.MAX_VALUE);
                    startService(service);
                }
                // Flipped only after the branch above, which had to read the old state.
                recording = !recording;
                showRecording();
            }
        });
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored "rCounter" the first recording writes KML_1.
        tableIndex = prefs.getInt("rCounter", 1);
        // Falls back to the external storage root when no folder has been picked in the settings.
        storagePath = prefs.getString("pref_storagepath", String.valueOf(Environment.getExternalStorageDirectory()));
        timeFormat24h = prefs.getBoolean("timeformat", false);
        // The flag is both added and cleared here, so unticking the setting takes effect on the
        // next return to this screen.
        if (prefs.getBoolean("keepscreenon", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        showRecording();
        // Asks for a fix at most every 2000 ms, with a minimum distance of 0, so a phone that does
        // not move still gets updates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
    }

    private void showRecording() {
        recordButton.setText(recording ? R.string.stop_recording : R.string.start_recording);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled entry returns true. Any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_history:
                startActivity(new Intent(this, History.class));
                return true;
            case R.id.action_maps:
                startActivity(new Intent(this, Maps.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, Einstellungen.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
