/*
 * Records nothing itself: it shows a map, lets the user pick a recorded session from tbHistory,
 * and plots every row of that session's KML_ table as a marker coloured by signal strength in dBm.
 * onCreate finds the views, requests the map and empties KML_Cust. When the map is ready,
 * onMapReady either opens the history picker or plots the table named by the "kmlName" extra, then
 * moves the camera and loads an interstitial ad. Each plotted table is also copied into KML_Cust,
 * which the menu can export or clear. Every database method opens and closes its own connection in
 * the shared database field, and plotKmlTable leaves the last row's coordinates in latitude and
 * longitude for moveCamera to use.
 */
package mom.handynetworkanalyzer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import mom.handynetworkanalyzer.adapter.MapsListAdapter;
import mom.handynetworkanalyzer.menu.MapsItem;

/**
 *  Manage and plot the different KML_ tables on a map <br>
 *
 */
public class Maps extends AppCompatActivity implements OnMapReadyCallback {
    // Values
    private String kmlName = null;
    /**
     * showHistoryInfo fills these from tbHistory, and infoText shows them joined with " | "
     * separators.
     */
    private String tableName, date, timeRange, records;

    /**
     * Backs adapter. showHistoryDialog clears and refills this list in place, and the dialog's
     * ListView gets its own adapter over the same list.
     */
    private final List<MapsItem> historyItems = new ArrayList<MapsItem>();

    // Google Maps & Adapter
    private GoogleMap map;
    /**
     * Its getCount reflects historyItems, so hasHistory can tell whether the last query found any
     * sessions.
     */
    private MapsListAdapter adapter;
    // Interstitial Google Ads

    private InterstitialAd interstitialAd;

    // SQlite
    private SQLiteDatabase database;
    //GPS
    private double latitude,longitude;

    //Views
    //Components
    private TextView infoText, legendGreen, legendYellow, legendOrange, legendRed,

    legendHeader;
    /**
     * Hidden until onMapReady shows it. The legend menu item only toggles it once both map and
     * popover exist.
     */
    private LinearLayout legendPopover;

    /**
     * The table name is bound as a query parameter. If several rows match, the last one read wins.
     * If none match, the fields keep their earlier values.
     */
    private void showHistoryInfo(String tableName) {
        Cursor cursor = null;
        database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
        try {

            String query = "SELECT * FROM tbHistory WHERE TABLENAME = ?";
            cursor = database.rawQuery(query, new String[] { tableName });

            while (cursor.moveToNext()) {
                // Rows
                this.tableName = cursor.getString(cursor.getColumnIndex("TABLENAME"));
                timeRange = cursor.getString(cursor.getColumnIndex("START")) + " - "
                    + cursor.getString(cursor.getColumnIndex("END"));
                date = cursor.getString(cursor.getColumnIndex("DATE"));
                records = cursor.getString(cursor.getColumnIndex("RECORDS"));
            }
        } catch (Exception ex) {
            Log.e("MNA_Maps", ex.toString());
        } finally {
            // Closing the cursor before the database releases the result set while its connection
            // is still open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (database != null && database.isOpen())
                database.close();

            // This runs in finally, so the info bar is updated even when the query throws.
            infoText.setText(this.tableName + "  |  " + date + "  |  " + timeRange + "  |  " + records);
        }
    }

    /**
     * Does nothing until onMapReady has set map. Each row becomes one marker whose title is the
     * table name and whose snippet lists time, provider, network, signal, LAC and cell. Afterwards
     * all rows are copied into KML_Cust. Any exception, including a non-numeric SIGNAL, stops the
     * loop, skips the copy and is only logged.
     */
    private void plotKmlTable(String tableName) {
        if (map != null) {
            String labelTime, labelNetwork, labelSignal;
            String valueTime, valueNetwork, valueProvider, valueSignal, valueLac, valueCell;
            String colorHEX = null;
            database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
            Cursor cursor = null;

            labelTime = getString(R.string.kmlTime);
            labelNetwork = getString(R.string.kmlNetwork);
            labelSignal = getString(R.string.kmlSignal);

            try {

                // A table name cannot be a bound parameter, so it is quoted as an identifier
                // instead.
                String query = "SELECT * FROM " + quoteIdentifier(tableName);

                cursor = database.rawQuery(query, null);

                while (cursor.moveToNext()) {

                    // Values from table
                    valueTime = cursor.getString(cursor.getColumnIndex("TIME"));
                    latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    valueNetwork = cursor.getString(cursor.getColumnIndex("NETWORK"));
                    valueProvider = cursor.getString(cursor.getColumnIndex("PROVIDER"));
                    valueSignal = cursor.getString(cursor.getColumnIndex("SIGNAL"));
                    valueLac = cursor.getString(cursor.getColumnIndex("LAC"));
                    valueCell = cursor.getString(cursor.getColumnIndex("CELL"));
                    LatLng point = new LatLng(latitude, longitude);

                    // Set color for rows in database
                    if (Integer.parseInt(valueSignal) == Integer.MAX_VALUE) {
                        colorHEX = "#8C8C8C"; // Grey
                    } else if (Integer.parseInt(valueSignal) >= -65) {
                        colorHEX = "#007814"; // Dark Green
                    } else if (Integer.parseInt(valueSignal) >= -81) {
                        colorHEX = "#00E61B"; // Neon Green
                    } else if (Integer.parseInt(valueSignal) >= -91) {
                        colorHEX = "#FFF014"; // Yellow
                    } else if (Integer.parseInt(valueSignal) >= -101) {
                        colorHEX = "#FFB414"; // Orange
                    } else if (Integer.parseInt(valueSignal) >= -107) {
                        colorHEX = "#FF0014"; // Red
                    } else if (Integer.parseInt(valueSignal) >= -116) {
                        colorHEX = "#960014"; // Dark Red
                    } else {
                        colorHEX = "#8C8C8C"; // Grey
                    }

                    // Add marker to map
                    map.addMarker(new MarkerOptions().position(point).title(tableName)
                            .snippet(labelTime + ": " + valueTime + "\nProvider: " + valueProvider + "\n" + labelNetwork
                                    + ": " + valueNetwork + "\n" + labelSignal + ": " + valueSignal
                                    + " (dBm)\nLAC: " + valueLac + "\nCell ID: " + valueCell)
                            .alpha(0.8f).icon(colorToMarkerIcon(colorHEX)));

                    // Set custom info window
                    map.getUiSettings().setMapToolbarEnabled(false);
                    // The adapter is replaced for each row, but every instance behaves the same.
                    // It applies to all markers on the map.
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            // Returning null keeps the default window frame and asks
                            // getInfoContents for the body only.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            LinearLayout info = new LinearLayout(Maps.this);
                            info.setOrientation(LinearLayout.VERTICAL);

                            TextView title = new TextView(Maps.this);
                            title.setTextColor(Color.BLACK);
                            title.setGravity(Gravity.CENTER);
                            title.setTypeface(null, Typeface.BOLD);
                            title.setText(marker.getTitle());

                            TextView info_time = new TextView(Maps.this);
                            info_time.setTextColor(Color.GRAY);
                            // The snippet goes into a plain TextView, so its "\n" separators show
                            // as separate lines.
                            info_time.setText(marker.getSnippet());

                            info.addView(title);
                            info.addView(info_time);

                            return info;
                        }
                    });
                }

                // Write marked data to custom table
                String queryKMLcust = "INSERT INTO KML_Cust SELECT TIME, LATITUDE, LONGITUDE, ALTITUDE, NETWORK, PROVIDER, SIGNAL, LAC, CELL, KOMM, TIMESTAMP FROM "
                    + quoteIdentifier(tableName);
                // KML_Cust is UNIQUE on (TIME, LATITUDE, LONGITUDE). If any copied row duplicates
                // an existing one, for example when the same table is plotted twice, the whole
                // INSERT fails and is logged, while the markers stay on the map.
                database.execSQL(queryKMLcust);

            } catch (Exception ex) {
                Log.e("MNA_Maps", ex.toString());
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                if (database != null && database.isOpen())
                    database.close();
            }
        }
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Only the hue is kept, so shades differ only as far as their hues do. For example, #FFF014
     * gives a hue of about 56°, a yellow pin.
     */
    private BitmapDescriptor colorToMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);

        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * kmlName must be read before onMapReady runs, and adapter must exist before hasHistory calls
     * getCount. The map callback arrives only after getMapAsync.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        infoText = (TextView) findViewById(R.id.tvInfo);
        legendGreen = (TextView) findViewById(R.id.tvLegend_green);
        legendYellow = (TextView) findViewById(R.id.tvLegend_yellow);
        legendOrange = (TextView) findViewById(R.id.tvLegend_orange);
        legendRed = (TextView) findViewById(R.id.tvLegend_red);
        legendPopover = (LinearLayout) findViewById(R.id.ll_legend_popover);
        legendHeader = (TextView) findViewById(R.id.tvLegend_header);

        if (legendHeader != null) {
            // The {faw-...} token is an icon name: minus while the legend is shown, plus while it
            // is hidden, swapped by toggleLegend.
            legendHeader.setText("{faw-minus-square}   " + getString(R.string.legendheader));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            kmlName = extras.getString("kmlName");
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        adapter = new MapsListAdapter(this, historyItems);
    }

    /**
     * Clicking the legend header toggles the legend rows, the same as the legend menu item.
     */
    private void setupListeners() {
        if (legendHeader != null) {
            legendHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleLegend();
                }
            });
        }
    }

    /**
     * DROP fails when the table does not exist yet, which is logged and ignored. CREATE sits in
     * finally, so an empty KML_Cust exists afterwards either way.
     */
    private void resetCustomTable() {
        /** Recreate the custom table empty **/
        database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
        try {
            database.execSQL("DROP TABLE KML_Cust");
        } catch (Exception ex) {
            Log.e("MNA_Maps", ex.toString());

        } finally {
            // Unlike the KML_ source tables, there is no _id column. This matches the eleven
            // columns that plotKmlTable copies.
            database.execSQL("CREATE TABLE IF NOT EXISTS KML_Cust (TIME TEXT, LATITUDE REAL, LONGITUDE REAL,"
                + "ALTITUDE REAL, NETWORK TEXT, PROVIDER TEXT, SIGNAL INTEGER, LAC TEXT, CELL TEXT, "
                + "KOMM TEXT, TIMESTAMP TEXT, UNIQUE(TIME,LATITUDE,LONGITUDE));");

            if (database != null && database.isOpen())
                database.close();
        }
    }

    /**
     * Skipped when the preference "wmp" is true. Otherwise the interstitial is shown 5000 ms after
     * it finishes loading.
     */
    private void loadAd() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("wmp", false)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                        }
                    }, 5000);
                }
            });
            interstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Rebuilds historyItems from tbHistory, newest _id first, and shows the picker dialog only
     * when hasHistory finds entries. Otherwise hasHistory shows an alert that closes the activity.
     */
    private void showHistoryDialog() {

        /** Get the tables with info from history **/
        database = openOrCreateDatabase("MNADB", MODE_PRIVATE, null);
        Cursor cursor = null;
        try {
            historyItems.clear();
            String queryHistory = "SELECT * FROM tbHistory ORDER BY _id DESC";
            cursor = database.rawQuery(queryHistory, null);

            while (cursor.moveToNext()) {

                MapsItem item = new MapsItem();

                int discard = cursor.getInt(cursor.getColumnIndex("DISCARD"));

                item.setTableName(cursor.getString(cursor.getColumnIndex("TABLENAME")));
                // DISCARD == 1 labels the session as deleted, and any other value labels it as
                // saved.
                item.setTimeRange(cursor.getString(cursor.getColumnIndex("START")) + " - "
                    + cursor.getString(cursor.getColumnIndex("END")) + " ("
                    + (discard == 1 ? getString(R.string.deleted) : getString(R.string.saved)) + ")");

                item.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                // The RECORDS count selects the plural form, so 1 and 5 get different wordings.
                item.setRecords(cursor.getInt(cursor.getColumnIndex("RECORDS")) + " "
                    + getResources().getQuantityString(R.plurals.recordedpoints,
                    cursor.getInt(cursor.getColumnIndex("RECORDS"))));
                item.setDescription(cursor.getString(cursor.getColumnIndex("SPARE1")));
                historyItems.add(item);
            }
            // This notifies only the field adapter. The dialog's adapter is created afterwards
            // over the same, already refilled list.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("MNA_Maps", ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (database != null && database.isOpen())
                database.close();

        }
        if (hasHistory()) {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.activity_maps_dialog, null);
            ListView listView = (ListView) view.findViewById(R.id.custom_list);
            listView.setAdapter(new MapsListAdapter(this, historyItems));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Get name from layout
                    String selectedTable_Row = ((TextView) view.findViewById(R.id.tv_name_maps)).getText().toString();

                    // plotKmlTable must run before moveCamera, because it sets the latitude and
                    // longitude that the camera moves to.
                    showHistoryInfo(selectedTable_Row);
                    plotKmlTable(selectedTable_Row);
                    moveCamera();
                    dialog.dismiss();
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Jumps to zoom 15 at the last plotted point, then animates out to zoom 13 over 2000 ms. It
     * needs map to be non-null. With nothing plotted, latitude and longitude are 0.
     */
    private void moveCamera() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        map.animateCamera(CameraUpdateFactory.zoomTo(13), 2000, null);
    }

    /**
     * Returns false and shows a non-cancelable alert when no sessions exist. Its only button
     * finishes the activity.
     */
    private boolean hasHistory() {
        if (adapter.getCount() == 0) {
            AlertDialog emptyAlert = new AlertDialog.Builder(this).create();
            emptyAlert.setTitle(getString(R.string.hcheckcontenttitle));
            emptyAlert.setMessage(getString(R.string.hcheckcontentmessage));
            emptyAlert.setCancelable(false);
            emptyAlert.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_circle).color(Color.WHITE));
            emptyAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            emptyAlert.show();
            return false;
        }
        return true;
    }

    private void toggleLegend() {
        // Hides the rows only when all four are visible. Any mixed state makes all of them visible
        // again.
        if (legendGreen.getVisibility() == View.VISIBLE && legendYellow.getVisibility() == View.VISIBLE
            && legendOrange.getVisibility() == View.VISIBLE && legendRed.getVisibility() == View.VISIBLE) {
            legendGreen.setVisibility(View.GONE);
            legendYellow.setVisibility(View.GONE);
            legendOrange.setVisibility(View.GONE);
            legendRed.setVisibility(View.GONE);
            legendHeader.setText("{faw-plus-square}   " + getString(R.string.legendheader));
        } else {
            legendGreen.setVisibility(View.VISIBLE);
            legendYellow.setVisibility(View.VISIBLE);
            legendOrange.setVisibility(View.VISIBLE);
            legendRed.setVisibility(View.VISIBLE);
            legendHeader.setText("{faw-minus-square}   " + getString(R.string.legendheader));
        }
    }

    /**
     * This is the first point where map is set, so everything that plots or picks runs from here
     * or from the guarded menu items.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (legendPopover != null) {
            legendPopover.setVisibility(View.VISIBLE);
        }

        if (kmlName == null) {
            showHistoryDialog();
        } else {
            showHistoryInfo(kmlName);
            plotKmlTable(kmlName);
            moveCamera();
        }

        // The ad request starts only after the first plot or picker has been set up.
        loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_maps);
        initViews();
        setupListeners();
        // Each new Maps activity starts with an empty KML_Cust, so earlier selections are not
        // exported again.
        resetCustomTable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every map action checks map, because map stays null until onMapReady. Every item, known or
     * not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.add_pick:
                if (map != null) {
                    showHistoryDialog();
                }
                break;
            case R.id.export_customkml:
                if (map != null) {
                    Intent intent = new Intent(getApplicationContext(), KMLexport.class);
                    // The export activity receives the name of the combined table, not a single
                    // session table.
                    intent.putExtra("KMLTable", "KML_Cust");
                    startActivity(intent);
                }
                break;
            case R.id.clearmap:
                if (map != null) {
                    infoText.setText("");
                    // Markers and KML_Cust are cleared together, so a later export matches what
                    // the map shows.
                    map.clear();
                    resetCustomTable();
                }
                break;
            case R.id.maptypeHYBRID:
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
            case R.id.maptypeNONE:
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
                break;
            case R.id.maptypeNORMAL:
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.maptypeSATELLITE:
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.maptypeTERRAIN:
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
            case R.id.legend:
                if (map != null && legendPopover != null) {
                    toggleLegend();
                }
                break;
            default:
                break;
        }

        return true;
    }

}
