/*
 * Immutable event that pairs a toolbar status with the page Context it belongs to, so a subscriber
 * can check the page before applying the status.
 */
package app.study.editor.event;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * 编辑器工具栏状态变化事件，经 EventBus 发给工具栏。
 */
public class EditingStatusEvent {
    private final Context context;
    private final EditingItemStatus status;

    public EditingStatusEvent(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }

    public Context getContext() {
        return context;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
