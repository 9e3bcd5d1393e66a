/*
 * Screen that start launches with the caller's from code in the int extra "from". onCreate sets
 * the title and shows that title string as its only view.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** All recent study records (plain screen). */
public class RecentRecordActivity extends Activity {
    public static void start(Context context, int from) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra("from", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_title_recent);
        // The whole content is a single TextView built in code; no layout file is inflated.
        TextView view = new TextView(this);
        view.setText(R.string.home_title_recent);
        setContentView(view);
    }
}
