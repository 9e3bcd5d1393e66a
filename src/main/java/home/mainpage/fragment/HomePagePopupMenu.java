/*
 * Builds a fresh PopupMenu with three fixed items on each show. init must be called first, because
 * show uses the context that init stores.
 */
package home.mainpage.fragment;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;

/** A recommendation card's more-menu; each item hands its action code to the listener. */
public class HomePagePopupMenu {
    /**
     * These codes double as the menu item ids, so getItemId in the click handler returns one of
     * them.
     */
    public static final int ACTION_DISLIKE = 1, ACTION_BLOCK_SOURCE = 2, ACTION_REPORT = 3;

    public interface Listener {
        void onMenuAction(int action);
    }

    private Context context;
    private Listener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, ACTION_DISLIKE, 0, R.string.home_menu_dislike);
        menu.getMenu().add(0, ACTION_BLOCK_SOURCE, 0, R.string.home_menu_block_source);
        menu.getMenu().add(0, ACTION_REPORT, 0, R.string.home_menu_report);
        menu.setOnMenuItemClickListener(item -> {
            if (listener != null) listener.onMenuAction(item.getItemId());
            // Returning true marks the click as handled, even when no listener is set.
            return true;
        });
        menu.show();
    }
}
