package app.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import java.io.IOException;

import base.study.common.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the placeholder, then downloads the picture (through the shared client) and shows it, unless
 * the view has been given another URL meanwhile.
 */
public class ImageLoader {

    public static void loadImage(Context context, final String url, final ImageView target, int placeholderRes) {
        target.setImageResource(placeholderRes);
        target.setTag(R.id.image_loader_url, url);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        ApiClient.httpClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final Bitmap bitmap = response.isSuccessful() && response.body() != null
                            ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    if (bitmap != null) {
                        main.post(() -> {
                            if (url.equals(target.getTag(R.id.image_loader_url))) {
                                target.setImageBitmap(bitmap);
                            }
                        });
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
