/*
 * A two-column grid that rebuilds every cell whenever setList is called. Each cell is a square
 * half the screen wide, holding the user's TextureView, a name label and a MicStatusView. While
 * attached it listens on the default EventBus, and a RemoteVideoEvent for one of its own users
 * rebuilds the whole page, so a newly arrived video view is picked up.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elnoren.mobile.conferencesw.UserStatusData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.meeting.event.RemoteVideoEvent;

/** A page of up to four users of the lesson room, two by two: each one's video, name and microphone. */
public class MeetGridView extends GridLayout {
    /**
     * A private copy of the users, so the caller's list can change without affecting this page.
     */
    private final List<UserStatusData> users = new ArrayList<>();

    public MeetGridView(Context context) {
        super(context);
        setColumnCount(2);
    }

    public void setList(List<UserStatusData> list) {
        users.clear();
        users.addAll(list);
        removeAllViews();
        // Each cell is half the screen width on each side, so two columns fill the width; on a
        // 1080-pixel screen that gives 540 by 540 cells.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        for (UserStatusData user : users) {
            FrameLayout cell = new FrameLayout(getContext());
            TextureView view = user.mView;
            if (view != null) {
                // A view can have only one parent, and addView throws if it already has one, so
                // the TextureView is first taken from any page or main view that held it.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // -1 is MATCH_PARENT, so the video fills the cell; the label and mic below use -2,
                // WRAP_CONTENT, or fixed sizes.
                cell.addView(view, new FrameLayout.LayoutParams(-1, -1));
            }
            TextView name = new TextView(getContext());
            name.setText(user.getLessonMember() != null ? user.getLessonMember().getUsername() : user.getPuid());
            name.setTextColor(0xFFFFFFFF);
            cell.addView(name, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
            MicStatusView mic = new MicStatusView(getContext());
            // A muted user gets -1 instead of the volume, so the mic view receives a value outside
            // the volume range.
            mic.setVolume(user.containStatus(2) ? -1 : user.getVolume());
            // 48 by 48 pixels, not dp, pinned to the bottom-end corner opposite the name.
            cell.addView(mic, new FrameLayout.LayoutParams(48, 48, Gravity.BOTTOM | Gravity.END));
            LayoutParams params = new LayoutParams();
            params.width = width;
            params.height = width;
            addView(cell, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when an object registers twice, and a view can be attached again, so
        // this checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the bus from holding and calling a view that is off
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /** A user of this page got its remote video: show its (new) view. */
    @Subscribe
    public void onRemoteVideo(RemoteVideoEvent event) {
        // Events for uids not on this page are ignored.
        for (UserStatusData user : users) {
            if (user.mUid == event.uid) {
                // A copy is passed because setList clears users before adding from the list it is
                // given; passing users itself would leave the page empty.
                setList(new ArrayList<>(users));
                return;
            }
        }
    }
}
