/*
 * Screen that start launches from any Context. It sets its title and shows that same title string
 * as its only content.
 */
package com.elnoren.mobile.study.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** Orders the pinned study records (plain screen). */
public class CommonRecordSortActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonRecordSortActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_title_sort);
        // The whole screen is one TextView built in code; no layout file is inflated.
        TextView view = new TextView(this);
        view.setText(R.string.home_title_sort);
        setContentView(view);
    }
}
