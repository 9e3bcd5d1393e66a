/*
 * Configures the editor WebView, hands drag events to an EditorDragTouchHelper and keeps a
 * paste-mode flag. Through setHorizontalScrollState the page decides whether the parent may take
 * horizontal swipes.
 */
package com.elnoren.libhtmleditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.study.editor.drag.EditorDragTouchHelper;
import editor.web.HtmlEditorBridge;

/**
 * 富文本编辑器的 WebView：开启 JavaScript，加载编辑页（assets/editor/editor.html）。
 * 页面在创建它的这一轮主线程消息之后才加载，这样随后创建的 HtmlEditorBridge 注册的 javaJs 在页面中可用。
 */
public class EditorWebView extends WebView implements HtmlEditorBridge.HorizontalScrollWebView {
    public static final String EDITOR_URL = "file:///android_asset/editor/editor.html";

    private EditorDragTouchHelper dragTouchHelper;
    /**
     * Starts false, so text is pasted until setHtmlPaste(true).
     */
    private boolean htmlPaste;

    public EditorWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page and the bridge depend on JavaScript; DOM storage gives the page localStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        new Handler(Looper.getMainLooper()).post(() -> loadUrl(EDITOR_URL));
    }

    public void setEditorDragTouchHelper(EditorDragTouchHelper helper) {
        this.dragTouchHelper = helper;
        // The helper also becomes the drag listener; passing null clears both.
        setOnDragListener(helper);
    }

    public EditorDragTouchHelper getEditorDragTouchHelper() {
        return dragTouchHelper;
    }

    /** 为 true 时粘贴剪贴板中的 HTML，否则粘贴文字。 */
    public boolean isHtmlPaste() {
        return htmlPaste;
    }

    public void setHtmlPaste(boolean htmlPaste) {
        this.htmlPaste = htmlPaste;
    }

    /**
     * 页面中横向滚动的内容到了左端（1）或右端（2）：横向滑动交还给父布局；0 时由编辑器自己滚动。
     */
    @Override
    public void setHorizontalScrollState(int scrollState) {
        if (getParent() != null) {
            // requestDisallowInterceptTouchEvent passes up the whole parent chain, and the null
            // check skips a view that has no parent yet.
            getParent().requestDisallowInterceptTouchEvent(scrollState == 0);
        }
    }
}
