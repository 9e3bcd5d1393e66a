/*
 * Exercises TopicReplyAdapter, which binds topic replies into list rows and offers a long-press
 * operation toolbar. Rows are bound into a real ListView, or the toolbar is opened directly over
 * an anchor view. The tests then check the items offered, the callbacks reached, the deletion
 * through the server, and where the toolbar lands on screen. The logged-in account is the author
 * of mine, so the item set depends on authorship, the OperationAuth rights JSON and the NoticeInfo
 * given to adapter(). Every action is logged as a string in calls, and the shared mask view's
 * visibility shows whether the popup is open.
 */
package app.topic.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.group.TopicOperationCallback;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyAdapterTest {
    private static final Gson GSON = new Gson();
    private Activity activity;
    private FrameLayout root;
    private View mask;
    private final List<String> calls = new ArrayList<>();
    private TopicReply mine;
    private TopicReply others;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // Ids 20001 and 10001 equal mine's createrPuid and creater_id. That makes mine the current
        // user's own reply and others someone else's.
        AccountManager.getInstance().login(new Account("20001", "10001", "me"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        mask = new View(activity);
        mask.setVisibility(View.GONE);
        // Gson's lenient parsing accepts the unquoted keys and single quotes. mine has top 1 and
        // so starts pinned; others has top 0.
        mine = GSON.fromJson("{id:501,content:'收到',floor:'1',top:1,createrPuid:'20001',creater_id:10001}", TopicReply.class);
        others = GSON.fromJson("{id:502,content:'已完成',floor:'2',top:0,createrPuid:'20002',creater_id:10002}", TopicReply.class);
    }

    /**
     * Each call builds a fresh adapter over the same two reply objects, so identity checks such as
     * getItem(0) == mine hold. The auth and notice JSON vary per case, and a null notice means no
     * notice at all.
     */
    private TopicReplyAdapter adapter(String auth, String notice) {
        List<TopicReply> list = new ArrayList<>();
        list.add(mine);
        list.add(others);
        TopicReplyAdapter adapter = new TopicReplyAdapter(activity, list, GSON.fromJson(auth, OperationAuth.class));
        adapter.setNotice(notice == null ? null : GSON.fromJson(notice, NoticeInfo.class));
        adapter.setMaskView(mask);
        // Pins are logged as "top id", edits as "edit id responseId position" and reports as
        // "report id". A whole sequence of taps can then be compared as one string.
        adapter.setActionListener(r -> calls.add("top " + r.getId()));
        adapter.setOperationCallback(new TopicOperationCallback() {
            public void onEditReply(TopicReply r, int responseId, int position) {
                calls.add("edit " + r.getId() + " " + responseId + " " + position);
            }

            public void onReportReply(TopicReply r) {
                calls.add("report " + r.getId());
            }
        });
        return adapter;
    }

    /**
     * Places v at the given left margin and width with height 40. Idling the main looper runs
     * layout, so the view has a real position and size for popup placement.
     */
    private View anchor(View v, int left, int width) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, 40);
        lp.leftMargin = left;
        root.addView(v, lp);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private PopupWindow open(TopicReplyAdapter adapter, TopicReply reply, View anchor) {
        // Position 1 is passed through and reappears as the last number of the edit callback. The
        // newest PopupWindow shown anywhere in the application is returned.
        adapter.showOperationPopup(reply, null, anchor, null, mask, 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Lists the toolbar labels in display order, separated by spaces. An item is either a Button
     * itself or a container whose btn1 holds the label.
     */
    private static String items(PopupWindow win) {
        LinearLayout items = win.getContentView().findViewById(R.id.llItems);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            sb.append(((Button) (item instanceof Button ? item : item.findViewById(R.id.btn1))).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static void tap(PopupWindow win, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is by contained text, and the first match found is the one clicked.
        win.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void rowsShowPinFlagAndLongPressOpensToolbar() {
        // Empty rights and no notice, so only authorship decides the items.
        TopicReplyAdapter adapter = adapter("{}", null);
        ListView list = new ListView(activity);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        View row0 = list.getChildAt(0);
        View row1 = list.getChildAt(1);
        // Row 0 is mine with top 1, so its pin flag shows. Row 1, others, keeps the flag hidden.
        assertEquals(View.VISIBLE, row0.findViewById(R.id.tv_reply_top).getVisibility());
        assertEquals(View.GONE, row1.findViewById(R.id.tv_reply_top).getVisibility());
        TextView content = row1.findViewById(R.id.tv_reply_content);
        assertEquals("已完成", content.getText().toString());
        // A long press on the content opens the toolbar and shows the mask. Another user's reply
        // without rights offers only copy and report.
        content.performLongClick();
        PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(win.isShowing());
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals("复制 举报", items(win));
        // Copy puts the reply text on the clipboard and closes the popup, which hides the mask
        // again.
        tap(win, "复制");
        assertEquals("已完成", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void toolbarItemsFollowAuthorshipRightsAndNotice() {
        // Labels: 复制 copy, 编辑 edit, 删除 delete, 举报 report, 置顶 pin, 取消置顶 unpin, 转发 forward. Each
        // case below builds a new adapter with different rights or notice.
        View text = anchor(new TextView(activity), 100, 120);
        // For your own reply, edit and delete come without any rights, and report is absent.
        assertEquals("复制 编辑 删除", items(open(adapter("{}", null), mine, text)));
        assertEquals("复制 举报", items(open(adapter("{update:0,delete:0}", null), others, text)));
        // Another user's reply gains edit and delete only when the update and delete rights are 1.
        assertEquals("复制 编辑 删除 举报", items(open(adapter("{update:1,delete:1}", null), others, text)));
        // A notice with send_sign 1 adds pin for an unpinned reply. For mine, which is already
        // pinned, it adds unpin instead.
        assertEquals("复制 置顶 举报", items(open(adapter("{}", "{send_sign:1}"), others, text)));
        assertEquals("复制 编辑 取消置顶 删除", items(open(adapter("{}", "{send_sign:1}"), mine, text)));
        // send_sign 0 gives the same items as having no notice.
        assertEquals("复制 举报", items(open(adapter("{}", "{send_sign:0}"), others, text)));
        View image = anchor(new ImageView(activity), 100, 120);
        // An image anchor adds forward right after copy.
        assertEquals("复制 转发 举报", items(open(adapter("{}", null), others, image)));
    }

    @Test
    public void toolbarActionsReachCallbacksAndServer() throws Exception {
        View text = anchor(new TextView(activity), 100, 120);
        TopicReplyAdapter adapter = adapter("{update:1,delete:1}", "{send_sign:1}");
        // Each tap reopens the toolbar, because choosing an item closes it. Edit reports
        // responseId -1 and the position 1 that open passes.
        tap(open(adapter, others, text), "编辑");
        tap(open(adapter, others, text), "置顶");
        tap(open(adapter, others, text), "举报");
        assertEquals("[edit 502 -1 1, top 502, report 502]", calls.toString());
        // Delete completes asynchronously through the backend. The loop idles the main looper up
        // to 300 times, 10 ms apart, until the count drops from 2.
        tap(open(adapter, others, text), "删除");
        for (int i = 0; i < 300 && adapter.getCount() == 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getCount());
        // The backend's reply array holds one entry afterwards, and the adapter keeps only mine,
        // the very same object.
        assertEquals(1, BackendServer.data().getAsJsonArray("live_topic_replies").size());
        assertTrue(adapter.getItem(0) == mine);
    }

    private int arrowMargin(View anchor) {
        // Opens the toolbar for mine over the given anchor and returns the arrow's left margin,
        // from which the toolbar's offset can be worked out.
        PopupWindow win = open(adapter("{}", null), mine, anchor);
        return ((LinearLayout.LayoutParams) win.getContentView().findViewById(R.id.vArrow).getLayoutParams()).leftMargin;
    }

    @Test
    public void toolbarStaysInsideScreenMargins() {
        // limit is the 15 dp side margin in pixels, and screen is the full display width.
        int limit = base.core.util.DisplayUtils.dp2px(activity, 15);
        int screen = base.core.util.DisplayUtils.getScreenWidth(activity);
        // A first popup over a narrow anchor supplies the measured toolbar width tool and arrow
        // width arrow for the expected values.
        View probe = open(adapter("{}", null), mine, anchor(new TextView(activity), 0, 40)).getContentView();
        int tool = probe.getMeasuredWidth();
        int arrow = probe.findViewById(R.id.vArrow).getMeasuredWidth();
        // arrow margin = anchorWidth/2 - x - arrow/2, x being the toolbar's offset from the anchor's left
        assertEquals(20 - (limit - 0) - arrow / 2, arrowMargin(anchor(new TextView(activity), 0, 40)));
        // At the left edge x is limit, which pushes the toolbar in to the margin. An anchor flush
        // with the right screen edge instead gives x = 40 - tool, so the toolbar's right edge
        // meets the anchor's right edge at the screen edge.
        assertEquals(20 - (40 - tool) - arrow / 2, arrowMargin(anchor(new TextView(activity), screen - 40, 40)));
        // An anchor 4 * limit wider than the toolbar, centred on screen, leaves room on both
        // sides, so the toolbar centres over it with x = (width - tool) / 2. For example, tool 200
        // and limit 30 give width 320, x 60 and a margin of 160 - 60 - arrow / 2.
        int width = tool + 4 * limit;
        assertEquals(width / 2 - (width - tool) / 2 - arrow / 2,
                arrowMargin(anchor(new TextView(activity), (screen - width) / 2, width)));
    }
}
