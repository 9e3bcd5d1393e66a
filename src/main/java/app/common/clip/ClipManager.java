/*
 * Single shared store for the app's latest clip. copy replaces it with a one-item clip and puts
 * the same label and text on the system clipboard.
 */
package app.common.clip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 应用内剪贴板：复制附件、HTML、图片时，系统剪贴板放同一标签的文字，这里保留应用的内容。
 */
public class ClipManager {
    private static final ClipManager INSTANCE = new ClipManager();

    private ClipContent clipContent;

    public static ClipManager getInstance() {
        return INSTANCE;
    }

    public ClipContent getClipContent() {
        return clipContent;
    }

    /** 复制：系统剪贴板与应用剪贴板同时写入。 */
    public void copy(Context context, String label, String text) {
        // Only the latest clip is kept, and getClipContent returns null before the first copy.
        clipContent = new ClipContent(label, new ClipItem(text));
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
