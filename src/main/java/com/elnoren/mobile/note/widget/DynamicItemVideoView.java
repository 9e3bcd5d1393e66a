/*
 * Shows one video tile with a cover image sized to the view, the duration and the file size, and
 * opens the player when tapped. bindData fills the tile only once both a video and a measured
 * width exist, so it runs from setAttVideo and again from onSizeChanged. A tap either starts
 * AttachmentVideoActivity with the attachment, or first asks for confirmation when a large file
 * would stream over a mobile network.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;

import lib.common.util.StringUtil;
import lib.common.util.UiUtil;
import lib.core.base.util.ImageUrlUtil;
import lib.core.base.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DynamicItemVideoView extends RelativeLayout implements View.OnClickListener {

    public Attachment attachment;
    public AttVideo attVideo;

    public DynamicItemVideoView(Context context) {
        this(context, null);
    }

    public DynamicItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_item_video, this);
        findViews();
    }

    private void findViews() {
        coverImage = findViewById(R.id.videoCover);
        sizeText = findViewById(R.id.tvVideoSize);
        timeText = findViewById(R.id.tvTime);
    }

    /**
     * The click listener is registered here, so the tile reacts to taps only after data has been
     * bound at a known size.
     */
    private void bindData() {
        if (attVideo == null || getMeasuredWidth() <= 0) {
            return;
        }
        String url = ImageUrlUtil.buildSizedUrl(attVideo.getCoverUrl(),
                getMeasuredWidth(), getMeasuredHeight(), 1);
        UiUtil.loadImage(getContext(), url, coverImage,
                R.drawable.bg_img_default, R.drawable.bg_img_default, getMeasuredWidth(), getMeasuredHeight());
        timeText.setText(formatDuration(attVideo));
        sizeText.setText(formatSize(attVideo.getFileLength()));
        setOnClickListener(this);
    }

    /**
     * A 120-second, 10 MB video gives a ratio of 12, so it is scaled to 120000 ms and printed as
     * 02:00. A zero file length with a nonzero length makes the ratio infinite and keeps the
     * length as it is.
     */
    private String formatDuration(AttVideo attVideo) {
        long duration = attVideo.getVideoLength();

        // A high length-to-megabyte ratio means the length is already in milliseconds
        if (duration / (attVideo.getFileLength() / 1024.0f / 1024.0f) > 200) {
        } else {
            duration = duration * 1000;
        }
        SimpleDateFormat sdf;
        if (duration >= 60 * 60 * 1000) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }

        // Formatting in GMT makes the millisecond count read as elapsed time instead of a local
        // clock time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(duration);
    }

    /**
     * Truncates to one decimal: 1572864 bytes gives 1.5MB, 1536 gives 1.5KB, and anything under
     * 1024 is shown in plain bytes.
     */
    public String formatSize(long size) {
        long kb = size / 1024;
        if (kb > 0) {
            long mb = size / 1024 / 1024;
            if (mb > 0) {
                return mb + "." + (size % (1024 * 1024) * 10 / (1024 * 1024)) + "MB";
            } else {
                return kb + "." + (size % 1024 * 10 / 1024) + "KB";
            }
        } else {
            return size + "B";
        }
    }

    /**
     * True only on a mobile network, with at least one object id present and a file larger than
     * 5242880 bytes. Types other than 29 and 51 keep empty ids and zero length, so they never
     * warn.
     */
    public boolean shouldWarnData(Attachment attachment) {
        String objectid = "";
        String objectid2 = "";
        long fileLength = 0;
        if (attachment.getAttachmentType() == 29) {
            AttVideo attVideo = attachment.getAtt_video();
            objectid = attVideo.getObjectId();
            objectid2 = attVideo.getObjectId2();
            fileLength = attVideo.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo attVideo = attachment.getAtt_noteVideo();
            objectid = attVideo.getObjectId();
            objectid2 = attVideo.getObjectId2();
            fileLength = attVideo.getFileLength();
        }
        return NetworkUtil.isMobileNetwork(getContext()) && !(StringUtil.isEmpty(objectid) && StringUtil.isEmpty(objectid2)) && fileLength > 5 * 1024 * 1024;
    }

    /**
     * Taps rejected by the 1000 ms fast-click check, taps before a video is set and taps on a
     * destroyed context do nothing.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        if (attVideo == null) {
            return;
        }
        if (UiUtil.isContextDestroyed(getContext()))
            return;

        if (shouldWarnData(attachment)) {
            showNoWifiDialog(attachment);
        } else {
            startVideoActivity(attachment);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bindData();
    }

    public void setAttVideo(AttVideo attVideo) {
        this.attVideo = attVideo;
        bindData();
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * The whole attachment travels as the videoAttachment extra for the player to read.
     */
    private void startVideoActivity(Attachment attachment) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
    }

    /**
     * Only the continue button starts playback; cancel passes no listener.
     */
    private void showNoWifiDialog(Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setDialogMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startVideoActivity(attachment);
            }
        });
        dialog.show();
    }

    public TextView sizeText;
    public TextView timeText;
    public ImageView coverImage;
}
