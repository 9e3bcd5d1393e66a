package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

import java.util.List;

import app.study.mobile.meeting.LessonOnlineCache;

/** The members of the running online lesson, with their microphone and camera state. */
public class LessonMemberSwActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(R.id.lv_members);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        setContentView(list);
        setTitle(R.string.course_online_member);
        show(LessonOnlineCache.getInstance().getUsers());
        LessonOnlineCache.getInstance().getUsersLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> users) {
                show(users);
            }
        });
    }

    private void show(List<UserStatusData> users) {
        adapter.clear();
        for (UserStatusData user : users) {
            String name = user.getLessonMember() != null ? user.getLessonMember().getUsername() : user.getPuid();
            adapter.add(name + "  " + getString(user.containStatus(2) ? R.string.course_online_mic_off : R.string.course_online_mic_on)
                    + "  " + getString(user.containStatus(1) ? R.string.course_online_camera_off : R.string.course_online_camera_on));
        }
    }
}
