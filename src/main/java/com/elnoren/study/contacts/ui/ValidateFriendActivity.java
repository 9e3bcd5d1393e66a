/*
 * Friend request screen. startForResult opens it with the friend id fid and a hideAddFriend flag,
 * and the title shows the fid. The single add button is disabled when hideAddFriend is true;
 * pressing it ends the screen with RESULT_OK. Leaving any other way, such as back, returns the
 * default RESULT_CANCELED to the caller's onActivityResult.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.elnoren.mobile.R;

/** A user's page with the friend request button (plain screen); sending it ends with RESULT_OK. */
public class ValidateFriendActivity extends Activity {
    public static void startForResult(Activity activity, int requestCode, String fid, boolean hideAddFriend) {
        activity.startActivityForResult(new Intent(activity, ValidateFriendActivity.class)
                .putExtra("fid", fid).putExtra("hideAddFriend", hideAddFriend), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("fid"));
        Button add = new Button(this);
        add.setId(R.id.btn_add_friend);
        add.setText(R.string.home_add_friend);
        add.setEnabled(!getIntent().getBooleanExtra("hideAddFriend", false));
        add.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(add);
    }
}
