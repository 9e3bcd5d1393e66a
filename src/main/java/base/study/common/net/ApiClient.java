/*
 * Supplies one lazily built OkHttp client for the app and Retrofit services on top of it. The
 * client's interceptor reads api.server on every request, so changing the property redirects later
 * calls without rebuilding anything. Builder.create copies the shared client when extra
 * interceptors are given, puts an optional ResponseConverter ahead of the scalars and Gson
 * converters, and registers LiveDataAdapterFactory so that service methods can return LiveData
 * wrappers.
 */
package base.study.common.net;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.Executor;

import base.study.common.net.convert.ResponseConverter;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the app's Retrofit services over the one shared OkHttp client. When the system property
 * {@code api.server} (e.g. {@code http://127.0.0.1:PORT}) is set, every request goes to it, path
 * and query kept.
 */
public class ApiClient {
    public static final String SERVER_PROPERTY = "api.server";
    private static final String DEFAULT_BASE_URL = "https://app.school.example/";
    private static OkHttpClient httpClient;
    /** Callbacks and LiveData values are delivered on the main thread, as on Android. */
    private static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A Handler bound to the main looper posts each command there; Retrofit uses this
            // executor to deliver its Callback calls.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Synchronized lazy creation, so concurrent first callers get the same client; FileUploader
     * and ApiGlideModule use it too.
     */
    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String server = System.getProperty(SERVER_PROPERTY);
                    HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
                    if (target != null) {
                        // Only the scheme, host and port are replaced, so the path and query stay
                        // as they are and any path inside api.server is ignored. An empty or
                        // unparsable property leaves the request unchanged.
                        HttpUrl url = request.url().newBuilder()
                                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
        }
        return httpClient;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(String baseUrl) {
        return new Builder().baseUrl(baseUrl);
    }

    public static Builder forHost(String host) {
        // Same as builder(String).
        return new Builder().baseUrl(host);
    }

    public static class Builder {
        private String baseUrl = DEFAULT_BASE_URL;
        private ResponseConverter<?> converter;
        private Interceptor[] interceptors = new Interceptor[0];

        public Builder baseUrl(String baseUrl) {
            // Retrofit rejects a base URL that does not end in a slash, so one is added: a base
            // ending in /api becomes /api/, and relative paths such as api/v1/course/teamManage
            // resolve under it.
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            return this;
        }

        public Builder converter(ResponseConverter<?> converter) {
            this.converter = converter;
            return this;
        }

        public Builder interceptors(Interceptor... interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public <S> S create(Class<S> service) {
            OkHttpClient client = httpClient();
            if (interceptors.length > 0) {
                // newBuilder gives a separate client that still shares the shared client's
                // connection pool and dispatcher. The added interceptors run before the rewrite,
                // so they see the original URL.
                OkHttpClient.Builder b = client.newBuilder();
                // ahead of the api.server rewrite, which stays last
                b.interceptors().addAll(0, Arrays.asList(interceptors));
                client = b.build();
            }
            Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .callbackExecutor(MAIN)
                    .addCallAdapterFactory(new LiveDataAdapterFactory());
            // Converter factories are asked in the order they were added, so the custom converter
            // answers for every response type, and the scalars and Gson converters are then
            // reached only for request bodies.
            if (converter != null) {
                final ResponseConverter<?> c = converter;
                retrofit.addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit r) {
                        return c;
                    }
                });
            }
            return retrofit.addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(service);
        }
    }

    /**
     * {@code LiveData<W<T>>} for any wrapper W with static {@code loading()}, {@code success(T)} and
     * {@code error(String)}: the request starts at once; the LiveData holds loading, then the outcome.
     */
    static class LiveDataAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try the next factory, so methods returning Call keep
            // the built-in adapter.
            if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            // For LiveData<LoadResult<Clazz>>, wrapperType is LoadResult<Clazz>, wrapper is
            // LoadResult and bodyType is Clazz. A wrapper without a type argument, as in
            // LiveData<String>, is not handled.
            Type wrapperType = getParameterUpperBound(0, (ParameterizedType) returnType);
            if (!(wrapperType instanceof ParameterizedType)) {
                return null;
            }
            final Class<?> wrapper = getRawType(wrapperType);
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) wrapperType);
            try {
                final Method loading = wrapper.getMethod("loading");
                // success is looked up with an Object parameter, which matches a generic static
                // success(T) after erasure. A wrapper that lacks any of the three methods falls
                // through to the null below.
                final Method success = wrapper.getMethod("success", Object.class);
                final Method error = wrapper.getMethod("error", String.class);
                return new CallAdapter<Object, LiveData<Object>>() {
                    @Override
                    public Type responseType() {
                        return bodyType;
                    }

                    @Override
                    public LiveData<Object> adapt(Call<Object> call) {
                        final MutableLiveData<Object> live = new MutableLiveData<>();
                        set(live, invoke(loading));
                        // The loading value is set before the call is enqueued, so it comes first.
                        call.enqueue(new Callback<Object>() {
                            // A non-2xx reply becomes an error with text such as HTTP 404.
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                set(live, response.isSuccessful() ? invoke(success, response.body())
                                        : invoke(error, "HTTP " + response.code()));
                            }

                            // A failure without a message gives the text null through
                            // String.valueOf.
                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                set(live, invoke(error, String.valueOf(t.getMessage())));
                            }
                        });
                        return live;
                    }
                };
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        private static Object invoke(Method factory, Object... args) {
            try {
                return factory.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                // Reflection errors, including an exception thrown inside the factory method,
                // surface as IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        private static void set(MutableLiveData<Object> live, Object value) {
            // setValue works only on the main thread, so other threads use postValue. adapt runs
            // on the caller's thread, while the callbacks arrive through MAIN.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                live.setValue(value);
            } else {
                live.postValue(value);
            }
        }
    }
}
