/*
 * Reads a parcelable attachment from the intent and shows an empty VideoView.
 */
package com.elnoren.mobile.player.attachment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.elnoren.mobile.attachment.Attachment;

/**
 * The video player screen for a video attachment (extra "videoAttachment"): types 29, 51 and
 * cloud-disk videos (18).
 */
public class AttachmentVideoActivity extends AppCompatActivity {

    public Attachment attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachment = getIntent().getParcelableExtra("videoAttachment");
        // Without the extra the screen closes at once; the return keeps setContentView from
        // running on a finishing activity.
        if (attachment == null) {
            finish();
            return;
        }
        setContentView(new VideoView(this));
    }
}
