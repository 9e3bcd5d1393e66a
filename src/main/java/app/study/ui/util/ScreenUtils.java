package app.study.ui.util;

import android.content.Context;

import base.core.util.DisplayUtils;

/** Screen sizes in pixels. */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
