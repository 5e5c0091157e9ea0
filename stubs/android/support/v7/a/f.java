package android.support.v7.a;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.Toolbar;

/** Stand-in for the support library's action-bar activity, built on the platform Activity. */
public class f extends Activity {

    /** Finds the fragments of this activity's layout by id. */
    public class Fragments {
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }

    /** Makes the toolbar this window's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null where there is none. */
    public a_2 f() {
        return a_2.of(getActionBar());
    }

    public Fragments e() {
        return new Fragments();
    }
}
