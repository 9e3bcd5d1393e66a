/*
 * Calls the home service's record endpoints for the signed-in user, reading the current account's
 * puid on each call. loadLogs combines the network list with a local copy; the other methods wrap
 * single requests in LiveData, either mapping the result to a Boolean or passing it through.
 */
package lib.common.app.home.log.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import base.study.common.net.LoadResult;
import com.elnoren.study.account.AccountManager;
import lib.common.app.home.mainpage.data.HomeApi;

/**
 * The user's study records, kept by the home service; the last list read is kept on the device
 * and shown when the service can't be reached.
 */
public class LogRepository {
    private static final LogRepository INSTANCE = new LogRepository();

    public static LogRepository getInstance() {
        return INSTANCE;
    }

    private static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    public LiveData<List<ResourceLog>> loadLogs(Application app) {
        SharedPreferences sp = app.getSharedPreferences("sp_home_records", Context.MODE_PRIVATE);
        // The cache key includes the puid, so each account on the device keeps its own list.
        String key = "records_" + puid();
        Gson gson = new Gson();
        LiveData<LoadResult<List<ResourceLog>>> source = HomeApi.done(HomeApi.get().records(puid()));
        MediatorLiveData<List<ResourceLog>> out = new MediatorLiveData<>();
        out.addSource(source, r -> {
            // Only the first result is used: the source is detached before that result is handled,
            // so out gets exactly one value.
            out.removeSource(source);
            if (r.isSuccess() && r.data != null) {
                // A successful list replaces the cached copy and is shown.
                sp.edit().putString(key, gson.toJson(r.data)).apply();
                out.setValue(r.data);
            } else {
                // On failure or empty data the cached list is shown; if nothing is cached, "null"
                // parses to null and observers get null.
                out.setValue(gson.fromJson(sp.getString(key, "null"), new TypeToken<List<ResourceLog>>() { }.getType()));
            }
        });
        // A MediatorLiveData only observes its source while it has an active observer, so the
        // result is not seen until the caller observes out.
        return out;
    }

    /** Whether the record's resource is still available to the user. */
    public LiveData<Boolean> getLogStatusWithApp(Application app, ResourceLog log, int resType) {
        MediatorLiveData<Boolean> out = new MediatorLiveData<>();
        // out becomes true when the status request succeeds and false otherwise; the reply text is
        // not read.
        out.addSource(HomeApi.done(getLogStatus(log, resType)), r -> out.setValue(r.isSuccess()));
        return out;
    }

    public LiveData<LoadResult<String>> getLogStatus(ResourceLog log, int resType) {
        return HomeApi.get().recordStatus(puid(), log.getId(), resType);
    }

    /** Adds the record or updates it, with its resource. */
    public LiveData<Boolean> updateLog(Application app, ResourceLog log) {
        Resource res = log.getResource();
        // Without a resource, the record's own cataid is sent, and key and content are sent as
        // null.
        return HomeApi.accepted(HomeApi.get().addRecord(puid(), log.getId(), res == null ? log.getCataid() : res.getCataid(),
                res == null ? null : res.getKey(), log.getTitle(), res == null ? null : res.getContent()));
    }

    public LiveData<Boolean> deleteLog(ResourceLog log) {
        return HomeApi.accepted(HomeApi.get().deleteRecord(puid(), log.getId()));
    }

    public LiveData<Boolean> setTopSign(ResourceLog log, int topSign) {
        return HomeApi.accepted(HomeApi.get().topRecord(puid(), log.getId(), topSign));
    }

    /** Tells the pinned-records order (the sort screen's list) that the record was pinned (1) or unpinned (0). */
    public LiveData<LoadResult<String>> syncTopSign(ResourceLog log, int topSign) {
        return HomeApi.get().syncTop(puid(), log.getId(), topSign);
    }
}
