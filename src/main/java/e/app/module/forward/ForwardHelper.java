/*
 * Static helpers that turn editor content into clipboard entries or plain-text shares. Every
 * forward ends in share, which wraps an ACTION_SEND text intent in the system chooser.
 */
package e.app.module.forward;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.google.gson.Gson;

import app.common.clip.ClipManager;

/**
 * Copies images and attachments to the clipboard through the app's ClipManager (labels "image" and
 * "attachment", the attachment as its JSON), so the editor can paste them, and forwards them through
 * the system share sheet.
 */
public final class ForwardHelper {
    private ForwardHelper() {
    }

    /**
     * Wraps a web page in a new attachment of the web-page type, so it can then go through
     * copyAttachment or forwardAttachment.
     */
    public static Attachment toAttachment(AttWebPage webPage) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_WEB_PAGE);
        attachment.setAtt_web_page(webPage);
        return attachment;
    }

    public static void copyImage(Context context, String imgUrl) {
        ClipManager.getInstance().copy(context, "image", imgUrl);
    }

    public static void copyAttachment(Context context, Attachment attachment) {
        // A new Gson serializes the whole attachment, so the clip text is its full JSON.
        ClipManager.getInstance().copy(context, "attachment", new Gson().toJson(attachment));
    }

    public static void forward(Context context, SourceData data) {
        // Only the source data's chat attachment is forwarded; if it is null, forwardAttachment
        // returns without doing anything.
        forwardAttachment(context, data.getChatAttachment());
    }

    public static void forwardImage(Context context, TopicImage image) {
        share(context, image.getImgUrl());
    }

    /** A web page goes as its title and URL, any other attachment as its JSON. */
    public static void forwardAttachment(Context context, Attachment attachment) {
        if (attachment == null) {
            return;
        }
        AttWebPage page = attachment.getAtt_web_page();
        // Example: a page titled "Notes" with URL u is shared as "Notes u"; a null title is shared
        // as "null u".
        share(context, page != null ? page.getTitle() + " " + page.getUrl() : new Gson().toJson(attachment));
    }

    private static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        // Android throws when an activity is started from a context that is not an Activity, such
        // as the application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
