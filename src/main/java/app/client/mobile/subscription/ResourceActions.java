/*
 * Both calls send one subscribe request with the user's puid, the source, an optional folder key
 * and a cancel flag. The flag is 0 to subscribe and 1 to end the subscription. The answer reaches
 * Callback as a result, or on failure as an error carrying the source and key.
 */
package app.client.mobile.subscription;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import lib.common.app.home.mainpage.data.HomeApi;

/** Subscribes the user to a column's source (into a resource folder) or ends the subscription. */
public class ResourceActions {
    public interface Callback {
        void onError(String source, String resourceUid);

        void onResult(String source, Result result);
    }

    public static void subscribe(Activity activity, String source, Resource resource, Callback callback) {
        // A null resource sends a null key.
        send(source, resource == null ? null : resource.getKey(), 0, callback);
    }

    public static void unsubscribe(Activity activity, String source, Callback callback) {
        send(source, null, 1, callback);
    }

    private static void send(String source, String key, int cancel, Callback callback) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HomeApi.once(HomeApi.get().subscribe(puid, source, key, cancel), r -> {
            if (r.isSuccess()) callback.onResult(source, r.data);
            else callback.onError(source, key);
        });
    }
}
