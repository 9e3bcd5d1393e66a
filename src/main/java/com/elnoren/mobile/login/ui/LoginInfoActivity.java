/*
 * Fills three text views from intent extras: a name shown only when an id matches the logged-in
 * account, the uid and puid as given, and the course name from a parcelable ChatCourseInfo.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

/**
 * Plain profile screen of a user, opened with the extras "uid" and/or "puid" (and, from a course
 * chat, "clazzData"). Shows the user's ids, the name when it is the current account, and the course.
 */
public class LoginInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_login_info);
        setTitle(R.string.core_login_info_title);
        String uid = getIntent().getStringExtra("uid");
        String puid = getIntent().getStringExtra("puid");
        Account account = AccountManager.getInstance().getAccount();
        // A match on either id counts as self, so a matching puid with a null uid still shows the
        // name; isLogin is checked first, so the account's ids are compared only while logged in.
        boolean self = AccountManager.getInstance().isLogin()
                && (TextUtils.equals(uid, account.getUid()) || TextUtils.equals(puid, account.getPuid()));
        ((TextView) findViewById(R.id.core_info_name)).setText(self ? account.getName() : "");
        ((TextView) findViewById(R.id.core_info_ids)).setText(getString(R.string.core_info_ids,
                uid == null ? "" : uid, puid == null ? "" : puid));
        // A missing extra or a null course name leaves the course line empty rather than
        // formatting a blank name.
        ChatCourseInfo course = getIntent().getParcelableExtra("clazzData");
        ((TextView) findViewById(R.id.core_info_course)).setText(course == null || course.getCoursename() == null
                ? "" : getString(R.string.core_info_course, course.getCoursename()));
    }
}
