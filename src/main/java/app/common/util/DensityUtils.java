package app.common.util;

import android.content.Context;

import base.core.util.DisplayUtils;

/** dp to pixels. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
