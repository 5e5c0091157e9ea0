/*
 * Gives the framework PreferenceActivity an AppCompat action bar and AppCompat-styled views by
 * routing content, menu, title and lifecycle calls through one AppCompatDelegate. getDelegate
 * creates the delegate on first use, and every override forwards to it. Subclasses can therefore
 * use setContentView and getSupportActionBar as they would in an AppCompat activity. onCreate has
 * to run first, because the other delegate calls depend on the setup it does.
 */
package mom.handynetworkanalyzer.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    /**
     * Created lazily with no callback. Every method goes through here, so one delegate instance
     * serves the activity for its whole life.
     */
    private AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat requires installViewFactory and the delegate's onCreate before super.onCreate,
        // so it can hook view inflation before the framework creates the window.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // Teardown calls the framework first and the delegate second, the reverse of creation,
        // where the delegate ran first.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the title on so the AppCompat action bar shows it too.
        getDelegate().setTitle(title);
    }

    /**
     * Content goes through the delegate so it is placed under the AppCompat action bar, not
     * straight into the framework window.
     */
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
