/*
 * Holds the callback for a course chat's menu entries and builds the popup window that shows the
 * menu.
 */
package base.study.mobile.im.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** The menu of a course chat. */
public class ChatMenuPopup {
    /**
     * One method per menu entry; the listener set through setMenuCallback receives them.
     */
    public interface MenuCallback {
        void onCourseClick();

        void onMaterialClick();

        void onOverviewClick();

        void onDetailClick();

        void onNoticeClick();

        void onCoursePageClick();

        void onWorkClick();

        void onExamClick();

        void onMemberClick();

        void onMoreClick();
    }

    /**
     * Null until setMenuCallback is called.
     */
    private MenuCallback menuCallback;

    public void setMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    public PopupWindow createPopup(Context context, int type) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content size; the true flag makes the popup focusable, so it takes key events such
        // as back.
        return new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
