/*
 * Settings sub-screen for the KML options, opened from the kml entry in Einstellungen. It loads
 * its checkboxes from XML and shows an up arrow. Each of the seven checkboxes gets a change
 * listener that accepts every value, so a toggle is stored just as the user set it. The up arrow
 * acts like back, returning to the screen that started this one.
 */
package mom.handynetworkanalyzer.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;

import mom.handynetworkanalyzer.R;

public class EinstellungenKML extends DelegatingPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate comes first so the delegate's action bar exists before
        // getSupportActionBar is queried below.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.activity_einstellungenkml);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each lookup is cast and used without a null check, so every key from altitude to komment
        // must exist in the activity_einstellungenkml resource.
        final CheckBoxPreference altitude = (CheckBoxPreference) getPreferenceManager().findPreference("altitude");
        altitude.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                // Returning true accepts the change and lets the new checked state be saved; false
                // would keep the old one. The six listeners that follow work the same way.
                return true;
            }
        });
        final CheckBoxPreference provider = (CheckBoxPreference) getPreferenceManager().findPreference("provider");
        provider.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
        final CheckBoxPreference network = (CheckBoxPreference) getPreferenceManager().findPreference("network");
        network.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
        final CheckBoxPreference signal = (CheckBoxPreference) getPreferenceManager().findPreference("signal");
        signal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
        final CheckBoxPreference lac = (CheckBoxPreference) getPreferenceManager().findPreference("lac");
        lac.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
        final CheckBoxPreference cellid = (CheckBoxPreference) getPreferenceManager().findPreference("cellid");
        cellid.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
        final CheckBoxPreference komment = (CheckBoxPreference) getPreferenceManager().findPreference("komment");
        komment.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, closing this screen. Every item, home or not, is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }
}
