package app.core.base.notice;

import android.content.Context;

import app.common.util.ToastUtils;

/** Short notices at the bottom of the screen. */
public class NoticeToast {
    public static void showMessage(Context context, int resId) {
        ToastUtils.showRes(context, resId);
    }

    public static void showText(Context context, String text) {
        ToastUtils.showText(context, text);
    }
}
