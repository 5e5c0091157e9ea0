package mom.handynetworkanalyzer.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.a.h;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sends the overridden Activity calls to one delegate instead of the PreferenceActivity defaults.
 * Subclasses check getSupportActionBar for null before using it.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    private h delegate;

    /**
     * The delegate is created on first use and reused afterwards, so every override talks to the
     * same instance. It is never cleared, even after onDestroy.
     */
    private h getDelegate() {
        if (this.delegate == null) {
            this.delegate = h.a(this, null);
        }
        return this.delegate;
    }

    public android.support.v7.a.a_2 getSupportActionBar() {
        return getDelegate().a();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    /**
     * Unlike the other callbacks, these two delegate calls run before super.onCreate. The rest
     * forward after super, so keep this order when editing.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * None of the setContentView or addContentView overrides call super, so content is placed only
     * through the delegate.
     */
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().a(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
