/*
 * Callbacks for one attachment upload; VoiceUploadManager calls them on the main thread, with
 * progress given as bytes written so far and the file's length.
 */
package lib.app.mobile.events;

import com.elnoren.mobile.attachment.UploadAttachment;

/**
 * Receives the events of an attachment upload.
 */
public interface ReplyEventListener {

    void onUploadStart(UploadAttachment attachment);

    void onUploadProgress(UploadAttachment attachment, int uploadedSize, int totalSize);

    void onUploadSuccess(UploadAttachment attachment);

    void onUploadFailed(UploadAttachment attachment);

    void onFileNotExist(UploadAttachment attachment);
}
