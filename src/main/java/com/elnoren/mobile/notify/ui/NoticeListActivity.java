/*
 * Shows the "courseId" extra as text in a TextView built in code.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The notices of a course. */
public class NoticeListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // A missing bundle or key gives null, which String.valueOf turns into the text "null".
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("courseId");
        text.setText(String.valueOf(value));
        setContentView(text);
    }
}
