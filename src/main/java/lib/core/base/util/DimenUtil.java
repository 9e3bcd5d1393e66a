package lib.core.base.util;

import android.content.Context;

import base.core.util.DisplayUtils;

public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
