/*
 * Drag listener that turns a drop into an insertion into the editor through HtmlEditorBridge. Both
 * setters must be called first, because drop refuses to insert while either the bridge or the
 * WebView is null.
 */
package app.study.editor.drag;

import android.content.ClipData;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.attachment.Attachment;

import editor.web.HtmlEditorBridge;

/**
 * 拖放到编辑器：标签为 attachment 的附件 json 作为附件插入，其余按文字插入。
 */
public class EditorDragTouchHelper implements View.OnDragListener {
    private WebView webView;
    private HtmlEditorBridge bridge;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setBridge(HtmlEditorBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the drop inserts anything; every other action just reports whether the view is
        // interested.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            return drop(event.getClipData());
        }
        // Returning true at drag start asks for the later events; a drag that starts with no clip
        // description is declined.
        return event.getAction() != DragEvent.ACTION_DRAG_STARTED || event.getClipDescription() != null;
    }

    /** 把拖来的内容插入编辑器，插入了返回 true。 */
    public boolean drop(ClipData clip) {
        if (bridge == null || webView == null || clip == null || clip.getItemCount() == 0) {
            return false;
        }
        // Only the first clip item's text is used; empty text fails the drop.
        CharSequence text = clip.getItemAt(0).getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The label "attachment" marks the text as attachment json; json that yields no Attachment
        // makes the drop fail.
        if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "attachment")) {
            Attachment attachment = Attachment.getAttachmentFromJson(text.toString());
            if (attachment == null) {
                return false;
            }
            bridge.insertAttachment(attachment, false);
        } else {
            // Plain text is HTML-escaped, so dropped markup shows up as literal text rather than
            // as formatting.
            bridge.insertHTML(TextUtils.htmlEncode(text.toString()));
        }
        return true;
    }
}
