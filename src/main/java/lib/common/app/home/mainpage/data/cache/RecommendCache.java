/*
 * Keeps the rows of the home list in two lists, study records and recommendations, and maps list
 * positions onto them. A title row is inserted before the records only when there is at least one
 * record. updateRecords snapshots the rows before and after a change and lets DiffUtil work out
 * the row changes for the adapter. updateRecommend replaces or extends the recommendations and
 * carries over clicked marks. The clicked ids are also kept in SharedPreferences, so later pages
 * can be marked.
 */
package lib.common.app.home.mainpage.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.util.DiffUtil;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType.AdapterType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.client.common.base.BaseApplication;

/**
 * The rows of the home list: a title row and up to five study records, then the recommendations.
 * Positions count these rows only (header views of the list excluded).
 */
public class RecommendCache {
    /**
     * getItem returns this exact constant for the title row, and getItemType compares it by
     * identity, so no equal string can stand in for it.
     */
    public static final String RECORD_TITLE = "record_title";
    public static final int MAX_RECORDS = 5;
    private static final String SP_CLICKED = "sp_mainpage_clicked";

    private final List<ResourceLog> records = new ArrayList<>();
    private final List<RecommendData> recommends = new ArrayList<>();

    private int recordRows() {
        // Example: three records give four rows, and no records give zero rows.
        return records.isEmpty() ? 0 : 1 + records.size();
    }

    public int getCount() {
        return recordRows() + recommends.size();
    }

    public Object getItem(int position) {
        if (position < 0) return null;
        // Example with three records: position 0 is the title and positions 1 to 3 are the
        // records. Position 4 becomes recommendation 0 after four is subtracted.
        if (position < recordRows()) return position == 0 ? RECORD_TITLE : records.get(position - 1);
        position -= recordRows();
        // A position past the end gives null instead of throwing.
        return position < recommends.size() ? recommends.get(position) : null;
    }

    public AdapterType getItemType(int position) {
        Object item = getItem(position);
        if (item instanceof ResourceLog) return AdapterType.ITEM_TYPE_RECORD;
        if (item instanceof RecommendData && "COLUMN".equals(((RecommendData) item).getDataType())) {
            return AdapterType.ITEM_TYPE_COLUMN;
        }
        return item == RECORD_TITLE ? AdapterType.ITEM_TYPE_RECORD_TITLE : AdapterType.ITEM_TYPE_RECOMMEND;
    }

    /**
     * Builds a snapshot of every row in display order, so the diff can compare the lists from
     * before and after a change.
     */
    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) rows.add(getItem(i));
        return rows;
    }

    /** Replaces the records (first five shown) and returns the row changes for the adapter. */
    public DiffUtil.DiffResult updateRecords(List<ResourceLog> logs) {
        // The snapshot must be taken before records is touched, or both lists would be the same.
        final List<Object> before = rows();
        records.clear();
        // logs must not be null. Only its first MAX_RECORDS entries are copied, so eight logs keep
        // the first five.
        records.addAll(logs.subList(0, Math.min(MAX_RECORDS, logs.size())));
        final List<Object> after = rows();
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return before.size();
            }

            @Override
            public int getNewListSize() {
                return after.size();
            }

            @Override
            public boolean areItemsTheSame(int o, int n) {
                Object a = before.get(o), b = after.get(n);
                // The title row and recommendations match by identity and records match by id, so
                // a new ResourceLog with the same id counts as the same row.
                return a == b || a instanceof ResourceLog && b instanceof ResourceLog
                        && Objects.equals(((ResourceLog) a).getId(), ((ResourceLog) b).getId());
            }

            @Override
            public boolean areContentsTheSame(int o, int n) {
                // Contents match only for the same object, so a record replaced by a new object
                // with an equal id is reported as changed and rebound.
                return before.get(o) == after.get(n);
            }
        });
    }

    /**
     * Shows a page of recommendations: appended to the list or replacing it. With dedupe, items
     * already in the list are skipped; with keepClicked, a replacing page keeps the clicked mark of
     * the item it replaces.
     */
    public void updateRecommend(List<RecommendData> data, boolean append, boolean dedupe, boolean keepClicked) {
        // The copy is made before clearing, so a replacing page can still look up what was shown
        // before.
        List<RecommendData> old = new ArrayList<>(recommends);
        if (!append) recommends.clear();
        for (RecommendData item : data) {
            RecommendData shown = find(old, item.getId());
            // Dedupe checks only against items shown before this call, not against repeats inside
            // data itself.
            if (append && dedupe && shown != null) continue;
            if (!append && keepClicked && shown != null && shown.isClicked()) item.setClicked(true);
            recommends.add(item);
        }
    }

    /**
     * Finds an item by id with a linear search and gives null when it is absent.
     */
    private static RecommendData find(List<RecommendData> list, long id) {
        for (RecommendData item : list) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    public boolean isRecommendEmpty() {
        return recommends.isEmpty();
    }

    public void removeRecommend(RecommendData data) {
        recommends.remove(data);
    }

    public void clear() {
        records.clear();
        recommends.clear();
    }

    /** Marks the item opened, here and for later pages (kept on the device). */
    public void markClicked(RecommendData data) {
        data.setClicked(true);
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be changed in place.
        Set<String> ids = new HashSet<>(prefs().getStringSet("ids", new HashSet<>()));
        ids.add(String.valueOf(data.getId()));
        prefs().edit().putStringSet("ids", ids).apply();
    }

    /**
     * Reads SharedPreferences, which may touch disk on first use. MainPageRepository calls this
     * from an io thread.
     */
    public static boolean wasClicked(long id) {
        return prefs().getStringSet("ids", new HashSet<>()).contains(String.valueOf(id));
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getContext().getSharedPreferences(SP_CLICKED, Context.MODE_PRIVATE);
    }
}
