package android.support.v7.a;

import android.app.ActionBar;

/** Stand-in for the support library's action bar: wraps the platform ActionBar. */
public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    static a_2 of(ActionBar actionBar) {
        return actionBar == null ? null : new a_2(actionBar);
    }

    /** Shows the Up arrow. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
