/*
 * Callback that holds the clicked attachment until the page answers with its list of attachments.
 */
package editor.web;

import com.elnoren.mobile.attachment.Attachment;

import app.study.editor.JsResultCallback;

/**
 * 点击语音附件后，拿到页面全部附件（getAllAnnex），以其中的语音作为播放列表打开点击的语音。
 */
public class AttachmentPlayAction extends JsResultCallback {
    private final HtmlEditorBridge bridge;
    private final Attachment attachment;

    public AttachmentPlayAction(HtmlEditorBridge bridge, Attachment attachment) {
        this.bridge = bridge;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String allAnnex) {
        // The reply is passed on unparsed; the bridge gets both the clicked attachment and the raw
        // list.
        bridge.openFromAttachmentList(attachment, allAnnex);
    }
}
