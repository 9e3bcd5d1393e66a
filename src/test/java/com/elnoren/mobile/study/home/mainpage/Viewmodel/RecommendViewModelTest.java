/*
 * Tests RecommendViewModel against the local backend. It covers a channel's paged feed and a
 * failed page, then a filtered and sorted page, opening resources, view statistics, and praise and
 * its cancellation. observeForever captures every value posted to getRecommendResult in order,
 * nulls included, so results.size() counts emissions. waitUntil, settle and stats come from
 * HomeTestBase.
 */
package com.elnoren.mobile.study.home.mainpage.Viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import home.mainpage.HomeTestBase;

/** A channel's feed, filtered and sorted pages, opening, view reports, praise. */
public class RecommendViewModelTest extends HomeTestBase {
    /**
     * Every emission in arrival order, including null for a failed load.
     */
    private final List<RecommendResponse> results = new ArrayList<>();
    private RecommendViewModel vm;

    private RecommendViewModel create() {
        vm = new RecommendViewModel(RuntimeEnvironment.getApplication());
        // observeForever needs no lifecycle owner, so emissions are captured without an activity.
        vm.getRecommendResult().observeForever(results::add);
        return vm;
    }

    /**
     * Id of the first item in the latest emission.
     */
    private long first() {
        return results.get(results.size() - 1).getData().get(0).getId();
    }

    @Test
    public void channelPagesFailedPageAndHasMorePages() {
        // The first load gives page 1 (first id 101) with more pages to come. A load-more gives
        // page 2 (first id 102), the last page, recorded for channel 1001, and a further load-more
        // emits nothing.
        create().loadRecommend(false, false);
        waitUntil(() -> results.size() == 1);
        assertEquals(101, first());
        assertTrue(vm.hasMorePages());
        vm.loadRecommend(false, true);
        waitUntil(() -> results.size() == 2);
        assertEquals(102, first());
        assertFalse(vm.hasMorePages());
        assertEquals(2, vm.getLastLoadPage("1001"));
        vm.loadRecommend(false, true);
        settle();
        assertEquals(2, results.size());

        // With page 2 marked as failing, the next load posts null and currentPage stays at 2.
        BackendServer.data().getAsJsonArray("home_fail_pages").add(2);
        vm.loadRecommend(false, false);
        waitUntil(() -> results.size() == 3);
        assertNull(results.get(2));
        assertEquals(2, vm.currentPage);
    }

    @Test
    public void filteredChannelOpenReportsAndPraise() {
        // With no channel item set, the filtered load emits nothing.
        create().loadFilteredPage(false);
        settle();
        assertTrue(results.isEmpty());

        vm.setChannelItem(new ChannelItem(-100, 5));
        vm.setSortType(new ChannelSortType("new"));
        // ChannelItem(-100, 5) with sort type "new" returns ids 502 then 501.
        vm.loadFilteredPage(false);
        waitUntil(() -> results.size() == 1);
        List<RecommendData> items = results.get(0).getData();
        assertEquals(Arrays.asList(502L, 501L), Arrays.asList(items.get(0).getId(), items.get(1).getId()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A web resource opens WebAppViewerActivity, while a resource whose resUrl is a
        // javascript: URL starts no activity.
        vm.openResource(() -> activity, items.get(0).getResource());
        Intent web = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        vm.openResource(() -> activity, new Resource("100000015", "x", "{\"resUrl\":\"javascript:alert(1)\"}"));
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());

        // A single view reports the one stat id s502; a batch view joins the ids with commas in
        // list order.
        vm.reportView(items.get(0));
        waitUntil(() -> stats().size() == 1);
        vm.reportBatchView(items);
        waitUntil(() -> stats().size() == 2);
        JsonArray stats = stats();
        assertEquals("s502", stats.get(0).getAsJsonObject().get("statIds").getAsString());
        assertEquals("s502,s501", stats.get(1).getAsJsonObject().get("statIds").getAsString());

        // Praise adds 1001 to item 502's list on the server, and cancelling leaves that list
        // empty.
        vm.praise(items.get(0));
        waitUntil(() -> BackendServer.data().getAsJsonObject("home_praise").has("502"));
        assertEquals("1001", BackendServer.data().getAsJsonObject("home_praise").getAsJsonArray("502").get(0).getAsString());
        vm.cancelPraise(items.get(0));
        waitUntil(() -> BackendServer.data().getAsJsonObject("home_praise").getAsJsonArray("502").size() == 0);
    }
}
