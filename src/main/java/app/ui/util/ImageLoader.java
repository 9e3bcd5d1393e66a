package app.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import e.e.a.f_2;
import e.e.a.u.j.l_2;
import okhttp3.HttpUrl;

/**
 * Shows the placeholder, then downloads the picture (through the image loader) and shows it, unless
 * the view has been given another URL meanwhile.
 */
public class ImageLoader {

    public static void loadImage(Context context, final String url, final ImageView target, int placeholderRes) {
        target.setImageResource(placeholderRes);
        target.setTag(R.id.image_loader_url, url);
        if (url == null || HttpUrl.parse(url) == null) {
            return;
        }
        f_2.f(context).b().load(url).b(new l_2<Bitmap>() {
            @Override
            public void a(Bitmap bitmap, e.e.a.u.k.f_2<? super Bitmap> transition) {
                if (url.equals(target.getTag(R.id.image_loader_url))) {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }
}
