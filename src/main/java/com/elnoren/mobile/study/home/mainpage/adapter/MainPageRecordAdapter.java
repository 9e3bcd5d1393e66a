/*
 * Feeds a RecyclerView with a recent-records block: a divider row first, then the visible
 * ResourceLog rows, while allRecords holds the stored logs. setRecords rebuilds both lists. The
 * divider holder's callback collapses or expands the visible list and uses the returned row count
 * for range notifications. loadMode (1 expanded, 0 collapsed) is shared by setRecords, the divider
 * holder and record binding, and each row's view type comes from its cataid sentinel.
 */
package com.elnoren.mobile.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import lib.common.app.study.home.mainpage.view.holder.RecordDividerHolder;
import lib.common.app.study.home.mainpage.view.holder.RecordFooterHolder;
import lib.common.app.study.home.mainpage.view.listener.RecordListener;
import lib.common.app.study.recent.holder.RecentRecordHolder;
import lib.common.core.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPageRecordAdapter extends RecyclerView.Adapter {
    /**
     * Sentinel cataids that mark synthetic rows, which getItemViewType maps to divider and footer
     * views. setRecords inserts only the divider.
     */
    public static final String DIVIDER_CATAID = "id_divider_recent_use";
    public static final String FOOTER_CATAID = "id_footer_recent_use";

    /**
     * View type ids are these ordinals, so reordering the constants changes the ids.
     */
    public enum AdapterType {
        ITEM_TYPE_DIVIDER,
        ITEM_TYPE_RECORD,
        ITEM_TYPE_FOOTER
    }

    public Context context;
    /**
     * Logs kept by setRecords: at most five when it ran in loadMode 1, because the list is
     * truncated first, and all of them in loadMode 0.
     */
    public List<ResourceLog> allRecords;
    public List<ResourceLog> records; //当前显示的最近学习
    public int loadMode;  // 1 正常加载 0加载折叠
    public RecordListener listener;

    public MainPageRecordAdapter(Context context, List<ResourceLog> logs) {
        records = new ArrayList<>();
        allRecords = new ArrayList<>();
        loadMode = 1;

        this.context = context;
        setRecords(logs);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void clearRecords() {
        if (records != null) {
            records.clear();
        }
    }

    /**
     * Keeps only the first row, which is the divider after setRecords, and returns how many rows
     * were removed. Six rows leave one and return 5. With a single row nothing is removed and 0 is
     * returned.
     */
    public int collapseRecords() {
        loadMode = 0;
        int count = records.size();
        if (count > 1) {
            ResourceLog item = records.remove(0);
            records.clear();
            records.add(item);
            return count - 1;
        }
        return 0;
    }

    /**
     * Appends all of allRecords after the current rows and returns their count. After a collapse
     * that left only the divider with five stored logs, this gives 6 rows and returns 5.
     */
    public int expandRecords() {
        loadMode = 1;
        if (!allRecords.isEmpty()) {
            records.addAll(allRecords);
            return allRecords.size();
        }
        return 0;
    }

    public Object getItem(int pos) {
        return records.get(pos);
    }

    @Override
    public int getItemCount() {
        return (records == null) ? 0 : records.size();
    }

    @Override
    public int getItemViewType(int position) {
        ResourceLog log = records.get(position);
        if (DIVIDER_CATAID.equals(log.getCataid())) {
            return AdapterType.ITEM_TYPE_DIVIDER.ordinal();
        }

        if (FOOTER_CATAID.equals(log.getCataid())) {
            return AdapterType.ITEM_TYPE_FOOTER.ordinal();
        }
        return AdapterType.ITEM_TYPE_RECORD.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders are not bound.
        if (holder instanceof RecordDividerHolder) {
            bindDividerHolder((RecordDividerHolder) holder, position);
        } else if (holder instanceof RecentRecordHolder) {
            bindRecordHolder((RecentRecordHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == AdapterType.ITEM_TYPE_DIVIDER.ordinal()) {
            return new RecordDividerHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_divider, null));
        } else if (type == AdapterType.ITEM_TYPE_FOOTER.ordinal()) {
            return new RecordFooterHolder(LayoutInflater.from(context).inflate(R.layout.home_record_footer, null));
        } else {
            return new RecentRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, null));
        }
    }

    /**
     * Always starts with a fresh divider row. In loadMode 1 up to the first five logs follow it.
     * In loadMode 0 only the divider is shown until expanded. Null or empty logs leave only the
     * divider.
     */
    public void setRecords(List<ResourceLog> logs) {
        records.clear();
        allRecords.clear();

        ResourceLog item = new ResourceLog();
        item.setCataid(DIVIDER_CATAID);
        records.add(item);

        if (logs != null && !logs.isEmpty()) {
            if (loadMode == 1) {
                if (logs.size() > 5) {
                    logs = logs.subList(0, 5);
                }
                records.addAll(logs);
            }
            allRecords.addAll(logs);
        }

    }

    private void bindDividerHolder(RecordDividerHolder holder, final int position) {
        Object log = records.get(position);
        holder.setLoadMode(loadMode);
        holder.bind(log, position);

        holder.setCallback(new RecordDividerHolder.Callback() {
            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onMoreClick();
                }

            }

            @Override
            public void onClearClick() {
                if (listener != null) {
                    listener.onClearClick();
                }
            }

            @Override
            public void onCollapseChanged(int collapseState) {
                // Rows are inserted or removed starting just after the divider's position,
                // matching where expandRecords and collapseRecords change the list.
                if (collapseState == 1) {//展开
                    int count = expandRecords();
                    if (count > 0) {
                        notifyItemRangeInserted(position + 1, count);
                    }
                } else {  //收起
                    int count = collapseRecords();
                    if (count > 0) {
                        notifyItemRangeRemoved(position + 1, count);
                    }
                }
            }
        });
    }

    private void bindRecordHolder(RecentRecordHolder holder, final int position) {
        final ResourceLog log = records.get(position);
        holder.reset();
        holder.ivTopSign.setVisibility(View.VISIBLE);
        holder.ivTopSign.setClickable(true);
        if(log.getTopSign() == 1) {
            holder.ivTopSign.setImageResource(LocaleUtils.isEnglish() ? R.drawable.ic_recent_top_signed_en : R.drawable.ic_recent_top_signed);
        } else {
            holder.ivTopSign.setImageResource(LocaleUtils.isEnglish() ? R.drawable.ic_recent_top_unsign_en : R.drawable.ic_recent_top_unsign);
        }

        holder.ivTopSign.setOnClickListener(view -> {
            if (listener != null) {
                listener.onTopSignClick(log);
            }
        });
        holder.bind(log, position);
        // The bottom line is made visible only on the last row, and only in expanded mode.
        if (position == getItemCount() - 1 && loadMode == 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

}
