/*
 * Loads a network bitmap into an ImageView with Glide and drops results that arrive after the view
 * has been bound to another URL.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;

import okhttp3.HttpUrl;

/**
 * Shows the placeholder, then downloads the picture (through the image loader) and shows it, unless
 * the view has been given another URL meanwhile.
 */
public class ImageLoader {

    public static void loadImage(Context context, final String url, final ImageView target, int placeholderRes) {
        target.setImageResource(placeholderRes);
        // The tag is set before the URL check, so a null or unparsable URL still cancels the
        // display of an earlier pending load, whose callback will then find a different tag.
        target.setTag(R.id.image_loader_url, url);
        if (url == null || HttpUrl.parse(url) == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Example: a view is bound to A and then to B; if A's bitmap arrives last, the tag
                // holds B, so A is dropped.
                if (url.equals(target.getTag(R.id.image_loader_url))) {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }
}
