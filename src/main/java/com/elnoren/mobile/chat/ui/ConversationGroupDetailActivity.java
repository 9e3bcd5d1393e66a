/*
 * Shows the "imGroupName" extra as the only content of the screen, in a single TextView built in
 * code; with no extras, or no such key, it reads "null".
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The detail page of a group chat. */
public class ConversationGroupDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The null check covers a launch without any extras; a missing key also yields null, which
        // String.valueOf turns into the text "null".
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("imGroupName");
        text.setText(String.valueOf(value));
        setContentView(text);
    }
}
