/*
 * Picks a pattern by comparing the timestamp with the current time in the default calendar and
 * time zone, then formats it.
 */
package app.core.mobile.chat.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time line above chat messages: the hour for today's messages ("今天" before the first of
 * the day), the date too for older ones.
 */
public class ChatTimeFormatter {

    public static CharSequence format(long timestamp, boolean firstTimeToday) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        String pattern;
        // Year is checked first, so a message from late last year shows the full date even when it
        // is only a day old.
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = firstTimeToday ? "'今天' HH:mm" : "HH:mm";
        }
        // A new formatter each call, since SimpleDateFormat keeps mutable state and isn't
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
