/*
 * Process-wide cache of the user's groups. getInstance hands out one shared instance, and load
 * fills its public list from the HomeApi groups call for the current account's puid. CACHE skips
 * the request while the list has entries; REFRESH always asks again.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import lib.common.app.home.mainpage.data.HomeApi;

/** The groups the user is in, as the home service lists them. */
public class GroupManager {
    public enum LoadMode { CACHE, REFRESH }

    private static GroupManager instance;
    public final List<Group> groups = new ArrayList<>();

    /**
     * Synchronized, so two threads cannot create two instances.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) instance = new GroupManager();
        return instance;
    }

    public void load(Context context, LoadMode mode) {
        if (mode == LoadMode.CACHE && !groups.isEmpty()) return;
        // The callback replaces the list only on success with non-null data, so a failed refresh
        // keeps the old groups.
        HomeApi.once(HomeApi.get().groups(AccountManager.getInstance().getAccount().getPuid()), r -> {
            if (!r.isSuccess() || r.data == null) return;
            groups.clear();
            groups.addAll(r.data);
        });
    }
}
