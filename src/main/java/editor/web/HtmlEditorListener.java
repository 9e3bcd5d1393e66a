/*
 * Callbacks from a web-based editor to the screen that hosts it. Most report events such as
 * content, selection, scrolling, size or clicks; two answer questions by returning a value.
 */
package editor.web;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * 编辑器事件的接收者，由使用编辑器的页面实现；HtmlEditorBridge 把页面的事件转给它。
 */
public interface HtmlEditorListener {
    void onMessage(String message);

    /**
     * This one returns a value rather than reporting an event: the caller reads the host's live
     * status for the given attachment.
     */
    LiveStatus getLiveStatus(Attachment attachment);

    void onVoiceTitleChanged(Attachment attachment, String title);

    void onReuploadFile(Attachment attachment);

    void onContent(String content);

    void onText(String text);

    void onReady();

    void onInsertUrl(String urlInfo);

    void onPlayUrl(String url);

    void onRefresh();

    void onInsertLink(String title, String url);

    void onIndexString(int index, String indexString);

    void onRangeChanged(boolean isRangeEmpty);

    void onStatus(String status);

    void onVoiceOpened();

    void onScaledPosition(String imgKey, int scaledSize, int total);

    void onEnabledChanged(boolean disabled);

    void onItemAction(String url, int icon, String title);

    void onOpenLink(String url, String name);

    /**
     * The list comes with an index into it; onImageClick has the same shape, with a position.
     */
    void onImageList(List<String> urls, int index);

    void onImageClick(List<String> urls, int position);

    void onScroll(int x, int y);

    void onSelectionChanged(String selection, String pickerText, String showImage);

    /**
     * The other member that returns a value: the host's editor height.
     */
    int getEditorHeight();

    void onResize(int height);

    void onCursorPosition(int cursorPos, int windowHeight);

    void onWindowHeightChanged(int windowHeight);

    void onAttachmentPosition(Attachment attachment, int position);

    void onPasted();

    void onPasteImage(AlbumItem albumItem);

    void onContentHeightChanged(int contentHeight);
}
