/*
 * Overrides the text accessors so the text is kept in a field of this subclass rather than in the
 * RtmMessage base.
 */
package app.study.mobile.meeting;

import io.agora.rtm.RtmMessage;

/** A plain text signalling message of the lesson room. */
public class TextRtmMessage extends RtmMessage {
    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }
}
