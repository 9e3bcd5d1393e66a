/*
 * Row of five buttons built in code that turn clicks into OptionListener calls. The controller
 * keeps the current layout mode and quality, each toggling between 1 and 2. It passes the current
 * mode along when a cast starts or stops.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/** The teacher's screen-cast controls: layout mode, quality, start, stop and close. */
public class ScreenCastController extends LinearLayout {
    public interface OptionListener {
        void onModeChanged(int mode);

        void onStartCast(int mode);

        void onQualityChanged(int quality);

        void onStopCast(int mode);

        void onClose();
    }

    private OptionListener listener;
    private int mode = 1;
    private int quality = 1;

    public ScreenCastController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The second argument is the option code the click handler branches on, 0 to 4 in button
        // order.
        addButton("模式", 0);
        addButton("画质", 1);
        addButton("投屏", 2);
        addButton("停止", 3);
        addButton("关闭", 4);
    }

    private void addButton(String label, final int option) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // With no listener set, a click does nothing, and mode and quality are not toggled
                // either.
                if (listener == null) {
                    return;
                }
                if (option == 0) {
                    // Toggles between 1 and 2: a first click changes mode from 1 to 2 and reports
                    // 2.
                    mode = mode == 1 ? 2 : 1;
                    listener.onModeChanged(mode);
                } else if (option == 1) {
                    quality = quality == 1 ? 2 : 1;
                    listener.onQualityChanged(quality);
                } else if (option == 2) {
                    // Start and stop both report the mode as last toggled.
                    listener.onStartCast(mode);
                } else if (option == 3) {
                    listener.onStopCast(mode);
                } else {
                    listener.onClose();
                }
            }
        });
        addView(button);
    }

    public void setOnOptionListener(OptionListener listener) {
        this.listener = listener;
    }
}
