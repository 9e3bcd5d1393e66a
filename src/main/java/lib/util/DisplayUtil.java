package lib.util;

import android.content.Context;

import base.core.util.DisplayUtils;

public class DisplayUtil {
    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
