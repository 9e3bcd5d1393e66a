/*
 * Sends an asynchronous GET through the shared HTTP client and gives the outcome to the caller as
 * LiveData. The caller gets an empty holder at once, and the OkHttp callback later posts the
 * parsed envelope. A network failure and a body that does not parse both end as a posted null.
 */
package app.base.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import base.study.common.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Plain GET requests to a full URL through the app's HTTP client; the request goes out at once. */
public class HttpRequester {
    public static LiveData<TData<String>> get(String url) {
        final MutableLiveData<TData<String>> result = new MutableLiveData<>();
        ApiClient.httpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Observers get no failure detail, so null is the only signal they see.
                result.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TData<String> data = null;
                try {
                    data = new Gson().fromJson(response.body().string(), new TypeToken<TData<String>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    // not an envelope: no data
                }
                // This uses postValue rather than setValue because OkHttp runs its callbacks off
                // the main thread.
                result.postValue(data);
            }
        });
        return result;
    }
}
