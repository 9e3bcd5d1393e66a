/*
 * Shows one voice attachment as a card with a title, a duration, a play icon that animates while
 * playing, and an optional upload-status row. refreshView first resolves the displayable
 * attachment from sourceAttachment, then fills the views and installs a click handler that pauses,
 * resumes, casts or starts playback through VoiceHelper. While the window is visible, the view
 * listens to VoiceHelper for playback changes and to VoiceUploadManager for upload events. Upload
 * events are matched against from, currentId, attachment type and local path, so setFrom,
 * setCurrentId and setShowProgress should be set before refreshView. Renaming writes the new title
 * into the attachment and into the NoteCache note keyed by currentId.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import lib.app.res.ResourceUtils;
import lib.app.core.runtime.AppRuntime;
import app.core.base.input.KeyboardUtils;
import lib.app.core.net.RetrofitManager;
import base.study.common.net.convert.ResponseConverter;
import lib.app.core.json.JsonUtils;
import lib.app.mobile.theme.ThemeUtils;
import lib.app.mobile.note.cache.NoteCache;
import lib.app.mobile.events.ReplyEventListener;
import lib.app.mobile.attach.upload.VoiceUploadManager;
import lib.app.mobile.disk.AttachmentConverter;
import lib.app.mobile.disk.api.CloudInterceptor;
import lib.app.mobile.disk.api.CloudMediaApi;
import lib.app.mobile.voice.VoiceListener;
import base.core.util.DisplayUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 语音附件
 */
public class ViewAttachmentNewVoice extends AttachmentView implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public ImageView imageView;
    public TextView titleText;//标题
    public TextView timeText;//播放时间
    public ImageView iv_remove;//删除
    public View container;
    public View progressLayout;
    public ProgressBar progressBar;
    public TextView statusText;
    public TextView uploadProcessText;
    public ImageView modifyButton;
    public AnimationDrawable animationDrawable;
    /**
     * Set true in onAttachedToWindow and false in onDetachedFromWindow; updatePlayState does
     * nothing while it is false, so the icon is only changed on an attached view.
     */
    public boolean attachedToWindow;
    /**
     * Gates every upload-status method (updateUploadProgress, showUploading, showUploadFailed,
     * showNotExist, hideUpload), which all return early while it is false, so an unconfigured view
     * never shows the progress row.
     */
    public boolean showProgress = false;
    /**
     * Supplies the host's attachment list. startPlayback plays from it and replaceVoiceAttachment
     * patches it after an upload; when null, playback uses a one-item list and no list is patched.
     */
    public PlaylistCallback playlistCallback;

    /**
     * Implemented by the host so playback can continue through its other voice attachments, and so
     * uploaded object ids reach the host's own copies.
     */
    public interface PlaylistCallback {
        List<Attachment> getAttachments();
    }

    /**
     * Compared with UploadAttachment.getId() to accept upload events, passed to
     * VoiceUploadManager, and used as the NoteCache key when a rename is saved.
     */
    public String currentId;
    /**
     * Must equal UploadAttachment.getFrom() for an upload event to be handled; it is also passed
     * to VoiceUploadManager for state queries and retries.
     */
    public int from;
    /**
     * Reset and reassigned by resolveAttachment on every refreshView; it may be the object
     * returned by AttachmentConverter.convertVoice rather than sourceAttachment itself.
     */
    public Attachment attachment;//附件
    public boolean canEdit;

    public ViewAttachmentNewVoice(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNewVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated with no parent, so its root has no layout params of its own; explicit
     * MATCH_PARENT width and WRAP_CONTENT height are supplied when it is added as this view's
     * child.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_newvoice_file, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

        bindViews(rootView);
    }

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.ivImage);
        // Looked up from this view rather than rootView; since rootView is the only child, both
        // searches reach the same hierarchy.
        iv_remove = findViewById(R.id.iv_remove);
        titleText = view.findViewById(R.id.tvTitle);
        timeText = view.findViewById(R.id.tv_time);
        container = view.findViewById(R.id.rlcontainer);
        modifyButton = view.findViewById(R.id.iv_modify);
        progressLayout = view.findViewById(R.id.ll_progess);
        progressBar = view.findViewById(R.id.pb);
        progressBar.setProgress(0);
        statusText = view.findViewById(R.id.tvStatus);
        uploadProcessText = view.findViewById(R.id.tvUploadProcess);

        // Stays hidden until setCanEdit(true) is called.
        modifyButton.setVisibility(GONE);
        modifyButton.setOnClickListener(this);

        progressLayout.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so it is turned off right after; only
        // showUploadFailed re-enables it, so a tap means "retry" only after a failure.
        progressLayout.setClickable(false);
    }

    /**
     * Picks "H:mm:ss" from one hour up and "mm:ss" below it, and formats in GMT so the millis are
     * read as an elapsed span rather than a local time; e.g. 65,000 gives "01:05" and 3,723,000
     * gives "1:02:03".
     */
    public String formatTime(long millis) {
        SimpleDateFormat formatter;
        if (millis >= 60 * 60 * 1000) {//超过一小时
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(millis);
    }


    /**
     * Registered with VoiceHelper only while the window is visible; see onWindowVisibilityChanged.
     */
    public VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void onStateChanged() {
            // A state change may concern any voice, so the icon is recomputed from getPlayState,
            // which reports idle unless this view's voice is the current one.
            updatePlayState();
        }

        @Override
        public void onPlayProgress(int positionMs, int duration) {
            getPlayState();
        }
    };

    /**
     * Takes whole seconds and joins the non-zero hour, minute and second parts with Chinese unit
     * suffixes; e.g. 3725 gives "1时2分5秒", 120 gives "2分", and 0 gives an empty string.
     */
    public String formatChineseDuration(long duration) {
        int hour = (int) duration / 3600;
        int minute = (int) (duration % 3600 / 60);
        int second = (int) (duration % 3600 % 60);
        String formatStr = "";
        if (hour > 0) {
            formatStr += hour + "时";
        }
        if (minute > 0) {
            formatStr += minute + "分";
        }
        if (second > 0) {
            formatStr += second + "秒";
        }
        return formatStr;
    }

    @Override
    public void refreshView() {
        // Must run first: it clears and re-derives attachment, and every later step reads that
        // field.
        resolveAttachment();
        // Anything that does not resolve to a type-26 attachment with voice data hides the card; a
        // converted type-18 source passes only when the converter produced such an attachment.
        if (attachment == null || attachment.getAttachmentType() != 26
                || attachment.getAtt_voice()==null) {
            rootView.setVisibility(GONE);
            return;
        }
        rootView.setVisibility(VISIBLE);
        updatePlayState();

        AttVoice voice = attachment.getAtt_voice();
        // While titleEdited is 0, the stored file title is ignored and a fixed placeholder is
        // shown.
        if (voice.getTitleEdited() == 0) {
            titleText.setText("无标题");
        } else {
            final String fileTitle = voice.getFileTitle();
            String title = "无标题";
            if (!StringUtils.isEmpty(fileTitle)) {
                // The audio extension is removed for display only; the stored title keeps it.
                title = stripAudioExtension(fileTitle);
            }
            titleText.setText(title);
        }
        titleText.setVisibility(VISIBLE);
        if (voice.getVoiceLength() == 0) {
            timeText.setVisibility(GONE);
        } else {
            timeText.setVisibility(VISIBLE);
            // voiceLength is multiplied by 1000 before formatTime, so it is treated as seconds;
            // e.g. 65 shows "01:05". A length of 0 hides the time entirely.
            timeText.setText(formatTime(voice.getVoiceLength() * 1000));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is checked before the cast state, so a voice already playing
                // or paused is toggled locally; only an idle voice is sent to the cast path (cast
                // state 1) or to startPlayback.
                int playState = getPlayState();
                if (playState == VoiceHelper.STATE_PLAYING) {//正在播放，切换为暂停状态
                    VoiceHelper.getInstance().pause();
                } else if (playState == VoiceHelper.STATE_PAUSED) {//暂停状态，恢复播放
                    VoiceHelper.getInstance().resume();
                } else if (ClassCastScreenManager.getInstance().getCastState() == 1) {
                    getVoiceUrl();
                } else {
                    startPlayback();
                }
            }
        });
        // The status row is meaningful only before the voice has either object id, that is, while
        // it exists only as a local file; once either id is present, the row is hidden.
        if (StringUtils.isBlank(voice.getObjectId2()) && StringUtils.isBlank(voice.getObjectId()) && showProgress) {
            titleText.setVisibility(VISIBLE);
            refreshUploadState();
        } else {
            progressLayout.setVisibility(GONE);
        }
        // viewMode is inherited; only mode 1 shows the remove button, and other modes also drop
        // the old listener because the view can be refreshed with a new mode.
        if (viewMode == 1) {
            iv_remove.setVisibility(VISIBLE);
            iv_remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            iv_remove.setVisibility(GONE);
            iv_remove.setOnClickListener(null);
        }
    }

    /**
     * 获取附件的播放状态：0 未播放，1 正在播放，2 暂停
     */
    private int getPlayState() {
        if (attachment != null) {
            final AttVoice voice = attachment.getAtt_voice();
            Attachment curPlaying = VoiceHelper.getInstance().getCurrentAttachment();
            if (curPlaying != null) {
                AttVoice curVoice = curPlaying.getAtt_voice();
                if (curVoice != null && voice != null) {
                    if (StringUtils.isEqual(curVoice.getSourceId(), voice.getSourceId())
                            && StringUtils.isEqual(attachment.getCid(), curPlaying.getCid())) {
                        return VoiceHelper.getInstance().getState();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Playing shows the animated icon and hides the upload row. Paused and idle both stop any
     * running animation and show the static icon.
     */
    private void updatePlayState() {
        if (!attachedToWindow) {
            return;
        }
        int playState = getPlayState();
        if (playState == VoiceHelper.STATE_PLAYING) {
            progressLayout.setVisibility(GONE);
            // The cast on the next line requires anim_voice_play to be an animation-list drawable;
            // it is started after being set because a newly set AnimationDrawable does not run by
            // itself.
            imageView.setImageResource(R.drawable.anim_voice_play);
            ((AnimationDrawable) imageView.getDrawable()).start();
        } else {
            if (playState == VoiceHelper.STATE_PAUSED) {
                if (imageView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) imageView.getDrawable()).stop();
                }
            } else {
                if (imageView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) imageView.getDrawable()).stop();
                }
            }
            imageView.setImageResource(R.drawable.icon_attach_voice_pause);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
    }


    /**
     * 展示附件上传状态
     */
    private void refreshUploadState() {
        AttVoice voice = attachment.getAtt_voice();
        if (voice.getStatus() == 2) {
            showNotExist();
        } else {
            if (StringUtils.isBlank(voice.getObjectId2()) && StringUtils.isBlank(voice.getObjectId())) {
                int uploadState = VoiceUploadManager.getInstance(context).getUploadState(attachment, from, currentId);
                if (uploadState == 1) {
                    showUploadFailed();
                } else {
                    if (uploadState == 0) {
                        progressLayout.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.voiceattachment_wait_upload);
                        statusText.setTextColor(0xff666666);
                        uploadProcessText.setVisibility(GONE);
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.voiceattachment_unupload);
                        statusText.setTextColor(0xFFFF3B30);
                        uploadProcessText.setVisibility(GONE);
                    }
                }
            } else {
                progressLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attachedToWindow = false;
    }

    /**
     * Each callback accepts an event only when from, currentId (through isSameAttachment) and
     * attachment type match, and most also need the event's voice to have this view's local path,
     * so uploads of other attachments in the same note are ignored.
     */
    public ReplyEventListener attachmentListener = new ReplyEventListener() {

        @Override
        public void onUploadProgress(UploadAttachment uploadAttachment, int uploadedSize, int totalSize) {
            // Progress is only applied while this voice has neither object id; after a success has
            // set them, late progress events are dropped.
            if (uploadAttachment != null && uploadAttachment.getFrom() == from
                    && isSameAttachment(uploadAttachment)
                    && uploadAttachment.getAttachmentType() == attachment.getAttachmentType()
                    && StringUtils.isBlank(attachment.getAtt_voice().getObjectId())
                    && StringUtils.isBlank(attachment.getAtt_voice().getObjectId2())) {
                if (uploadAttachment.getAttachment() != null) {
                    AttVoice voice = uploadAttachment.getAttachment().getAtt_voice();
                    if (voice != null && StringUtils.isEqual(voice.getLocal_Path(), attachment.getAtt_voice().getLocal_Path())) {
                        updateUploadProgress(uploadedSize, totalSize);
                    }
                }
            }
        }

        @Override
        public void onUploadSuccess(UploadAttachment attachment) {
            // Requires objectId to be blank and a local path to be present, so a second success
            // event for the same file is ignored once the first has cleared the path.
            if (attachment != null && attachment.getFrom() == from
                    && isSameAttachment(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                if (StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())
                        && !StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())
                        && attachment.getAttachment() != null) {
                    AttVoice voice = attachment.getAttachment().getAtt_voice();
                    if (voice != null && StringUtils.isEqual(voice.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                        hideUpload();
                        // Must run before setAtt_voice below: it matches list entries by this
                        // voice's current local path, which the next two lines clear by swapping
                        // in the uploaded voice.
                        replaceVoiceAttachment(attachment.getAttachment());
                        voice.setLocal_Path(null);
                        ViewAttachmentNewVoice.this.attachment.setAtt_voice(voice);
                    }
                }
            }
        }

        @Override
        public void onFileNotExist(UploadAttachment attachment) {
            if (attachment != null && attachment.getFrom() == from
                    && isSameAttachment(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVoice.this.attachment.getAttachmentType()
                    && StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())
                    && StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId2())) {
                if (attachment.getAttachment() != null) {
                    // Recording status 2 on the voice makes later refreshUploadState calls keep
                    // showing the not-exist message.
                    ViewAttachmentNewVoice.this.attachment.getAtt_voice().setStatus(2);
                    showNotExist();
                }
            }
        }

        @Override
        public void onUploadStart(UploadAttachment attachment) {
            // Unlike the other callbacks, there is no object-id check here, so a start event is
            // shown whenever the local path matches.
            if (attachment != null && attachment.getFrom() == from
                    && isSameAttachment(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                if (attachment.getAttachment() != null) {
                    AttVoice voice = attachment.getAttachment().getAtt_voice();
                    if (voice != null && StringUtils.isEqual(voice.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                        showUploading();
                    }
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment attachment) {
            if (attachment != null && attachment.getFrom() == from
                    && isSameAttachment(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVoice.this.attachment.getAttachmentType()
                    && StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())
                    && StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId2())) {
                if (attachment.getAttachment() != null) {
                    AttVoice voice = attachment.getAttachment().getAtt_voice();
                    if (voice != null && StringUtils.isEqual(voice.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                        showUploadFailed();
                    }
                }
            }
        }

        // Patches every entry in the host list that still has no object id and shares this voice's
        // local path: it copies both uploaded ids and clears the path, so later playback and
        // matching use the uploaded ids. Each matching entry is updated, not only the first.
        private void replaceVoiceAttachment(Attachment attachment) {
            if (playlistCallback == null) {
                return;
            }

            List<Attachment> attachments = playlistCallback.getAttachments();
            if (attachments == null || attachments.isEmpty()) {
                return;
            }

            AttVoice targetVoice = ViewAttachmentNewVoice.this.attachment.getAtt_voice();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment tmpAttachment = attachments.get(i);
                AttVoice tmpVoice = tmpAttachment.getAtt_voice();
                if (StringUtils.isEmpty(tmpVoice.getObjectId2())
                        && StringUtils.isEmpty(tmpVoice.getObjectId())
                        && StringUtils.isEqual(targetVoice.getLocal_Path(), tmpVoice.getLocal_Path())) {
                    tmpVoice.setLocal_Path(null);
                    tmpVoice.setObjectId(attachment.getAtt_voice().getObjectId());
                    tmpVoice.setObjectId2(attachment.getAtt_voice().getObjectId2());
                }
            }
        }
    };

    /**
     * 是否是当前上传ID
     */
    private boolean isSameAttachment(UploadAttachment attachment) {
        if (attachment == null) {
            return false;
        }
        return StringUtils.isEqual(currentId, attachment.getId());
    }

    /**
     * 更新上传进度
     */
    public void updateUploadProgress(int uploadedSize, int totalSize) {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xff666666);
        uploadProcessText.setVisibility(VISIBLE);
        uploadProcessText.setText(formatFileSize(uploadedSize) + "/" + formatFileSize(totalSize));
        progressBar.setProgress(uploadedSize);
    }

    /**
     * 文件大小格式化
     */
    public String formatFileSize(long bytes) {
        String fileSize = "";
        long megaByte = 1024 * 1024;
        long gigaByte = megaByte * 1024;
        long kiloByte = 1024;
        if (bytes / kiloByte > 0) {
            if (bytes / gigaByte > 0) {
                long result = bytes / gigaByte;
                fileSize += result + ".";
                result = bytes % gigaByte;
                result = result * 10 / gigaByte;
                fileSize += result + "GB";
            } else if (bytes / megaByte > 0) {
                long result = bytes / megaByte;
                fileSize += result + ".";
                result = bytes % megaByte;
                result = result * 10 / megaByte;
                fileSize += result + "MB";
            } else {
                long result = bytes / kiloByte;
                fileSize += result + ".";
                result = bytes % kiloByte;
                result = result * 10 / kiloByte;
                fileSize += result + "KB";
            }
        } else {
            fileSize += bytes + "B";
        }
        return fileSize;
    }

    /**
     * 文件上传过程中显示UI
     */
    public void showUploading() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setMax((int) attachment.getAtt_voice().getFileLength());
        progressBar.setProgress(0);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xff666666);
        uploadProcessText.setVisibility(VISIBLE);
        uploadProcessText.setText(formatFileSize(0) + "/" + formatFileSize(attachment.getAtt_voice().getFileLength()));
    }

    /**
     * 文件上传失败显示UI
     */
    public void showUploadFailed() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.voiceattachment_upload_failed);
        statusText.setTextColor(0xFFFF3B30);
        uploadProcessText.setVisibility(GONE);
    }

    /**
     * The bar is reset and the row is not clickable, so no retry is offered for a missing file.
     */
    public void showNotExist() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        statusText.setText(R.string.voiceattachment_upload_notExist);
        statusText.setTextColor(0xFFFF3B30);
        uploadProcessText.setVisibility(GONE);
    }

    /**
     * Also returns early while showProgress is false, which leaves the row as it was.
     */
    public void hideUpload() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Should be set before refreshView, which only evaluates the upload state while this is true.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void onClick(View v) {
        if (v == progressLayout) {//点击，重新上传
            // The retry is started before refreshUploadState, so the row reflects the state the
            // manager reports right after the new request.
            VoiceUploadManager.getInstance(context).upload(attachment, currentId, from);
            refreshUploadState();
        } else if (v == modifyButton) {
            showRenameDialog();
        }
    }

    public int lastState = 0;

    /**
     * Listeners are added only while the window is visible and removed otherwise, so callbacks
     * reach only a visible view and registrations are not left behind.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            VoiceHelper.getInstance().addListener(voiceListener);
            try {
                AppCompatActivity activity = (AppCompatActivity) getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VoiceUploadManager.getInstance(getContext()).addListener(attachmentListener);
            // Brings the icon in line with any playback change that happened while the view was
            // hidden.
            voiceListener.onStateChanged();
        } else {
            VoiceHelper.getInstance().removeListener(voiceListener);
            VoiceUploadManager.getInstance(getContext()).removeListener(attachmentListener);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Created once and reused for every rename, so per-opening state must be reset each time.
     */
    public CustomerDialog dialog;
    /**
     * Kept so the watcher added by an earlier opening can be removed before a new one is attached.
     */
    private TextWatcher renameWatcher;

    private void showRenameDialog() {
        final AttVoice voice = attachment.getAtt_voice();
        final String fileTitle = voice.getFileTitle();
        // An unedited title opens with an empty input rather than the stored file name.
        String inputText = voice.getTitleEdited() == 0 ? "" : fileTitle;
        if (dialog == null) {
            dialog = new CustomerDialog(context);
        }
        // With auto-dismiss off, the positive handler closes the dialog itself once it has saved.
        dialog.setAutoDismiss(false);

        dialog.setDialogTitle(R.string.voiceattachment_update_title).setInputText(inputText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newTitle = ViewAttachmentNewVoice.this.dialog.getInputText();
                // Compared with the title captured when the dialog opened; an unchanged title only
                // closes the dialog.
                if (!StringUtils.isEqual(newTitle, fileTitle)) {
                    attachment.getAtt_voice().setFileTitle(newTitle);
                    attachment.getAtt_voice().setTitleEdited(1);
                    titleText.setText(newTitle);

                    NoteCache cache = NoteCache.getInstance(context);
                    // Without a cached note for currentId, the rename stays in memory only;
                    // otherwise the first attachment that compareTo matches is updated and the
                    // note is saved once.
                    Note note = cache.getNote(currentId);
                    if (note != null) {
                        ArrayList<Attachment> attachments = note.getAttachment();
                        for (Attachment att : attachments) {
                            if (attachment.compareTo(att)) {
                                att.getAtt_voice().setFileTitle(newTitle);
                                att.getAtt_voice().setTitleEdited(1);
                                note.setAttachment(attachments);
                                cache.saveNote(note);
                                break;
                            }
                        }
                    }
                }
                ViewAttachmentNewVoice.this.dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, null);
        // Matches the empty input: the positive button starts disabled and grey, and the watcher
        // enables it once non-blank text is typed.
        if (attachment.getAtt_voice().getTitleEdited() == 0) {
            dialog.getPositiveButton().setClickable(false);
            dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
        }

        // The dialog is reused, so the watcher of an earlier opening is taken off first.
        dialog.getInputView().removeTextChangedListener(renameWatcher);
        dialog.getInputView().addTextChangedListener(renameWatcher = new TextWatcher() {

            public static final int MAX_LENGTH = 16;
            public int start;
            public int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the range of the latest edit so afterTextChanged knows where the inserted
                // text lies.
                this.start=start;
                this.count=count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editStr = s.toString();
                if(s==null|| StringUtils.isBlank(s.toString())){
                    dialog.getPositiveButton().setClickable(false);
                    dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
                }else {
                    dialog.getPositiveButton().setClickable(true);
                    dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_blue));
                    if(editStr.length()>MAX_LENGTH){
                        String after = "";
                        if(start+count<MAX_LENGTH){
                            after = editStr.substring(start + count);
                        }
                        String befor = editStr.substring(0, MAX_LENGTH-after.length());
                        dialog.getInputView().setText(befor+after);
                        dialog.getInputView().setSelection(befor.length());
                        String showStr = "最多输入"+MAX_LENGTH+"个字";
                        Toast toast = buildToast(context, showStr);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        dialog.show();
        // The Handler is bound to the calling thread's looper, and the keyboard is requested 150
        // ms after show() has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(dialog.getInputView());
            }
        }, 150);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        List<Attachment> attachments = null;
        int currentIndex = -1;
        if (playlistCallback != null) {
            attachments = playlistCallback.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                AttVoice targetVoice = attachment.getAtt_voice();
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment tmpAttachment = attachments.get(i);
                    AttVoice tmpVoice = tmpAttachment.getAtt_voice();
                    if (StringUtils.isEqual(targetVoice.getSourceId(), tmpVoice.getSourceId())) {
                        if (StringUtils.isEqual(attachment.getCid(), tmpAttachment.getCid()) ||
                                (StringUtils.isEmpty(targetVoice.getObjectId2()) ? StringUtils.isEmpty(targetVoice.getObjectId()) ? StringUtils.isEmpty(targetVoice.getLocal_Path()) ? false : StringUtils.isEqual(targetVoice.getLocal_Path(), tmpVoice.getLocal_Path()) : StringUtils.isEqual(targetVoice.getObjectId(), tmpVoice.getObjectId()) : StringUtils.isEqual(targetVoice.getObjectId2(), tmpVoice.getObjectId2()))) {
                            currentIndex = i;
                            break;
                        }

                    }
                }
            }
        }

        // Without a playlist from the host, or when this voice is not in it, only this voice is played.
        if (attachments == null || currentIndex < 0) {
            attachments = new ArrayList<>();
            attachments.add(attachment);
            currentIndex = 0;
        }
        // The whole list and start index are passed so VoiceHelper can continue past this voice.
        VoiceHelper.getInstance().play(AppRuntime.getInstance().getCurrentActivity(), attachments, currentIndex);
    }

    /**
     * 解析出Attachment
     */
    private void resolveAttachment() {

        attachment = null;

        if (sourceAttachment == null) {
            return;
        }

        if (sourceAttachment.getAttachmentType() == 26 && sourceAttachment.getAtt_voice() != null) {
            attachment = sourceAttachment;
        } else if (sourceAttachment.getAttachmentType() == 18) {
            attachment = AttachmentConverter.convertVoice(sourceAttachment);
        }
    }

    /**
     * 去掉标题中的音频扩展名
     */
    private String stripAudioExtension(String fileTitle) {
        if (StringUtils.isEmpty(fileTitle)) {
            return fileTitle;
        }
        int index = fileTitle.lastIndexOf(".");
        if (index <= 0) {
            return fileTitle;
        }
        String ext = fileTitle.substring(index + 1);
        if (StringUtils.isEqual("mp3", ext)
                || StringUtils.isEqual("wav", ext)
                || StringUtils.isEqual("ogg", ext)
                || StringUtils.isEqual("amr", ext)
                || StringUtils.isEqual("mp3pro", ext)
                || StringUtils.isEqual("ra", ext)
                || StringUtils.isEqual("rma", ext)
                || StringUtils.isEqual("real", ext)
                || StringUtils.isEqual("midi", ext)
                || StringUtils.isEqual("mid", ext)
                || StringUtils.isEqual("mod", ext)
                || StringUtils.isEqual("flac", ext)
                || StringUtils.isEqual("ape", ext)
                || StringUtils.isEqual("aac", ext)
                || StringUtils.isEqual("aiff", ext)
                || StringUtils.isEqual("m4a", ext)
                || StringUtils.isEqual("wav", ext)
                || StringUtils.isEqual("wma", ext)) {
            return fileTitle.substring(0, index);
        } else {
            return fileTitle;
        }
    }

    /**
     * 删除弹框
     */
    private void showDeleteDialog() {

        new CustomerDialog(context).setDialogMessage(R.string.delete_attachemt_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getPlayState() == VoiceHelper.STATE_PLAYING) {
                            VoiceHelper.getInstance().stop();
                        }
                        removeAttachment();
                    }
                }).show();
    }


    /**
     * Upload events are accepted only when their from equals this value.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Also the NoteCache key used when a rename is saved.
     */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * Only toggles the modify button; canEdit itself is not read elsewhere in the file.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (canEdit) {
            modifyButton.setVisibility(View.VISIBLE);
        } else {
            modifyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a toast with a custom TextView whose bg_toast background is looked up by name at
     * runtime and whose width is capped at the screen width minus 40 dp; the rename watcher
     * overrides the bottom gravity with centre.
     */
    private Toast buildToast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        textView.setTextSize(14);
        textView.setPadding(DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 10),
                DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 10));
        textView.setTextColor(0xffffffff);
        textView.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 40));
        textView.setGravity(Gravity.CENTER);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Used only when the cast state is 1. It asks the cloud media API, with the account's puid and
     * this voice's objectId2, for playable URLs; the body JSON is parsed into CloudMediaResponse
     * and the call is enqueued asynchronously. A non-successful HTTP response shows nothing, and a
     * transport failure shows an error toast.
     */
    private void getVoiceUrl() {
        final AttVoice voice = attachment.getAtt_voice();
        RetrofitManager.getInstance()
                .interceptors(new Interceptor[]{new CloudInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {

                    @Override
                    public CloudMediaResponse convert(ResponseBody value) throws IOException {
                        String json = value.string();
                        return JsonUtils.fromJson(json, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(CloudMediaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", voice.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {

                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        if (response.isSuccessful()) {
                            handleVoiceUrl(response, voice);
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                        ToastUtils.showText(getContext(), "获取音频地址出错！");
                    }
                });
    }

    /**
     * A null body, a false result, missing data, or empty HD and SD URLs each show the same error
     * toast; the HD URL is preferred and SD is the fallback, and the chosen URL is cast with the
     * voice's stored file title.
     */
    private void handleVoiceUrl(Response<CloudMediaResponse> response, AttVoice voice) {
        CloudMediaResponse res = response.body();
        if (res == null || !res.getResult()) {
            ToastUtils.showText(getContext(), "获取音频地址出错！");
            return;
        }
        String url;
        if (res.getData() != null) {
            CloudVideoObject cloudVideo = res.getData();
            url = cloudVideo.getHd();
            if (StringUtils.isEmpty(url)) {
                url = cloudVideo.getSd();
            }
            if (StringUtils.isEmpty(url)) {
                ToastUtils.showText(getContext(), "获取音频地址出错！");
                return;
            }
        } else {
            ToastUtils.showText(getContext(), "获取音频地址出错！");
            return;
        }
        ClassCastScreenManager.getInstance().startCast(getContext(), url, voice.getFileTitle());
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Both the border drawable and the title colour are resolved through ThemeUtils, so the active
     * theme may substitute them.
     */
    public void applyBorderStyle() {
        container.setBackgroundResource(ThemeUtils.getDrawableId(context,R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(ThemeUtils.getColor(context,R.color.textcolor_black));
    }

    /**
     * Should be set before the user taps play or an upload succeeds; without it, play and
     * upload-success use only this view's own attachment.
     */
    public void setPlaylistCallback(PlaylistCallback playlistCallback) {
        this.playlistCallback = playlistCallback;
    }
}
