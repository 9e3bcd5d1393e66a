/*
 * Mutable holder of what is forwarded: an int source type, which can only be set, and the
 * attachment, which can be both set and read.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;

/** What is forwarded: its source type and the attachment to send. */
public class SourceData {
    private int sourceType;
    private Attachment chatAttachment;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }
}
