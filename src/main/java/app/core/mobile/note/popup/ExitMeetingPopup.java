/*
 * Focusable full-width popup whose three buttons share one click handler: every tap dismisses the
 * popup first and then, if a listener is set, calls the matching listener method.
 */
package app.core.mobile.note.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/** The creator's way out of a lesson: end it for everyone, leave it, or cancel. */
public class ExitMeetingPopup extends PopupWindow {
    public interface Listener {
        void onEndMeeting();

        void onLeave();

        void onCancel();
    }

    private Listener listener;

    public ExitMeetingPopup(Context context) {
        // Inflated without a parent, so the size given here, full width and content height,
        // applies; true makes it focusable, so it takes key input such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_exit_meeting, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a listener a tap only closes the popup.
                if (listener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_end_meeting) {
                    listener.onEndMeeting();
                } else if (v.getId() == R.id.tv_leave_meeting) {
                    listener.onLeave();
                } else {
                    listener.onCancel();
                }
            }
        };
        content.findViewById(R.id.tv_end_meeting).setOnClickListener(click);
        content.findViewById(R.id.tv_leave_meeting).setOnClickListener(click);
        content.findViewById(R.id.tv_cancel).setOnClickListener(click);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
