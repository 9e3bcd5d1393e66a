/*
 * Implemented by the topic screen; the reply toolbar calls it to edit or report a reply.
 */
package app.group;

import com.elnoren.mobile.group.TopicReply;

/** The topic screen's side of the reply toolbar: it opens the editor or the report page. */
public interface TopicOperationCallback {
    void onEditReply(TopicReply reply, int responseId, int position);

    void onReportReply(TopicReply reply);
}
