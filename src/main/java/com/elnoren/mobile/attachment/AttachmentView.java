/*
 * Gives attachment widgets a common frame: the attachment to show, a view mode, and a way to take
 * the widget off its parent. Subclasses draw in refreshView. setAttachment calls it right after
 * storing the new attachment, so refreshView can rely on sourceAttachment already being the new
 * one.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the views that show one attachment. setAttachment stores it as sourceAttachment and
 * redraws; viewMode 1 is the editable mode.
 */
public abstract class AttachmentView extends FrameLayout {
    protected int viewMode;
    protected Attachment sourceAttachment;

    public AttachmentView(Context context) {
        super(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs synchronously on every setAttachment, after sourceAttachment has been replaced.
     */
    public abstract void refreshView();

    public Attachment getAttachment() {
        return sourceAttachment;
    }

    public void setAttachment(Attachment attachment) {
        sourceAttachment = attachment;
        refreshView();
    }

    /**
     * Does not redraw, so the mode must be set before setAttachment for the first drawing to use
     * it.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /** Takes this attachment's view out of its container. */
    protected void removeAttachment() {
        // Does nothing when the view has no parent yet or has already been removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
