/*
 * Checks the controls on column cards and recommendation cards in the home list, through the
 * helpers shared in HomeTestBase. Answers come from the local BackendServer, and its recorded
 * data, such as subscriptions and hidden cards under 1001, shows what the app sent. Server work
 * finishes asynchronously, so every effect is awaited with waitUntil before it is asserted.
 */
package home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** Column cards and recommendation cards. */
public class HomeCardsTest extends HomeTestBase {
    @Test
    public void columnCardOpensSubscribesUnsubscribesAndJoins() {
        open();
        // Cache item 6 holds the column; its status field is polled to see subscribe, unsubscribe
        // and join take effect.
        ColumnData column = ((RecommendData) cache().getItem(6)).getColumn();
        tap(row(6).findViewById(R.id.tv_column_title));
        assertEquals("https://group.portal.example/g1", openedUrl());
        tap(row(6).findViewById(R.id.tv_column_more));
        assertEquals("https://column.portal.example/more", openedUrl());

        // Subscribing first shows a dialog. Clicking item 1 sets status to 1, shows a toast, and
        // changes the button text.
        tap(row(6).findViewById(R.id.tv_column_subscribe));
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        waitUntil(() -> column.getStatus() == 1);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消订阅", ((TextView) row(6).findViewById(R.id.tv_column_subscribe)).getText().toString());
        // A second tap on the same button unsubscribes with no dialog, and the server's list under
        // 1001 ends empty.
        tap(row(6).findViewById(R.id.tv_column_subscribe));
        waitUntil(() -> column.getStatus() == 0);
        assertEquals(0, BackendServer.data().getAsJsonObject("home_subscriptions").getAsJsonArray("1001").size());

        // Joining also sets status to 1.
        tap(row(6).findViewById(R.id.tv_column_join));
        waitUntil(() -> column.getStatus() == 1);
        assertEquals("欢迎加入学习小组小组，快去留下你的足迹吧", ShadowToast.getTextOfLatestToast());
        // Status is reset to 0 only locally, so the button joins again. The server answers that
        // the group is already joined, and status returns to 1 with a different toast.
        column.setStatus(0);
        tap(row(6).findViewById(R.id.tv_column_join));
        waitUntil(() -> "已加入过该小组".equals(ShadowToast.getTextOfLatestToast()) && column.getStatus() == 1);
    }

    @Test
    public void recommendationCardParts() {
        open();
        // the creator's page is opened for a result; RESULT_OK redraws the list
        tap(row(4).findViewById(R.id.tv_recommend_creator));
        Intent validate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ValidateFriendActivity.class.getName(), validate.getComponent().getClassName());
        // The creator's id is passed as fid.
        assertEquals("20101", validate.getStringExtra("fid"));
        AtomicInteger redraws = new AtomicInteger();
        // Counts full-list changes so the test can show that the result causes exactly one redraw.
        fragment.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        // Delivering RESULT_OK to the activity is expected to notify the adapter exactly once.
        shadowOf(activity).receiveResult(validate, Activity.RESULT_OK, null);
        assertEquals(1, redraws.get());

        // source links: the source page, a chapter's subject page
        tap(row(4).findViewById(R.id.tv_recommend_source));
        assertEquals("https://source.portal.example/101", openedUrl());
        // Row 5 is a chapter, so its source link opens the subject page instead of the source
        // page.
        tap(row(5).findViewById(R.id.tv_recommend_source));
        assertEquals("https://subject.portal.example/chapter1", openedUrl());

        // The dial button opens the dialer with a tel: URI rather than placing a call.
        tap(row(7).findViewById(R.id.tv_recommend_dial));
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());

        // "not interested" removes the card here and from the user's feed
        tap(row(4).findViewById(R.id.iv_recommend_more));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the popup is the not-interested entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Once the card is removed, index 4 holds the next recommendation, id 104, and the server
        // has one hidden entry under 1001.
        waitUntil(() -> ((RecommendData) cache().getItem(4)).getId() == 104);
        assertTrue(BackendServer.data().getAsJsonObject("home_hidden").getAsJsonArray("1001").size() == 1);
        // The fragment's held recommendation is cleared as well.
        assertNull(fragment.recommendData);
    }
}
