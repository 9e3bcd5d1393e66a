// Stand-in for the obfuscated image loader's RequestManager/RequestBuilder (their names unseen in the code):
// decodes a file or downloads a URL (through the shared OkHttp client) into a Bitmap off the main thread,
// then calls the target on the main thread.
package e.e.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.study.common.net.ApiClient;
import e.e.a.u.g_2;
import e.e.a.u.j.l_2;
import okhttp3.Response;

public class BitmapRequest {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private final Context context;
    private g_2 options = new g_2();
    private String source;

    BitmapRequest(Context context) {
        this.context = context;
    }

    /** setDefaultRequestOptions */
    public BitmapRequest b(g_2 options) {
        this.options = options;
        return this;
    }

    /** asBitmap */
    public BitmapRequest b() {
        return this;
    }

    public BitmapRequest load(String source) {
        this.source = source;
        return this;
    }

    /** into(target): onLoadStarted now, then onResourceReady or onLoadFailed on the main thread. */
    public <Y extends l_2<Bitmap>> Y b(final Y target) {
        final g_2 opts = options;
        final String src = source;
        final Handler main = new Handler(Looper.getMainLooper());
        target.a_7(drawable(opts.placeholder));
        WORKER.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = src == null || src.isEmpty() ? null : decode(src, opts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (result != null) {
                    target.a(result, null);
                } else {
                    target.c(drawable(src == null || src.isEmpty() ? opts.fallback : opts.error));
                }
            });
        });
        return target;
    }

    private Drawable drawable(int id) {
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    private static Bitmap decode(String src, g_2 opts) throws Exception {
        byte[] bytes;
        if (src.startsWith("http://") || src.startsWith("https://")) {
            okhttp3.Request request = new okhttp3.Request.Builder().url(src).build();
            try (Response response = ApiClient.httpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                bytes = response.body().bytes();
            }
        } else {
            String path = src.startsWith("file:") ? Uri.parse(src).getPath() : src;
            bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        if (opts.width > 0 && opts.height > 0) {
            decode.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
            int sample = 1;
            while (decode.outWidth / (sample * 2) >= opts.width && decode.outHeight / (sample * 2) >= opts.height) {
                sample *= 2;
            }
            decode.inJustDecodeBounds = false;
            decode.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
    }
}
