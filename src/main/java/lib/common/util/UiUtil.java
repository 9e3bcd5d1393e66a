/*
 * Loads network images into ImageViews with Glide and guards against loading into a finished or
 * destroyed Activity. loadImage shows the placeholder first. It then requests a bitmap, caching it
 * on disk, and sets either the bitmap or the error image from its own target. isContextDestroyed
 * unwraps a Context down to its Activity to make that check.
 */
package lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class UiUtil {

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        // Width and height of 0 leave the image size to Glide.
        loadImage(context, url, imageView, placeholder, error, 0, 0);
    }

    /**
     * Shows the placeholder, then the image at url (fetched by the image loader, resized to
     * width by height when both are known), or the error image when it can't be had.
     */
    public static void loadImage(Context context, String url, final ImageView imageView, int placeholder,
                                 final int error, int width, int height) {
        // The placeholder is set first, so a recycled view drops its old image even when no
        // request is made.
        imageView.setImageResource(placeholder);
        // An empty url or a dead context keeps the placeholder, not the error image.
        if (TextUtils.isEmpty(url) || isContextDestroyed(context)) {
            return;
        }
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(placeholder).error(error).fallback(error);
        // The bitmap is resized only when both sizes are positive; one zero side keeps the default
        // sizing.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }
        // A custom target draws nothing by itself, so both callbacks set the image on the view
        // directly.
        Glide.with(context).setDefaultRequestOptions(options).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageView.setImageResource(error);
            }
        });
    }

    public static boolean isContextDestroyed(Context context) {
        // Unwraps ContextWrappers until an Activity is reached. Example: a theme wrapper around a
        // finishing Activity ends on that Activity and gives true.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops a wrapper whose base context is itself, which would otherwise loop forever.
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // A context that is not an Activity, such as the application context once unwrapped,
        // counts as alive. A null base context counts as destroyed.
        return context == null;
    }
}
