/*
 * Robolectric tests for the voice attachment card, plus the static helpers att and await that
 * DynamicItemViewsTest also imports. card() builds a ViewAttachmentNewVoice on a page attached to
 * a fresh activity, marks its window visible and idles the main looper. Tests then drive the card
 * through taps, upload events and dialog buttons, and read its text views along with the shared
 * VoiceHelper and ClassCastScreenManager singletons. Because those singletons outlive a test,
 * tearDown stops playback and clears the cast state. Uploads, downloads and media-address lookups
 * go to the local BackendServer, which setUp starts and resets.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.screencast.ClassCastScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import lib.app.mobile.attach.upload.VoiceUploadManager;
import lib.app.mobile.note.cache.NoteCache;

@RunWith(RobolectricTestRunner.class)
public class ViewAttachmentNewVoiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private FrameLayout page;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The card needs a parent in the activity's hierarchy; page is that parent, and
        // deleteStopsPlaybackAndRemovesTheCard checks that the card leaves it.
        page = new FrameLayout(activity);
        activity.setContentView(page);
    }

    @After
    public void tearDown() {
        // VoiceHelper is a singleton, so a voice left playing would carry its state into the next
        // test.
        VoiceHelper.getInstance().stop();
        // Sends an empty cast state with 0 in the last place, the opposite of the 1 that
        // tapWhileCastingCastsTheMediaUrl uses to start casting.
        ClassCastScreenManager.getInstance().sendCastState(activity, "", 1, "", 0, 0, 0);
    }

    /**
     * Single quotes are swapped for double quotes so JSON literals need no escaping; both test
     * classes use this, so values must not contain an apostrophe.
     */
    static Attachment att(String json) {
        return Attachment.getAttachmentFromJson(json.replace('\'', '"'));
    }

    /**
     * Polls the condition up to 300 times, each time running pending main-looper tasks and
     * sleeping 10 ms, which gives background work about three seconds to post its result. A last
     * idle and assert make the test fail rather than hang when the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * View mode 1 shows the remove icon and 0 hides it. Note n1 and source 2 are the values that
     * upload events must match, as uploadEventsForThisVoiceOnly checks.
     */
    private ViewAttachmentNewVoice card(Attachment attachment, int viewMode) {
        ViewAttachmentNewVoice view = new ViewAttachmentNewVoice(activity);
        view.setViewMode(viewMode);
        view.setCurrentId("n1");
        view.setFrom(2);
        view.setShowProgress(true);
        view.setAttachment(attachment);
        page.addView(view);
        // the window is shown (Robolectric's window stays at GONE)
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Runs whatever the card posted while attaching before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * The text is written as UTF-8, so its byte count is the file length; an empty string gives
     * the zero-byte recording that the server refuses.
     */
    private File file(String name, String content) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    /**
     * Builds a voice with source id s-<cid>, the file's path and its length read now, so rewriting
     * the file later does not change the fileLength in this JSON.
     */
    private String local(File f, String cid) {
        return "{'attachmentType':26,'cid':'" + cid + "','att_voice':{'sourceId':'s-" + cid
                + "','local_Path':'" + f.getPath() + "','fileLength':" + f.length() + "}}";
    }

    @Test
    public void showsVoiceCard() {
        ViewAttachmentNewVoice view = card(att("{'attachmentType':26,'cid':'c1','att_voice':"
                + "{'fileTitle':'lecture.mp3','titleEdited':1,'voiceLength':65,'objectId':'o1'}}"), 1);
        // 'lecture.mp3' with titleEdited 1 shows without its extension, and 65 s reads 01:05; the
        // progress row stays hidden for this voice, which has an objectId and no local path.
        assertEquals("lecture", view.titleText.getText().toString());
        assertEquals("01:05", view.timeText.getText().toString());
        assertEquals(View.VISIBLE, view.iv_remove.getVisibility());
        assertEquals(View.GONE, view.progressLayout.getVisibility());

        view.setViewMode(0);
        // Without titleEdited the file name is not shown and the untitled text appears instead.
        // 3725 s is 1 h 2 min 5 s, and this card writes the hour without a leading zero, unlike
        // the video tile's 01:02:05.
        view.setAttachment(att("{'attachmentType':26,'att_voice':{'fileTitle':'a.mp3','voiceLength':3725}}"));
        assertEquals("无标题", view.titleText.getText().toString());
        assertEquals("1:02:05", view.timeText.getText().toString());
        assertEquals(View.GONE, view.iv_remove.getVisibility());

        // a video is no voice; the same card later shows a cloud-disk audio file as a voice
        view.setAttachment(att("{'attachmentType':29,'att_video':{}}"));
        assertEquals(View.GONE, view.rootView.getVisibility());
        view.setAttachment(att("{'attachmentType':18,'cid':'c2','att_clouddisk':{'name':'talk.m4a',"
                + "'objectId':'c0ffee0001','duration':30,'fileSize':'2048'}}"));
        assertEquals(View.VISIBLE, view.rootView.getVisibility());
        assertEquals("talk", view.titleText.getText().toString());
        assertEquals("00:30", view.timeText.getText().toString());
    }

    @Test
    public void formatsDurationAndSize() {
        ViewAttachmentNewVoice view = new ViewAttachmentNewVoice(activity);
        // formatTime takes milliseconds, so 59000 is 59 s and 3600000 is one hour. 1048575 bytes
        // is 1023.999 KB and shows as 1023.9KB, so the decimal is cut off rather than rounded,
        // which would give 1024.0KB.
        assertEquals("00:59", view.formatTime(59_000));
        assertEquals("1:00:00", view.formatTime(3_600_000));
        assertEquals("1023B", view.formatFileSize(1023));
        assertEquals("1.5KB", view.formatFileSize(1536));
        assertEquals("1023.9KB", view.formatFileSize(1_048_575));
        assertEquals("2.0MB", view.formatFileSize(2L * 1024 * 1024));
        assertEquals("1.0GB", view.formatFileSize(1024L * 1024 * 1024));
    }

    @Test
    public void tapPlaysPausesAndResumes() throws Exception {
        File f = file("v1.amr", "abc");
        // Registers a 5-second duration for this path with ShadowMediaPlayer so the shadow player
        // can prepare it; v0.amr gets no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Attachment first = att(local(file("v0.amr", "x"), "c0"));
        final Attachment mine = att(local(f, "c1"));
        ViewAttachmentNewVoice view = card(mine, 0);
        // the playlist holds another voice first: the tapped one is played
        view.setPlaylistCallback(() -> new ArrayList<>(java.util.Arrays.asList(first, mine)));
        VoiceHelper player = VoiceHelper.getInstance();

        // The first tap plays (state 1, animated icon), the second pauses (state 2, still icon)
        // and the third resumes.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.getState());
        assertEquals("c1", player.getCurrentAttachment().getCid());
        assertTrue(view.imageView.getDrawable() instanceof AnimationDrawable);

        view.performClick();
        assertEquals(2, player.getState());
        assertFalse(view.imageView.getDrawable() instanceof AnimationDrawable);

        view.performClick();
        assertEquals(1, player.getState());
        assertTrue(view.imageView.getDrawable() instanceof AnimationDrawable);

        // an empty playlist plays this voice alone
        player.stop();
        // The player was stopped beforehand, so this tap starts anew instead of resuming; state 1
        // shows the voice plays even though the playlist is empty.
        view.setPlaylistCallback(Collections::emptyList);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.getState());
    }

    @Test
    public void tapWhileCastingCastsTheMediaUrl() throws Exception {
        ClassCastScreenManager cast = ClassCastScreenManager.getInstance();
        // The last argument 1 puts the shared cast manager into casting, so a tap sends the voice
        // to the cast target instead of playing it, and VoiceHelper stays at state 0.
        cast.sendCastState(activity, "g1", 1, "p1", 0, 0, 1);
        ViewAttachmentNewVoice view = card(att("{'attachmentType':26,'att_voice':{'fileTitle':'a','titleEdited':1,"
                + "'objectId2':'c0ffee0001'}}"), 0);
        view.performClick();
        // The media URL is looked up from objectId2 in the background; await waits until the
        // manager holds it.
        await(() -> cast.getCastUrl() != null);
        assertEquals("https://cloud.example/media/c0ffee0001_hd.mp3", cast.getCastUrl());
        assertEquals(0, VoiceHelper.getInstance().getState());

        view.setAttachment(att("{'attachmentType':26,'att_voice':{'objectId2':'c0ffee0002'}}"));
        // A voice whose address lookup fails ends in an error toast instead of a cast URL.
        view.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("获取音频地址出错！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadRowFollowsTheUpload() throws Exception {
        File f = file("rec.amr", "");
        Attachment attachment = att(local(f, "c1"));
        // A second Attachment parsed from the same JSON, with the same cid and path but a separate
        // object. Handing it to the card through the playlist lets the test check that a finished
        // upload is copied to it too.
        Attachment sibling = att(local(f, "c1"));
        ViewAttachmentNewVoice view = card(attachment, 1);
        view.setPlaylistCallback(() -> Collections.singletonList(sibling));
        // The upload row shows with the not-uploaded status while the voice is only local.
        assertEquals(View.VISIBLE, view.progressLayout.getVisibility());
        assertEquals("未上传", view.statusText.getText().toString());

        // an empty recording is refused by the server: failed row, tap to retry
        VoiceUploadManager.getInstance(activity).upload(view.attachment, "n1", 2);
        // The failed row becomes clickable, which is what await polls for.
        await(() -> view.progressLayout.isClickable());
        assertEquals("上传失败，点击重试", view.statusText.getText().toString());

        // 6000 bytes counting 0 to 255 over and over, so the download check below compares real
        // content rather than zeros.
        byte[] voice = new byte[6000];
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(voice);
        }
        // Tapping the failed row retries the file, which now holds 6000 bytes, and the row
        // switches to the waiting status at once.
        view.progressLayout.performClick();
        assertEquals("等待上传", view.statusText.getText().toString());
        // On success the card takes the server's ids and drops the local path; the sibling from
        // the playlist gets the same objectId2 with its path cleared.
        await(() -> view.attachment.getAtt_voice().getObjectId() != null);
        assertEquals(View.GONE, view.progressLayout.getVisibility());
        assertNull(view.attachment.getAtt_voice().getLocal_Path());
        assertNotNull(view.attachment.getAtt_voice().getObjectId2());
        assertEquals(view.attachment.getAtt_voice().getObjectId2(), sibling.getAtt_voice().getObjectId2());
        assertNull(sibling.getAtt_voice().getLocal_Path());
        // the server keeps the voice as it was recorded
        String objectId2 = view.attachment.getAtt_voice().getObjectId2();
        // The server stores 6000 bytes although the JSON's fileLength was read from the empty
        // file.
        assertEquals(6000, BackendServer.data().getAsJsonObject("note.voices").getAsJsonObject(objectId2).get("size").getAsInt());
        // The download endpoint returns exactly the bytes that were written.
        try (InputStream in = new URL(System.getProperty("api.server") + "/api/voice/download?objectid=" + objectId2).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }

        // a recording whose file is gone
        ViewAttachmentNewVoice gone = card(att(local(new File(tmp.getRoot(), "gone.amr"), "c3")), 1);
        VoiceUploadManager.getInstance(activity).upload(gone.attachment, "n1", 2);
        // For a missing file one idle is enough: the card shows the file-not-found status and the
        // voice's status becomes 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件不存在", gone.statusText.getText().toString());
        assertEquals(2, gone.attachment.getAtt_voice().getStatus());
    }

    @Test
    public void uploadEventsForThisVoiceOnly() throws Exception {
        File f = file("rec.amr", "0123456789");
        ViewAttachmentNewVoice view = card(att(local(f, "c1")), 1);
        // An upload for the same note n1, source 2 and file as the card.
        UploadAttachment mine = new UploadAttachment("n1", 2, att(local(f, "c1")));
        // The start event sets the bar's maximum to the file length of 10 bytes; progress of 4 out
        // of 10 then reads 4B/10B.
        view.attachmentListener.onUploadStart(mine);
        assertEquals("正在上传...", view.statusText.getText().toString());
        assertEquals("0B/10B", view.uploadProcessText.getText().toString());
        assertEquals(10, view.progressBar.getMax());
        view.attachmentListener.onUploadProgress(mine, 4, 10);
        assertEquals("4B/10B", view.uploadProcessText.getText().toString());
        assertEquals(4, view.progressBar.getProgress());

        // another note, another source, another file: the row stays as it is
        view.attachmentListener.onUploadFailed(new UploadAttachment("n2", 2, att(local(f, "c1"))));
        view.attachmentListener.onUploadFailed(new UploadAttachment("n1", 3, att(local(f, "c1"))));
        view.attachmentListener.onUploadFailed(new UploadAttachment("n1", 2, att(local(file("o.amr", "1"), "c9"))));
        assertEquals("正在上传...", view.statusText.getText().toString());
        assertFalse(view.progressLayout.isClickable());

        // Only the matching failure changes the row and makes it clickable for a retry; a later
        // missing-file event replaces the failure text.
        view.attachmentListener.onUploadFailed(mine);
        assertEquals("上传失败，点击重试", view.statusText.getText().toString());
        assertTrue(view.progressLayout.isClickable());
        view.attachmentListener.onFileNotExist(mine);
        assertEquals("文件不存在", view.statusText.getText().toString());
    }

    @Test
    public void renameLimitsTitleAndSavesIntoTheNote() {
        Note note = new Note();
        note.setId("n1");
        note.getAttachment().add(att("{'attachmentType':26,'cid':'c1','att_voice':{'objectId':'o1'}}"));
        // The note is saved in NoteCache first so that the rename can be written into its
        // attachment with cid c1.
        NoteCache.getInstance(activity).saveNote(note);
        ViewAttachmentNewVoice view = card(att("{'attachmentType':26,'cid':'c1','att_voice':{'objectId':'o1'}}"), 1);
        // Editing is enabled before the edit button is tapped.
        view.setCanEdit(true);

        view.modifyButton.performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Save stays disabled for empty and whitespace-only input.
        assertFalse(dialog.getPositiveButton().isClickable());
        dialog.getInputView().setText("   ");
        assertFalse(dialog.getPositiveButton().isClickable());
        // An 18-character input is cut to 16 and a toast states the limit.
        dialog.getInputView().setText("一二三四五六七八九十一二三四五六七八");
        assertEquals(16, dialog.getInputText().length());
        assertEquals("最多输入16个字", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        dialog.getInputView().setText("周一例会");
        assertTrue(dialog.getPositiveButton().isClickable());

        // Saving closes the dialog, shows the new title, sets titleEdited to 1 and writes both
        // into the cached note's attachment.
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals("周一例会", view.titleText.getText().toString());
        assertEquals(1, view.attachment.getAtt_voice().getTitleEdited());
        Note saved = NoteCache.getInstance(activity).getNote("n1");
        assertEquals("周一例会", saved.getAttachment().get(0).getAtt_voice().getFileTitle());
        assertEquals(1, saved.getAttachment().get(0).getAtt_voice().getTitleEdited());
    }

    @Test
    public void deleteStopsPlaybackAndRemovesTheCard() throws Exception {
        File f = file("v1.amr", "abc");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ViewAttachmentNewVoice view = card(att(local(f, "c1")), 1);
        // Plays the voice first so the delete has playback to stop.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VoiceHelper.getInstance().getState());

        // The remove icon asks for confirmation; confirming stops the shared player (state 0),
        // takes the card out of page and closes the dialog.
        view.iv_remove.performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.getPositiveButton().performClick();
        assertEquals(0, VoiceHelper.getInstance().getState());
        assertNull(view.getParent());
        assertFalse(dialog.isShowing());
    }
}
