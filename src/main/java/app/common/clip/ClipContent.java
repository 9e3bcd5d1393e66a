/*
 * Holds a clip's label and its items.
 */
package app.common.clip;

import java.util.Arrays;
import java.util.List;

/**
 * 应用内剪贴板的内容：标签（attachment、html、image……）与各项。
 */
public class ClipContent {
    private final String label;
    private final List<ClipItem> items;

    public ClipContent(String label, ClipItem... items) {
        this.label = label;
        // Arrays.asList wraps the varargs array, so the list has a fixed size and getItem follows
        // the order the items were given.
        this.items = Arrays.asList(items);
    }

    public String getLabel() {
        return label;
    }

    public int getItemCount() {
        return items.size();
    }

    public ClipItem getItem(int index) {
        return items.get(index);
    }
}
