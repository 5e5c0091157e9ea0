/*
 * Settings screen that loads its preference list from XML and wires each entry to an action:
 * opening the KML or billing screen, picking a storage folder, composing a problem report, showing
 * help and resetting the database. onCreate attaches all the listeners. The folder picker reports
 * back through onActivityResult, which writes pref_storagepath to the default shared preferences
 * that onCreate reads. getDebugInfo builds the report text from static MainActivity values and
 * Build fields. The action bar's up arrow acts like back.
 */
package mom.handynetworkanalyzer.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import mom.handynetworkanalyzer.Billing;
import mom.handynetworkanalyzer.MainActivity;
import mom.handynetworkanalyzer.MyService;
import mom.handynetworkanalyzer.R;

public class Einstellungen extends DelegatingPreferenceActivity {

    /**
     * Request code given to startActivityForResult for the folder picker and matched again in
     * onActivityResult; results under any other code are ignored.
     */
    private static final int PICK_FILE_REQUEST = 1;
    /**
     * A literal, not read from the installed package. It is shown as the version row's summary and
     * put in the problem-report subject.
     */
    private final String version = "1.3.9";
    /**
     * Set in onCreate and then read by the pro check and by onActivityResult.
     */
    private SharedPreferences preferences;
    /**
     * Holds the last URI taken from a picker result; only its path part is used.
     */
    private Uri storageUri;
    /**
     * Reset to empty at the start of each getDebugInfo call, so repeated reports do not pile up
     * text.
     */
    private String debugInfo;

    /**
     * Builds the plain-text block appended to the problem report. If anything inside the try
     * throws, the exception is logged and the text built up to that point is returned.
     */
    private String getDebugInfo() {
        String lat = String.valueOf(MainActivity.latitude);
        String lon = String.valueOf(MainActivity.longitude);
        String acc = String.valueOf(MainActivity.accuracy);
        try {
            debugInfo = "";
            debugInfo = debugInfo + "\n\n_________";
            debugInfo = debugInfo + "\n Debug Info:";
            debugInfo = debugInfo + "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            debugInfo = debugInfo + "\n API Level: " + android.os.Build.VERSION.SDK_INT;
            debugInfo = debugInfo + "\n Version: " + version;
            debugInfo = debugInfo + "\n VersionCode: " + String.valueOf(57);
            debugInfo = debugInfo + "\n Device: " + android.os.Build.DEVICE;
            debugInfo = debugInfo + "\n Model (Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            debugInfo = debugInfo + "\n RELEASE: " + android.os.Build.VERSION.RELEASE;
            debugInfo = debugInfo + "\n BRAND: " + android.os.Build.BRAND;
            debugInfo = debugInfo + "\n DISPLAY: " + android.os.Build.DISPLAY;
            debugInfo = debugInfo + "\n UNKNOWN: " + android.os.Build.UNKNOWN;
            debugInfo = debugInfo + "\n HARDWARE: " + Build.HARDWARE;
            debugInfo = debugInfo + "\n Build ID: " + android.os.Build.ID;
            debugInfo = debugInfo + "\n MANUFACTURER: " + android.os.Build.MANUFACTURER;
            debugInfo = debugInfo + "\n LANGUAGE: " + Locale.getDefault().getDisplayLanguage();
            // Count is MainActivity.tableIndex. Storepath is the static path held by MainActivity,
            // not the stored preference.
            debugInfo = debugInfo + "\n Count: " + MainActivity.tableIndex;
            debugInfo = debugInfo + "\n Storepath: " + MainActivity.storagePath;
            // Latitude and longitude are cut to their first five characters, so "48.137" becomes
            // "48.13". Math.min keeps a shorter string such as "0.0" whole instead of throwing.
            debugInfo = debugInfo + "\n LAT: " + lat.substring(0, Math.min(5, lat.length()));
            debugInfo = debugInfo + "\n LON: " + lon.substring(0, Math.min(5, lon.length()));
            debugInfo = debugInfo + "\n ACC: " + acc;

        } catch (Exception e) {
            Log.e("MNA_Settings", e.toString());
        }

        return debugInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for the picker request leaves the setting unchanged.
        if (requestCode == PICK_FILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                boolean allowMultiple = data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // With the multiple flag set, every returned item is walked but only the last
                // one's URI is kept. On API 16 and above the items come from ClipData.
                if (allowMultiple) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clip = data.getClipData();

                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                ClipData.Item path = clip.getItemAt(i);
                                storageUri = path.getUri();
                            }
                        }
                    } else {
                        // Below API 16 the picker returns its paths as strings in this extra, each
                        // parsed into a URI.
                        ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                        if (paths != null) {
                            for (String path : paths) {
                                storageUri = Uri.parse(path);
                            }
                        }
                    }
                } else {
                    // Single selection, which is how the storagepath listener launches the picker,
                    // reads the one URI from getData.
                    storageUri = data.getData();
                }
                File checkFile = new File(storageUri.getPath());
                Log.d("MNA_Settings", String.valueOf(checkFile));
                // The folder is saved only when File.canWrite is true. Otherwise a toast names the
                // path and the old setting stays.
                if (checkFile.canWrite()) {
                    // Stores the path, then reloads the storagepath summary from preferences, so
                    // it shows the value just written. The external-storage fallback there applies
                    // only when the key is absent.
                    SharedPreferences.Editor e = preferences.edit();
                    e.putString("pref_storagepath", String.valueOf(checkFile));
                    e.apply();
                    (getPreferenceManager().findPreference("storagepath")).setSummary(preferences.getString("pref_storagepath", String.valueOf(Environment.getExternalStorageDirectory())));
                } else
                    Toast.makeText(Einstellungen.this, getString(R.string.no_write_access) + "  [" + checkFile + "]", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs first so the AppCompat delegate is ready before the preference XML
        // and the action bar are used.
        super.onCreate(savedInstanceState);

        // Several lookups below are used without a null check, so keepscreenon, timeformat,
        // storagepath, updatepro and version must exist in this resource.
        addPreferencesFromResource(R.xml.activity_einstellungen);

        preferences = PreferenceManager.getDefaultSharedPreferences(Einstellungen.this);
        // Shows the up arrow; taps on it reach onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Preference kml = getPreferenceManager().findPreference("kml");
        if (kml != null) {
            kml.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), EinstellungenKML.class);
                    Einstellungen.this.startActivity(intent);
                    return true;
                }
            });
        }

        final CheckBoxPreference keepscreenon = (CheckBoxPreference) getPreferenceManager().findPreference(
                "keepscreenon");
        keepscreenon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                // Only switching the option on shows a hint toast. Returning true in both cases
                // lets the new value be saved.
                if ((Boolean) newVal)
                    Toast.makeText(Einstellungen.this.getApplicationContext(), getString(R.string.katkeepscreenontoast), Toast.LENGTH_LONG).show();
                return true;
            }
        });
        final CheckBoxPreference timeformat = (CheckBoxPreference) getPreferenceManager().findPreference("timeformat");
        // Accepts every change with no side effect, so the new checkbox state is simply stored.
        timeformat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });

        Preference storagepath = getPreferenceManager().findPreference("storagepath");
        // The first summary comes from MainActivity.storagePath, not from pref_storagepath. After
        // a successful pick, onActivityResult replaces it with the stored value.
        storagepath.setSummary(MainActivity.storagePath);
        storagepath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Opens the file picker for a single selection, with new folders allowed and the
                // external storage root as the start path. The result comes back to
                // onActivityResult under PICK_FILE_REQUEST.
                Intent i = new Intent(Einstellungen.this, FilePickerActivity.class);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                i.putExtra("nononsense.intent.MODE", 1);
                i.putExtra("nononsense.intent.START_PATH", Environment
                        .getExternalStorageDirectory().getPath());
                startActivityForResult(i, PICK_FILE_REQUEST);
                return true;

            }
        });


        Preference updatepro = getPreferenceManager().findPreference("updatepro");
        // When the stored wmp flag is true, the entry is disabled and retitled and gets no click
        // listener. Otherwise tapping it opens the Billing screen.
        if (preferences.getBoolean("wmp", false)) {
            updatepro.setEnabled(false);
            updatepro.setTitle(getString(R.string.katprodonehint));
            updatepro.setSummary(getString(R.string.katprodonetext));
        } else {
            updatepro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getApplicationContext(), Billing.class);
                    Einstellungen.this.startActivity(intent);
                    return true;
                }
            });
        }

        Preference fehler = getPreferenceManager().findPreference("fehler");
        if (fehler != null) {
            fehler.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Builds a plain-text send intent addressed to the errormail resource, with
                    // the version in the subject and getDebugInfo as the body. The system picks
                    // the app that handles it.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.errormail)});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Problem HandyNetworkAnalyzer (" + version + ")");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getDebugInfo());
                    Einstellungen.this.startActivity(sendIntent);
                    return true;
                }
            });
        }
        Preference help = getPreferenceManager().findPreference("help");
        if (help != null) {
            help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog hilfe = new AlertDialog.Builder(Einstellungen.this).create();
                    hilfe.setTitle(getString(R.string.kathelpheader));
                    hilfe.setMessage(getString(R.string.kathelptext));
                    hilfe.setCancelable(true);
                    hilfe.setIcon(new IconicsDrawable(Einstellungen.this).icon(FontAwesome.Icon.faw_question_circle).color(Color.WHITE));
                    hilfe.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    hilfe.show();
                    // Returning false leaves the click unconsumed, so the framework's default
                    // handling for this preference still runs after the dialog is shown.
                    return false;
                }
            });
        }

        (getPreferenceManager().findPreference("version")).setSummary(version);

        Preference dbreset = getPreferenceManager().findPreference("datenbankreset");
        if (dbreset != null) {
            dbreset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A confirmation dialog. Only the positive button performs the reset; the
                    // negative button and cancelling just close the dialog.
                    AlertDialog dbreset = new AlertDialog.Builder(Einstellungen.this).create();
                    dbreset.setTitle(getString(R.string.resetdialogtitle));
                    dbreset.setMessage(getString(R.string.resetdialogtxt));
                    dbreset.setCancelable(true);
                    dbreset.setIcon(new IconicsDrawable(Einstellungen.this).icon(FontAwesome.Icon.faw_exclamation_circle).color(Color.WHITE));
                    dbreset.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int p) {
                            // Confirming stops MyService, deletes the MNADB database file, stores
                            // 1 under rCounter and relaunches the app. These steps run in order
                            // inside one try, so an exception skips the remaining steps and is
                            // only logged. For example, a failed relaunch still leaves the
                            // database deleted.
                            try {
                                Einstellungen.this.stopService(new Intent(Einstellungen.this, MyService.class));
                                Einstellungen.this.getDatabasePath("MNADB").delete();
                                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(Einstellungen.this).edit();

                                e.putInt("rCounter", 1);
                                e.apply();

                                // Gets the launch intent for this package. FLAG_ACTIVITY_CLEAR_TOP
                                // makes an instance of that activity already in the task come to
                                // the top, finishing the activities above it.
                                Intent mStartActivity = Einstellungen.this.getBaseContext().getPackageManager().getLaunchIntentForPackage(Einstellungen.this.getBaseContext().getPackageName());
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Einstellungen.this.startActivity(mStartActivity);

                            } catch (Exception e) {
                                Log.e("MNA_Settings", e.toString());
                            }
                        }
                    });
                    dbreset.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dbreset.show();
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and closes this screen. The method returns true for every
        // item, so no item goes on to further handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }
}
