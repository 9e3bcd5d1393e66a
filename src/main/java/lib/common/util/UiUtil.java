package lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import e.e.a.q.k.h_2;
import e.e.a.u.g_2;
import e.e.a.u.j.l_2;
import e.e.a.u.k.f_2;

public class UiUtil {

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImage(context, url, imageView, placeholder, error, 0, 0);
    }

    /**
     * Shows the placeholder, then the image at url (fetched by the image loader, resized to
     * width by height when both are known), or the error image when it can't be had.
     */
    public static void loadImage(Context context, String url, final ImageView imageView, int placeholder,
                                 final int error, int width, int height) {
        imageView.setImageResource(placeholder);
        if (TextUtils.isEmpty(url) || isContextDestroyed(context)) {
            return;
        }
        g_2 options = g_2.b(h_2.a).e(placeholder).c(error).b(error);
        if (width > 0 && height > 0) {
            options.a(width, height);
        }
        e.e.a.f_2.f(context).b(options).b().load(url).b(new l_2<Bitmap>() {
            @Override
            public void a(Bitmap resource, f_2<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void c(Drawable errorDrawable) {
                imageView.setImageResource(error);
            }
        });
    }

    public static boolean isContextDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
