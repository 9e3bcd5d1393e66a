/*
 * Builds a plain-text send intent and opens the system chooser for it; the text is the content
 * itself, or for TYPE_MEETING the content formatted into the invite string resource.
 */
package app.core.mobile.note.share;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;

/**
 * Opens the share page for a note or, with type 11, an online lesson's invitation (content = the
 * lesson's channel code): the system's share sheet with the text.
 */
public class NoteShareLauncher {
    public static final int TYPE_MEETING = 11;

    public static void start(Context context, Object note, int type, String content, Object folder, boolean editable,
                             boolean shareToChat, boolean shareToGroup, boolean shareToFriend, boolean copyLink,
                             Object attachment, boolean fromChat, int position, String title, Object source,
                             Object extra, String url, String logo, String summary, int flags, String from) {
        // For a lesson the content fills the invite template; any other type sends the content
        // unchanged.
        String text = type == TYPE_MEETING ? context.getString(R.string.course_online_invite_text, content) : content;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled with the invite string for every type, lesson or not.
        Intent chooser = Intent.createChooser(send, context.getString(R.string.course_online_invite));
        // From a non-activity context the chooser must start in a new task.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
