/*
 * Collects ActionItems, then builds a fresh vertical list of text entries each time showAt runs,
 * and shows it in a focusable PopupWindow under the anchor. A shared one-element flag connects the
 * two callbacks. An entry's click sets it before dismissing, and the dismiss callback reports
 * onAutoDismiss only when the flag is still unset. Listeners may be set or left null at any time
 * before a tap.
 */
package mom.handynetworkanalyzer.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mom.handynetworkanalyzer.menu.ActionItem;

/**
 * A popup of actions shown at a list row. Tapping an entry reports it and closes the popup; a
 * popup closed without a pick reports that instead.
 */
public class ActionPopup {

    /**
     * pos is the entry's index in the popup. actionId is the value that the item's getPosition
     * returns.
     */
    public interface ActionItemListener {
        void onItemClick(int pos, int actionId);
    }

    public interface ActionDismissListener {
        /**
         * Fires when the popup closes without an entry being tapped, for example on a touch
         * outside it.
         */
        void onAutoDismiss();
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private ActionItemListener itemListener;
    private ActionDismissListener dismissListener;

    public ActionPopup(Context context) {
        this.context = context;
    }

    public void addItem(ActionItem item) {
        items.add(item);
    }

    public void setItemListener(ActionItemListener listener) {
        itemListener = listener;
    }

    public void setDismissListener(ActionDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The views are rebuilt on every call, so items added after a show appear only on the next
     * one.
     */
    public void showAt(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The true makes the popup focusable, so touches outside it and the back key close it.
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A one-element array, because the click and dismiss listeners are anonymous classes that
        // can only capture final variables and still need to share a value they change.
        final boolean[] picked = {false};
        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            final ActionItem item = items.get(i);
            TextView entry = new TextView(context);
            entry.setText(item.getTitle());
            entry.setTextColor(Color.WHITE);
            entry.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            entry.setCompoundDrawablePadding(8);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(16, 8, 32, 8);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss(), because dismissing runs the dismiss listener at once
                    // and it must already see the pick.
                    picked[0] = true;
                    popup.dismiss();
                    // The popup is already closed when the item listener runs, so that listener
                    // can open a dialog or a new screen.
                    if (itemListener != null) itemListener.onItemClick(pos, item.getPosition());
                }
            });
            list.addView(entry);
        }
        // A dark grey, mostly opaque background behind the white entry text.
        popup.setBackgroundDrawable(new ColorDrawable(0xEE303030));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!picked[0] && dismissListener != null) dismissListener.onAutoDismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }
}
