/*
 * An ImageView whose picture follows the mic volume: a negative volume shows the muted drawable,
 * any other value the open one, with the image level taken from the volume.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/** The microphone icon of a user: muted (volume -1) or open, its level showing the volume (0-255). */
public class MicStatusView extends ImageView {
    private boolean normalStatus = true;
    private int userId;
    private int from;

    public MicStatusView(Context context) {
        this(context, null);
    }

    public MicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts muted until the first volume arrives.
        setVolume(-1);
    }

    public void setNomalStaus(boolean normal) {
        normalStatus = normal;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setVolume(int volume) {
        setImageResource(volume < 0 ? R.drawable.ic_mic_muted : R.drawable.ic_mic_open);
        // Negative values are clamped to level 0: -1 gives the muted icon at level 0, and 120
        // gives the open icon at level 120.
        setImageLevel(Math.max(volume, 0));
    }
}
