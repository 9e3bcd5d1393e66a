/*
 * Robolectric tests for the note-feed media widgets: the video tile, the image tile and the grid
 * that arranges them. Each test builds a widget on a fresh AppCompatActivity and feeds it
 * attachments or TopicImage beans parsed from single-quoted JSON. It then forces a measure and
 * layout at fixed sizes through layout() and checks text, drawables, child geometry and the
 * activities or dialogs a tap starts. The network type is set on the shadow ConnectivityManager
 * before tiles are tapped, and tap() moves the clock forward so the fast-click guard, cleared in
 * setUp, lets each click through. Asynchronous image loads are awaited with the polling helper
 * shared from ViewAttachmentNewVoiceTest.
 */
package com.elnoren.mobile.note.widget;

import static com.elnoren.mobile.note.widget.ViewAttachmentNewVoiceTest.att;
import static com.elnoren.mobile.note.widget.ViewAttachmentNewVoiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicItemViewsTest {

    /**
     * Five mebibytes, the data-warning threshold: the test expects a warning only for sizes
     * strictly above it, so MB5 itself does not warn and MB5 + 1 does.
     */
    private static final long MB5 = 5L * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the local backend that answers the image request routed in
        // imageTileLoadsLocalFileOrPlaceholder.
        BackendServer.start();
        // the fast-click guard remembers a tap of an earlier test (another clock)
        java.lang.reflect.Field last = com.android.common.utils.CommonUtils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        // A null target is allowed because the field is static; zero replaces whatever an earlier
        // test left there.
        last.setLong(null, 0);
        // A fresh activity for each test, already created, started and resumed by setup(); widgets
        // are built on it, and it receives the started intents and dialogs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Builds a video attachment with a 90-second length and the given file size and object id. The
     * same bean goes into both att_video and att_noteVideo, so whichever field a widget reads
     * carries the same values. The type number is passed through unchanged, which lets
     * shouldWarnData be checked against types 29, 51 and 18.
     */
    private static Attachment video(String cid, int type, long size, String objectId) {
        String bean = "{'coverUrl':'','videoLength':90,'fileLength':" + size + ",'objectId':'" + objectId + "'}";
        return att("{'attachmentType':" + type + ",'cid':'" + cid + "','att_video':" + bean
                + ",'att_noteVideo':" + bean + "}");
    }

    /**
     * Writes a real 40x20 PNG into the temporary folder so image tiles can decode a local file;
     * TemporaryFolder.newFile throws if the name already exists, so each test may call this only
     * once.
     */
    private File png() throws Exception {
        File png = tmp.newFile("p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Single quotes are swapped for double quotes before Gson parses the TopicImage, so values in
     * these literals cannot contain an apostrophe.
     */
    private static TopicImage image(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), TopicImage.class);
    }

    /**
     * Runs one measure and layout pass at an exact width. A negative height measures with
     * UNSPECIFIED so the view picks its own height, which is how the grid tests read
     * getMeasuredHeight(). The view is then laid out at its measured size from the origin, so
     * child getLeft and getTop values are relative to it.
     */
    private static void layout(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                h < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Makes the shadow ConnectivityManager report a connected active network of the given type;
     * the video tile's warning decision depends on it, as mobileDataWarningAboveFiveMegabytes
     * shows.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Sets both the attachment and its att_video bean, then lays the tile out as a 300x300 square
     * so its text views and cover can be read.
     */
    private DynamicItemVideoView tile(Attachment attachment) {
        DynamicItemVideoView view = new DynamicItemVideoView(activity);
        view.setAttachment(attachment);
        view.setAttVideo(attachment.getAtt_video());
        layout(view, 300, 300);
        return view;
    }

    private void tap(View view) {
        // Moves the clock two seconds forward before clicking, so the fast-click guard does not
        // swallow a second tap made within the same test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    @Test
    public void videoTileShowsAndOpensThePlayer() {
        // On Wi-Fi a 10 MiB video opens the player with no dialog. 90 seconds reads 01:30 and
        // 10485760 bytes reads 10.0MB; formatSize changes unit at 1024, so 1023 stays in bytes and
        // 1536 / 1024 gives 1.5KB.
        network(ConnectivityManager.TYPE_WIFI);
        Attachment attachment = video("v1", 29, 10L * 1024 * 1024, "o1");
        DynamicItemVideoView view = tile(attachment);
        assertEquals("01:30", view.timeText.getText().toString());
        assertEquals("10.0MB", view.sizeText.getText().toString());
        assertEquals(R.drawable.bg_img_default, shadowOf(view.coverImage.getDrawable()).getCreatedFromResId());
        assertEquals("1023B", view.formatSize(1023));
        assertEquals("1.5KB", view.formatSize(1536));
        assertEquals("1.5MB", view.formatSize(1572864));
        // a length far above 200 per megabyte is already in milliseconds
        Attachment ms = att("{'attachmentType':29,'att_video':{'videoLength':3725000,'fileLength':10485760}}");
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; a video over an hour gets a two-digit hour
        // field.
        assertEquals("01:02:05", tile(ms).timeText.getText().toString());

        tap(view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentVideoActivity.class.getName(), next.getComponent().getClassName());
        // The player receives the tapped attachment as a parcelable extra; building
        // AttachmentVideoActivity with that very intent and seeing it not finish shows the extra
        // is enough for the player to open.
        Attachment extra = next.getParcelableExtra("videoAttachment");
        assertEquals("v1", extra.getCid());
        assertFalse(Robolectric.buildActivity(AttachmentVideoActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void mobileDataWarningAboveFiveMegabytes() {
        // On mobile data, exactly MB5 does not warn and one byte more does for type 51, while an
        // empty object id or type 18 gets no warning.
        network(ConnectivityManager.TYPE_MOBILE);
        DynamicItemVideoView view = tile(video("v1", 29, MB5 + 1, "o1"));
        assertFalse(view.shouldWarnData(video("a", 29, MB5, "o1")));
        assertTrue(view.shouldWarnData(video("b", 51, MB5 + 1, "o1")));
        assertFalse(view.shouldWarnData(video("c", 29, MB5 + 1, "")));
        assertFalse(view.shouldWarnData(video("d", 18, MB5 + 1, "o1")));

        // Tapping the oversize tile opens a CustomerDialog instead of the player; its positive
        // button dismisses it and only then starts AttachmentVideoActivity.
        tap(view);
        assertNull(shadowOf(activity).getNextStartedActivity());
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals(AttachmentVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back on Wi-Fi the same oversize video needs no warning.
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(view.shouldWarnData(video("e", 29, MB5 + 1, "o1")));
    }

    @Test
    public void imageTileLoadsLocalFileOrPlaceholder() throws Exception {
        // Covers each source of the image tile in turn: a local file with a size, reuse after
        // null, a local file without a size, a remote URL, and neither.
        File png = png();
        DynamicItemImageView local = new DynamicItemImageView(activity);
        local.setTopicImage(image("{'localPath':'" + png.getPath() + "','width':40,'height':20}"));
        layout(local, 200, 200);
        // Loading is asynchronous, so await keeps running the main looper until the drawable is a
        // decoded bitmap rather than the bg_img_default placeholder.
        await(() -> local.getDrawable() instanceof BitmapDrawable
                && shadowOf(local.getDrawable()).getCreatedFromResId() != R.drawable.bg_img_default);
        assertTrue(local.imageInfo.local);
        // reused: an empty image shows the placeholder, then the same picture loads again
        local.setTopicImage(null);
        // The placeholder is set at once, without waiting for the looper.
        assertEquals(R.drawable.bg_img_default, shadowOf(local.getDrawable()).getCreatedFromResId());
        local.setTopicImage(image("{'localPath':'" + png.getPath() + "','width':40,'height':20}"));
        await(() -> shadowOf(local.getDrawable()).getCreatedFromResId() != R.drawable.bg_img_default);
        // a local picture of unknown size, with no URL, is shown from its file
        DynamicItemImageView unsized = new DynamicItemImageView(activity);
        unsized.setTopicImage(image("{'localPath':'" + png.getPath() + "'}"));
        layout(unsized, 200, 200);
        await(() -> unsized.getDrawable() instanceof BitmapDrawable
                && shadowOf(unsized.getDrawable()).getCreatedFromResId() != R.drawable.bg_img_default);

        // a remote image is asked for at the tile's size
        final String[] asked = {null};
        // The handler records the requested w and h query parameters as "wxh" and answers with the
        // local PNG bytes, so the tile's request for the remote URL is served here.
        BackendServer.route("/img/p.png", req -> {
            asked[0] = req.params.get("w") + "x" + req.params.get("h");
            return java.nio.file.Files.readAllBytes(png.toPath());
        });
        DynamicItemImageView remote = new DynamicItemImageView(activity);
        remote.setTopicImage(image("{'imgUrl':'https://img.example/img/p.png','width':400,'height':300}"));
        layout(remote, 200, 200);
        await(() -> remote.getDrawable() instanceof BitmapDrawable
                && shadowOf(remote.getDrawable()).getCreatedFromResId() != R.drawable.bg_img_default);
        // For a 200x200 tile the request asks for 201 by 201, not the image's own 400x300.
        assertEquals("201x201", asked[0]);

        DynamicItemImageView none = new DynamicItemImageView(activity);
        // With neither localPath nor imgUrl the tile keeps the placeholder right after layout.
        none.setTopicImage(image("{'width':40,'height':20}"));
        layout(none, 200, 200);
        assertEquals(R.drawable.bg_img_default, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gridArrangesOneTwoFourAndSevenItems() throws Exception {
        DynamicItemImageAndVideoLayout grid = new DynamicItemImageAndVideoLayout(activity);
        final int[] operated = {0};
        // The long-click callback counts its calls and returns true, so a long click on a cell is
        // expected to reach it exactly once.
        grid.setOnOperateItemCallbacks(() -> ++operated[0] > 0);
        TopicImage wide = image("{'width':200,'height':100}");
        File png = png();

        // a local picture of unknown size is measured from its file
        grid.setData(Arrays.asList(image("{'localPath':'" + png.getPath() + "'}")), null);
        // A single picture is measured 980 wide inside the 1010-wide grid, giving a grid height of
        // 252.
        layout(grid, 1010, -1);
        assertEquals(1, grid.getChildCount());
        assertEquals(980, grid.getChildAt(0).getMeasuredWidth());
        assertEquals(252, grid.getMeasuredHeight());
        // a row scrolled away and back (detached and attached again) keeps its picture
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        page.addView(grid);
        page.removeView(grid);
        page.addView(grid);
        layout(grid, 1010, -1);
        assertEquals(252, grid.getMeasuredHeight());
        page.removeView(grid);

        // Two pictures get square cells of 502, the second starting at 507, which leaves a 5-pixel
        // gap (502 + 5 + 502 = 1009 within 1010); the grid is one cell tall.
        grid.setData(Arrays.asList(wide, wide), null);
        layout(grid, 1010, -1);
        assertEquals(502, grid.getChildAt(1).getMeasuredWidth());
        assertEquals(507, grid.getChildAt(1).getLeft());
        assertEquals(502, grid.getMeasuredHeight());

        // Four pictures switch to three columns. The third cell wraps to a new row at top 338 and
        // the fourth sits at left 338, so cells are 333 with a gap of 5, and two rows give 333 + 5
        // + 333 = 671.
        grid.setData(Arrays.asList(wide, wide, wide, wide), null);
        layout(grid, 1010, -1);
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertEquals(338, grid.getChildAt(2).getTop());
        assertEquals(338, grid.getChildAt(3).getLeft());
        assertEquals(671, grid.getMeasuredHeight());

        // 3 videos (one a cloud-disk video) and 4 images: videos first, 6 cells and the "more" marker
        List<Attachment> attachments = new ArrayList<>(Arrays.asList(video("v1", 29, 1, "o1"),
                att("{'attachmentType':26,'att_voice':{}}"),
                att("{'attachmentType':18,'att_clouddisk':{'name':'m.mp4','duration':75,'fileSize':'20971520'}}"),
                video("v3", 29, 1, "o3")));
        // Four images plus three videos make seven items, but only six cells and moreView are
        // added, and moreView ends at (1010, 671). The cloud-disk mp4 counts as a video, and its
        // 75-second duration reads 01:15. Afterwards the caller's list holds only the voice, so
        // setData is expected to take the videos out of it.
        grid.setData(Arrays.asList(wide, wide, wide, wide), attachments);
        layout(grid, 1010, -1);
        assertEquals(7, grid.getChildCount());
        assertTrue(grid.getChildAt(0) instanceof DynamicItemVideoView);
        assertTrue(grid.getChildAt(1) instanceof DynamicItemVideoView);
        assertTrue(grid.getChildAt(5) instanceof DynamicItemImageView);
        assertSame(grid.moreView, grid.getChildAt(6));
        assertEquals(1010, grid.moreView.getRight());
        assertEquals(671, grid.moreView.getBottom());
        assertEquals("01:15", ((DynamicItemVideoView) grid.getChildAt(1)).timeText.getText().toString());
        assertEquals(1, attachments.size());

        grid.getChildAt(1).performLongClick();
        assertEquals(1, operated[0]);

        // Null data hides the whole grid.
        grid.setData(null, null);
        assertEquals(View.GONE, grid.getVisibility());
    }
}
