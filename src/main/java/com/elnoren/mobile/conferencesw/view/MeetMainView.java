/*
 * A frame that shows one user's TextureView at full size, with a stop-share label on top.
 * setStatusData moves the given view into the inner container, and refresh shows the label only
 * when the shown stream is the local user's own screen share and the view is not full screen. Taps
 * on the label go to the listener set through setScreenCloseListener.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.study.mobile.meeting.LessonOnlineCache;

/** Page 0 of the lesson room: the shared screen (or the pinned user) full size; the sharer can close it here. */
public class MeetMainView extends FrameLayout {
    public interface OnScreenCloseListener {
        void onScreenClose();
    }

    private final FrameLayout videoContainer;
    private final TextView closeButton;
    private OnScreenCloseListener screenCloseListener;
    private UserStatusData statusData;
    private boolean fullScreen;

    public MeetMainView(Context context) {
        super(context);
        videoContainer = new FrameLayout(context);
        // The container is added first, so the close label, added after it, is drawn above the
        // video.
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = new TextView(context);
        closeButton.setId(R.id.tv_close_screen);
        closeButton.setText(R.string.course_online_stop_screen_share);
        closeButton.setBackgroundResource(R.drawable.bg_toast);
        closeButton.setTextColor(0xFFFFFFFF);
        // Padding is in pixels.
        closeButton.setPadding(24, 12, 24, 12);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (screenCloseListener != null) {
                    screenCloseListener.onScreenClose();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs once at construction, with no status data yet, so the label starts hidden.
        refresh();
    }

    public void setScreenCloseListener(OnScreenCloseListener listener) {
        screenCloseListener = listener;
    }

    public void setStatusData(UserStatusData data) {
        statusData = data;
        // The previous video is always removed; null data, or data without a view, leaves the
        // container empty.
        videoContainer.removeAllViews();
        TextureView view = data == null ? null : data.mView;
        if (view != null) {
            // Detached from its former parent (for example a grid cell), since a view can have
            // only one parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            videoContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        refresh();
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        refresh();
    }

    private void refresh() {
        boolean ownScreen = statusData != null && LessonOnlineCache.isLocalScreenUid(statusData.mUid);
        // The label shows only when both hold: the stream is the local screen share and the view
        // is not full screen.
        closeButton.setVisibility(ownScreen && !fullScreen ? VISIBLE : GONE);
    }
}
