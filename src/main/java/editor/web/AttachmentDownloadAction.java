/*
 * Callback for the page's reply about one attachment: the reply is parsed into an attachment, and
 * the attachment service opens it with the bridge's context.
 */
package editor.web;

import com.elnoren.mobile.attachment.Attachment;

import app.study.editor.JsResultCallback;
import app.study.mobile.service.AttachmentManager;

/**
 * 点击需要下载的附件后，取页面中该附件的最新数据（getOneAnnex），交给附件服务下载并打开。
 */
public class AttachmentDownloadAction extends JsResultCallback {
    private final HtmlEditorBridge bridge;
    private final Attachment attachment;

    public AttachmentDownloadAction(HtmlEditorBridge bridge, Attachment attachment) {
        this.bridge = bridge;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String json) {
        Attachment current = Attachment.getAttachmentFromJson(json);
        // If parsing gives null, the attachment captured at construction is opened instead.
        AttachmentManager.attachmentService().open(bridge.context, current != null ? current : attachment);
    }
}
