/*
 * Routes Glide's URL loading through ApiClient's shared OkHttp client by replacing the loader that
 * turns a GlideUrl into an InputStream.
 */
package base.study.common.net;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Declared in the manifest: images are downloaded through the shared OkHttp client, so they
 * follow {@code api.server} like every other request.
 */
public class ApiGlideModule implements GlideModule {

    /**
     * No builder options are changed, so Glide keeps its defaults.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes the loaders already registered for this pair, so every URL load,
        // including ImageLoader's, uses this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ApiClient.httpClient()));
    }
}
