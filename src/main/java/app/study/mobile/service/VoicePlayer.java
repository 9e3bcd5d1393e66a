package app.study.mobile.service;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音附件的播放器：按播放列表依次播放本地语音文件，可暂停、跳转。
 */
public class VoicePlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private List<PlayVoiceAttachment> playlist = new ArrayList<>();
    private int index;
    private int state = STATE_IDLE;
    private MediaPlayer player;

    /** 从列表第 index 项的 startMs 处开始播放，播完一项接着播下一项。 */
    public void play(List<PlayVoiceAttachment> list, int index, int startMs) {
        release();
        this.playlist = list;
        this.index = index;
        start(startMs);
    }

    private void start(final int startMs) {
        Attachment attachment = getCurrentAttachment();
        String path = attachment != null && attachment.getAtt_voice() != null ? attachment.getAtt_voice().getLocal_Path() : null;
        if (TextUtils.isEmpty(path)) {
            state = STATE_IDLE;
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            release();
            return;
        }
        player.setOnPreparedListener(mp -> {
            if (startMs > 0) {
                mp.seekTo(startMs);
            }
            mp.start();
        });
        player.setOnCompletionListener(mp -> {
            release();
            if (this.index + 1 < playlist.size()) {
                this.index++;
                start(0);
            }
        });
        state = STATE_PLAYING;
        player.prepareAsync();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }

    public Attachment getCurrentAttachment() {
        return index < playlist.size() ? playlist.get(index).getAttachment() : null;
    }

    public int getState() {
        return state;
    }

    public void pause(Attachment attachment) {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    /** 跳到当前语音的 ms 处，暂停中的语音从那里接着播放。 */
    public void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
            if (state == STATE_PAUSED) {
                player.start();
                state = STATE_PLAYING;
            }
        }
    }
}
