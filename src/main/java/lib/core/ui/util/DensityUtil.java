package lib.core.ui.util;

import android.content.Context;

import base.core.util.DisplayUtils;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
