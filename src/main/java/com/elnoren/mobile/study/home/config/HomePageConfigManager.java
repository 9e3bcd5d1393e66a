/*
 * Fetches the home header configuration for the current account's puid and stores it as JSON in
 * the private preferences file "sp_home_config" under key "config". It then hands the
 * configuration to every registered listener. getConfig reads back the stored copy, so it returns
 * the last successful load, even after a restart. Listeners are keyed by owner, so one owner holds
 * at most one listener and removes it by the same key.
 */
package com.elnoren.mobile.study.home.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import app.client.common.base.BaseApplication;
import app.client.mobile.home.page.config.MicroConfigListener;
import lib.common.app.home.mainpage.data.HomeApi;

/** The home header's configuration: loaded from the home service, kept on the device, handed to listeners. */
public class HomePageConfigManager {
    private static final HomePageConfigManager INSTANCE = new HomePageConfigManager();
    /**
     * LinkedHashMap keeps insertion order, so listeners are told in the order their owners first
     * registered. A second put by the same owner replaces the listener but keeps its place.
     */
    private final Map<Object, MicroConfigListener> listeners = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public static HomePageConfigManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getContext().getSharedPreferences("sp_home_config", Context.MODE_PRIVATE);
    }

    public void loadConfig() {
        // getAccount never returns null, so for a guest this still runs, using the guest puid.
        HomeApi.once(HomeApi.get().config(AccountManager.getInstance().getAccount().getPuid()), r -> {
            // A failed or empty answer leaves both the stored copy and the listeners untouched.
            if (!r.isSuccess() || r.data == null) return;
            // The copy is written before listeners run, so a listener that calls getConfig already
            // sees the new data.
            prefs().edit().putString("config", gson.toJson(r.data)).apply();
            // Iterating over an array copy lets a listener remove itself during the callback
            // without breaking the loop.
            for (MicroConfigListener l : listeners.values().toArray(new MicroConfigListener[0])) {
                l.onMicroConfigLoaded(r.data);
            }
        });
    }

    /** The last configuration loaded, or null. */
    public MicroConfig getConfig() {
        // With nothing stored, the default "null" parses to null, which is how the no-config case
        // returns null.
        return gson.fromJson(prefs().getString("config", "null"), MicroConfig.class);
    }

    public void addConfigListener(Object owner, MicroConfigListener listener) {
        listeners.put(owner, listener);
    }

    public void removeConfigListener(Object owner) {
        listeners.remove(owner);
    }
}
