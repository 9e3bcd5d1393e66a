/*
 * Pairs a voice attachment with its time marks in seconds for a play list; the times list is
 * stored as passed in, not copied.
 */
package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * 播放列表中的一项：语音附件与它的时间标记（秒）。
 */
public class PlayVoiceAttachment {
    private Attachment attachment;
    private List<Integer> times;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTimes(List<Integer> times) {
        this.times = times;
    }
}
