/*
 * Drives the main page's recent-records adapter inside a real RecyclerView under Robolectric,
 * checking the rows it lays out and the callbacks its views raise. Records are parsed from JSON
 * into ResourceLog lists. The adapter is attached to a LinearLayoutManager list that is set as the
 * activity's content. The main looper is idled so holders are bound before any position lookup.
 * One test walks the whole sequence in order: first layout, listener clicks, collapse and expand
 * through the divider, then a swapped record list that ends in a footer row.
 */
package com.elnoren.mobile.study.home.mainpage.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.common.app.study.home.mainpage.view.holder.RecordDividerHolder;
import lib.common.app.study.home.mainpage.view.holder.RecordFooterHolder;
import lib.common.app.study.home.mainpage.view.listener.RecordListener;

/** The recent-records block: divider, record rows, footer and the listener. */
@RunWith(RobolectricTestRunner.class)
public class MainPageRecordAdapterTest {
    /**
     * Collects listener callbacks in call order, so a single assertion checks both which callbacks
     * fired and their sequence.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The TypeToken keeps the generic element type for Gson. Gson's lenient string reading accepts
     * the unquoted keys and single-quoted values used below. Absent fields keep their defaults, so
     * in the first list only record 'a' has topSign set.
     */
    private static List<ResourceLog> logs(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ResourceLog>>() { }.getType());
    }

    @Test
    public void rowsDividerFooterAndListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven records go in, but the expected count of 6 is the divider plus five rows, so the
        // adapter shows at most five records.
        MainPageRecordAdapter adapter = new MainPageRecordAdapter(activity, logs("[{id:1,title:'a',topSign:1},"
                + "{id:2,title:'b'},{id:3,title:'c'},{id:4,title:'d'},{id:5,title:'e'},{id:6,title:'f'},{id:7,title:'g'}]"));
        adapter.setListener(new RecordListener() {
            public void onMoreClick() { calls.add("more"); }

            public void onClearClick() { calls.add("clear"); }

            public void onTopSignClick(ResourceLog log) { calls.add("top " + log.getTitle()); }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the layout pass that creates the view holders; without it the position
        // lookups below return null.
        shadowOf(Looper.getMainLooper()).idle();

        // the divider, then the first five records (English icons: the test locale); the last has the bottom line
        assertEquals(6, adapter.getItemCount());
        // Position 0 is the divider; its holder is kept for the more, clear and collapse controls
        // used later.
        RecordDividerHolder divider = (RecordDividerHolder) list.findViewHolderForAdapterPosition(0);
        ImageView pinned = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_top_sign);
        // The drawable shadow reports which resource an image was created from, which tells the
        // pinned icon from the unpinned one.
        assertEquals(R.drawable.ic_recent_top_signed_en, shadowOf(pinned.getDrawable()).getCreatedFromResId());
        ImageView unpinned = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_top_sign);
        assertEquals(R.drawable.ic_recent_top_unsign_en, shadowOf(unpinned.getDrawable()).getCreatedFromResId());
        // Position 4 is a middle record and hides its bottom line; position 5, the fifth and last
        // shown record, shows it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.v_bottom_line).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.v_bottom_line).getVisibility());

        // The clicks run in this order so the list reads top, more, clear; the pin icon hands back
        // its own record, hence 'top a'.
        pinned.performClick();
        divider.itemView.findViewById(R.id.tv_divider_more).performClick();
        divider.itemView.findViewById(R.id.tv_divider_clear).performClick();
        assertEquals("[top a, more, clear]", calls.toString());

        // collapse leaves the divider; expand shows the records again
        divider.tvCollapse.performClick();
        // The count drops at once, before any idle, so collapsing changes the adapter's item count
        // synchronously.
        assertEquals(1, adapter.getItemCount());
        // Idle between the toggles so the collapse is laid out before the second click expands the
        // list again.
        shadowOf(Looper.getMainLooper()).idle();
        divider.tvCollapse.performClick();
        assertEquals(6, adapter.getItemCount());

        // A record whose cataid equals FOOTER_CATAID becomes the footer. Here that is position 2:
        // divider 0, record 'a' 1, footer 2.
        adapter.setRecords(logs("[{id:1,title:'a'},{cataid:'" + MainPageRecordAdapter.FOOTER_CATAID + "'}]"));
        // The change is notified explicitly so the list rebinds from the new records before the
        // holder class is checked.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordFooterHolder.class, list.findViewHolderForAdapterPosition(2).getClass());
    }
}
