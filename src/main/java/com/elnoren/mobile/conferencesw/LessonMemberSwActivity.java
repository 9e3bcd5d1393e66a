/*
 * Lists the lesson room's users in a list built in code, each row showing a name with mic and
 * camera state, plus a mute-all button that only hosts see. It first shows the cache's current
 * users, then refreshes on every change the cache's LiveData sends. A host's tap on another user's
 * row opens a four-item command dialog. Each choice is passed to LessonOnlineManager, which does
 * the work.
 */
package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.study.mobile.meeting.LessonOnlineCache;

/**
 * The members of the running online lesson, with their microphone and camera state. The creator and
 * the teachers tap a member for the host commands, and can mute everyone.
 */
public class LessonMemberSwActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;
    /**
     * Mirrors the adapter rows in the same order, so the position given to onItemClick picks the
     * same user; show refills both in one pass.
     */
    private final List<UserStatusData> members = new ArrayList<>();
    private Button muteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        muteAll = new Button(this);
        muteAll.setId(R.id.btn_mute_all);
        muteAll.setText(R.string.course_online_mute_all_voice);
        muteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the mute-all dialog is left to LessonOnlineManager; this button only
                // triggers it.
                LessonOnlineManager.create(LessonMemberSwActivity.this).showMuteAllDialog(LessonMemberSwActivity.this);
            }
        });
        ListView list = new ListView(this);
        list.setId(R.id.lv_members);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHostCommands(members.get(position));
            }
        });
        layout.addView(muteAll);
        layout.addView(list);
        setContentView(layout);
        setTitle(R.string.course_online_member);
        // Shows the cache's current snapshot before observing, so the list is filled even before
        // the LiveData sends its first change.
        show(LessonOnlineCache.getInstance().getUsers());
        // The observer is tied to this activity's lifecycle, so updates reach show only while the
        // screen is active and stop once it is destroyed.
        LessonOnlineCache.getInstance().getUsersLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> users) {
                show(users);
            }
        });
    }

    private boolean isHost() {
        UserStatusData me = LessonOnlineCache.getInstance().getLocalUser();
        // A missing local user counts as no host; any role above 0 counts, so role 1 (shown as
        // assistant below) also gets the host commands.
        return me != null && me.getRole() > 0;
    }

    private void show(List<UserStatusData> users) {
        // Checked again on every refresh because the local user's role can change while the screen
        // is open.
        muteAll.setVisibility(isHost() ? View.VISIBLE : View.GONE);
        members.clear();
        members.addAll(users);
        adapter.clear();
        for (UserStatusData user : users) {
            // Falls back to the puid when no contact matches it, so every row has a label.
            String name = user.getLessonMember() != null ? user.getLessonMember().getUsername() : user.getPuid();
            // Status bit 2 means mic muted and bit 1 means video off, so a user with status 3
            // shows both off labels.
            adapter.add(name + "  " + getString(user.containStatus(2) ? R.string.course_online_mic_off : R.string.course_online_mic_on)
                    + "  " + getString(user.containStatus(1) ? R.string.course_online_camera_off : R.string.course_online_camera_on));
        }
    }

    /** Mute or ask to open the microphone, close or ask to open the camera, make or unmake assistant, remove. */
    private void showHostCommands(final UserStatusData user) {
        // Non-hosts get no dialog, and a host gets none for their own row, since it is matched by
        // the local uid.
        if (!isHost() || user.mUid == LessonOnlineCache.getInstance().localUid) {
            return;
        }
        // The state is read when the dialog opens, so the choice acts on that state even if it
        // changes before the tap.
        final boolean muted = user.containStatus(2);
        final boolean videoOff = user.containStatus(1);
        final boolean assistant = user.getRole() == 1;
        // The item order fixes the meaning of which: 0 for microphone, 1 for camera, 2 for
        // assistant and 3 for removal.
        String[] commands = {
                getString(muted ? R.string.course_online_ask_open_mic : R.string.course_online_mute_voice),
                getString(videoOff ? R.string.course_online_ask_open_video : R.string.course_online_close_video),
                getString(assistant ? R.string.course_online_unset_assistant : R.string.course_online_set_assistant),
                getString(R.string.course_online_remove_member)};
        new AlertDialog.Builder(this).setItems(commands, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LessonOnlineManager manager = LessonOnlineManager.create(LessonMemberSwActivity.this);
                if (which == 0) {
                    if (muted) {
                        manager.unmuteAudioPeer(user.mUid);
                    } else {
                        manager.muteAudioPeer(user.mUid);
                    }
                } else if (which == 1) {
                    if (videoOff) {
                        manager.unmuteRemoteVideo(user.mUid);
                    } else {
                        manager.muteRemoteVideo(user.mUid);
                    }
                } else if (which == 2) {
                    // Goes by puid rather than mUid and flips the assistant role: it unsets it
                    // when the role is 1 and sets it otherwise.
                    manager.setTeacher(user.getPuid(), !assistant);
                } else {
                    // The else branch covers index 3, the remove item.
                    manager.kickMember(user.mUid);
                }
            }
        }).show();
    }
}
