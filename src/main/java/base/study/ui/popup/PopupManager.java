package base.study.ui.popup;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/** Keeps the popups that are showing, so they can be closed together. */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void register(PopupWindow popup) {
        popups.add(popup);
    }
}
