/*
 * Resolves contact details by uid: the shared in-memory map answers first, and on a miss an
 * asynchronous GET carries the uid as a query parameter, the JSON reply is decoded, and a decoded
 * contact is cached before the callback. Network callbacks run on the HTTP client's thread, so the
 * map is guarded by locking on itself and results go back through a main-looper handler.
 */
package app.core.contacts.data.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.base.json.JsonCodecProvider;
import base.study.common.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Contact details by uid: from the in-memory cache, else from the contacts server (then cached).
 * The callback runs on the main thread.
 */
public class ContactInfoManager {
    public static final String USER_INFO_URL = "https://contacts.elnoren.com/apis/contacts/getUserInfo";

    public interface ContactInfoCallback {
        void onSuccess(ContactPersonInfo info);

        void onFailure();
    }

    private static ContactInfoManager instance;
    /**
     * Holds only decoded contacts; failures are never stored, so the next call for that uid asks
     * the server again.
     */
    private final Map<String, ContactPersonInfo> cache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ContactInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoManager();
        }
        return instance;
    }

    public void loadContactInfo(final String uid, final ContactInfoCallback callback) {
        ContactPersonInfo cached;
        synchronized (cache) {
            cached = cache.get(uid);
        }
        // A hit calls back at once on the caller's thread, without going through the handler.
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        // A null or empty uid fails with no request; the lookup above can't hit for it, since only
        // uids passing this check are ever stored.
        if (uid == null || uid.isEmpty()) {
            callback.onFailure();
            return;
        }
        HttpUrl url = HttpUrl.parse(USER_INFO_URL).newBuilder().addQueryParameter("uid", uid).build();
        ApiClient.httpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ContactPersonInfo info = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        // Needs a data member and a result of 1; a missing or non-numeric result
                        // throws and ends in the catch below.
                        if (json.has("data") && json.get("result").getAsInt() == 1) {
                            info = JsonCodecProvider.getInstance().fromJson(json.get("data"), ContactPersonInfo.class);
                        }
                    }
                } catch (RuntimeException e) {
                    info = null;
                } finally {
                    response.close();
                }
                final ContactPersonInfo result = info;
                // Concurrent calls for one uid each send a request, and the last reply stored
                // wins.
                if (result != null) {
                    synchronized (cache) {
                        cache.put(uid, result);
                    }
                }
                mainHandler.post(() -> {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure();
                    }
                });
            }
        });
    }
}
