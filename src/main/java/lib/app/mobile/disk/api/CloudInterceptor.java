/*
 * OkHttp interceptor that sets Accept: application/json on every request passing through it.
 */
package lib.app.mobile.disk.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks the cloud disk's requests as JSON API calls.
 */
public class CloudInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Accept value already set rather than adding a second one.
        Request request = chain.request().newBuilder().header("Accept", "application/json").build();
        return chain.proceed(request);
    }
}
