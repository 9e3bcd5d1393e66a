/*
 * Maps sticker codes to drawables; a text is a sticker when its trimmed form matches a key, and
 * such text is rendered as one image span over the whole string.
 */
package app.core.mobile.live;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chat stickers: a message whose whole text is a sticker code is shown as the sticker image.
 */
public class ChatTextUtils {

    /**
     * Insertion-ordered, so iteration follows the order the codes are added in the static block.
     */
    public static final Map<String, Integer> STICKERS = new LinkedHashMap<>();

    static {
        STICKERS.put("[sticker:赞]", R.drawable.sticker_zan);
        STICKERS.put("[sticker:花]", R.drawable.sticker_hua);
    }

    /** A sticker tapped in the emoji panel; its content is the text sent as the message. */
    public static class ChatEmojiSelection {
        private final String content;

        public ChatEmojiSelection(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    public static boolean isStickerText(String text) {
        // Null is never a sticker; surrounding whitespace is ignored by trimming.
        return text != null && STICKERS.containsKey(text.trim());
    }

    public static Spannable getStickerSpannable(Context context, String text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        Integer res = STICKERS.get(text.trim());
        if (res != null) {
            // The span covers the untrimmed length, so spaces padding a code are replaced by the
            // image too.
            spannable.setSpan(new ImageSpan(context, res), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
