/*
 * Keeps one status holder per Context, created lazily under the class lock. The WeakHashMap holds
 * each Context weakly, so an entry can disappear once the page is no longer referenced elsewhere;
 * a new page starts with a null status.
 */
package app.study.editor.status;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

import java.util.WeakHashMap;

/**
 * 每个页面（Context）一份的编辑器工具栏状态。
 */
public class EditingStatusStore {
    private static final WeakHashMap<Context, EditingStatusStore> STORES = new WeakHashMap<>();

    private EditingItemStatus status;

    public static synchronized EditingStatusStore getInstance(Context context) {
        EditingStatusStore store = STORES.get(context);
        if (store == null) {
            store = new EditingStatusStore();
            STORES.put(context, store);
        }
        return store;
    }

    public EditingItemStatus getStatus() {
        return status;
    }

    public void setStatus(EditingItemStatus status) {
        this.status = status;
    }
}
