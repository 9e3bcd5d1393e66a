/*
 * Adds opened resources and download tasks to the current account's study records through
 * HomeApi.addRecord. The result is ignored. Both record overloads reduce to one add call with a
 * catalog id, key, title and content.
 */
package lib.common.app.tracker;

import android.app.Activity;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;

import lib.common.app.home.mainpage.data.HomeApi;

/** Adds what the user opens to the study records. */
public class ResourceTracker {
    private static final ResourceTracker INSTANCE = new ResourceTracker();

    public static ResourceTracker getInstance() {
        return INSTANCE;
    }

    public void record(Activity activity, DownloadTask task) {
        // Downloads are filed under the app catalog id with the task id as key. The content is a
        // small JSON object whose key is the task id prefixed by "dl_".
        add(ResourceClassBridge.CATA_APP, task.id, task.name, "{\"key\":\"dl_" + task.id + "\"}");
    }

    public void record(Activity activity, Resource res) {
        add(res.getCataid(), res.getKey(), res.getTitle(), res.getContent());
    }

    private void add(String cataid, String key, String title, String content) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The record id joins catalog and key with an underscore: catalog "c" and key "7" give
        // "c_7". once keeps an observer on the request until its final result arrives, then the
        // empty callback drops it.
        HomeApi.once(HomeApi.get().addRecord(puid, cataid + "_" + key, cataid, key, title, content), r -> { });
    }
}
