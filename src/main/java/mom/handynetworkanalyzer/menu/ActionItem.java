/*
 * Immutable menu entry holding a title, an icon and a position. Only the constructor sets the
 * position, so the -1 field default is always replaced, and isHeader always returns false.
 */
package mom.handynetworkanalyzer.menu;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private final String title;
    private final Drawable icon;
    private int position = -1;

    public ActionItem(int position, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.position = position;
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isHeader() {
        return false;
    }
}
