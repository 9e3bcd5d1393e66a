/*
 * One clip entry holding a text value set at construction.
 */
package app.common.clip;

/**
 * 应用内剪贴板的一项。
 */
public class ClipItem {
    private final String text;

    public ClipItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
