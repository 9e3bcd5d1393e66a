/*
 * Screen that only shows the "course" intent extra as text in a bare TextView.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The topic discussions of a class. */
public class ClassTopicDiscussionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Without extras the value is null, and String.valueOf then shows the text "null" instead
        // of throwing.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("course");
        text.setText(String.valueOf(value));
        setContentView(text);
    }
}
