/*
 * Dispatches an attachment by its type. Type 26 builds a voice playlist and plays it, type 29
 * opens the video screen, and any other type opens its chat course or web page URL or is only
 * logged. Voices found in the locals map are swapped for their local copies before playback.
 * playVoiceList plays an editor playlist from the start offset recorded for its current entry.
 */
package app.study.mobile.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.base.log.Logger;
import app.study.core.ui.ActivityLauncher;

/**
 * 打开附件：语音交给语音播放器（同一页面的语音作为播放列表），视频在视频播放页打开，带网址的附件在网页查看器中打开。
 * 本机录制或下载的附件按 cid 记在这里（findLocal）。
 */
public class AttachmentService {
    public interface VoiceListProvider {
        List<Attachment> getVoiceList();
    }

    private VoiceListProvider voiceListProvider;
    private final Map<String, Attachment> locals = new HashMap<>();

    public void open(Context context, Attachment attachment) {
        if (attachment.getAttachmentType() == 26) {
            // With no provider, or when the provider returns nothing, the playlist is just this
            // attachment.
            List<Attachment> voices = voiceListProvider != null ? voiceListProvider.getVoiceList() : null;
            if (voices == null || voices.isEmpty()) {
                voices = Collections.singletonList(attachment);
            }
            List<Attachment> playlist = new ArrayList<>();
            int index = 0;
            for (Attachment voice : voices) {
                // The index marks where the opened cid sits: voices A, B, C opened at B play from
                // index 1. With no match the index stays 0, and a repeated cid takes its last
                // position.
                if (TextUtils.equals(voice.getCid(), attachment.getCid())) {
                    index = playlist.size();
                }
                // A local copy replaces the remote entry in the same slot, so the index stays
                // valid.
                Attachment local = findLocal(voice);
                playlist.add(local != null ? local : voice);
            }
            AttachmentManager.voicePlayer().play(playlist, index, 0);
            return;
        }
        if (attachment.getAttachmentType() == 29) {
            context.startActivity(new Intent(context, AttachmentVideoActivity.class).putExtra("videoAttachment", attachment));
            return;
        }
        String url = null;
        // A chat course URL takes precedence over a web page URL when both are present.
        if (attachment.getAtt_chat_course() != null) {
            url = attachment.getAtt_chat_course().getUrl();
        } else if (attachment.getAtt_web_page() != null) {
            url = attachment.getAtt_web_page().getUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            ActivityLauncher.start(context, url);
        } else {
            Logger.info("AttachmentService", "no viewer for attachment type " + attachment.getAttachmentType());
        }
    }

    public void setVoiceListProvider(VoiceListProvider provider) {
        this.voiceListProvider = provider;
    }

    /** 本机的附件（录制或下载的），没有时为 null。 */
    public Attachment findLocal(Attachment attachment) {
        // Keyed by cid, so any attachment object with the same cid finds the saved local copy.
        return attachment == null ? null : locals.get(attachment.getCid());
    }

    public void saveLocal(Attachment attachment) {
        // A later save with the same cid replaces the earlier one.
        locals.put(attachment.getCid(), attachment);
    }

    /**
     * @param positions 每项为 {列表序号, 开始的毫秒}
     */
    public void playVoiceList(Context context, List<PlayVoiceAttachment> playlist, int currentIndex, int[][] positions) {
        int startMs = 0;
        // The last entry for currentIndex wins: positions {0, 0} and {2, 1500} with currentIndex 2
        // start at 1500 ms, and with no entry playback starts at 0.
        for (int[] position : positions) {
            if (position[0] == currentIndex) {
                startMs = position[1];
            }
        }
        List<Attachment> voices = new ArrayList<>();
        for (PlayVoiceAttachment item : playlist) {
            voices.add(item.getAttachment());
        }
        AttachmentManager.voicePlayer().play(voices, currentIndex, startMs);
    }
}
