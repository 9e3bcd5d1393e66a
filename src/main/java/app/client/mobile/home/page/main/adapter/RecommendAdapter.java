/*
 * Binds home feed rows from RecommendCache, which supplies the count, row type and item for each
 * position. The row type is an AdapterType ordinal: records get a RecentRecordHolder, and every
 * other type gets a plain holder over its layout. onBindViewHolder fills each row and wires its
 * clicks to the three listeners. Recommendation cards are time-stamped once per id until reset
 * clears the shown set.
 */
package app.client.mobile.home.page.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType.AdapterType;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.HashSet;
import java.util.Set;

import app.client.mobile.home.page.main.adapter.listener.ColumnListener;
import app.client.mobile.home.page.main.adapter.listener.RecommendListener;
import app.client.mobile.home.page.main.adapter.listener.RecordListener;
import app.client.mobile.home.page.main.adapter.web.WebBridge;
import lib.common.app.home.mainpage.data.cache.RecommendCache;
import lib.common.app.study.recent.holder.RecentRecordHolder;
import lib.common.core.util.LocaleUtils;

/** The home list's rows (RecommendCache): the records block, recommendation cards and column cards. */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final RecommendCache data;
    /**
     * Holds the ids of cards already time-stamped. A card bound again keeps its first stamp, and a
     * second card with the same id gets none of its own.
     */
    private final Set<Long> shown = new HashSet<>();
    private RecordListener recordListener;
    private ColumnListener columnListener;
    private RecommendListener recommendListener;
    public WebBridge.WebMenuProvider webMenuProvider;

    public RecommendAdapter(Context context, RecommendCache data) {
        this.context = context;
        this.data = data;
    }

    /** Forgets which cards were shown, so each is timed for exposure again from its next showing. */
    public void reset() {
        shown.clear();
    }

    public void setRecordListener(RecordListener l) { recordListener = l; }

    public void setColumnListener(ColumnListener l) { columnListener = l; }

    public void setRecommendListener(RecommendListener l) { recommendListener = l; }

    public void setWebMenuProvider(WebBridge.WebMenuProvider provider) { webMenuProvider = provider; }

    @Override
    public int getItemCount() {
        return data.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder compares against these same ordinals, so they stay consistent only
        // while AdapterType keeps its constant order.
        return data.getItemType(position).ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == AdapterType.ITEM_TYPE_RECORD.ordinal()) {
            return new RecentRecordHolder(inflater.inflate(R.layout.item_recent_record, parent, false));
        }
        // Any type other than record title or column falls through to the recommendation layout.
        int layout = type == AdapterType.ITEM_TYPE_RECORD_TITLE.ordinal() ? R.layout.item_home_record_title
                : type == AdapterType.ITEM_TYPE_COLUMN.ordinal() ? R.layout.item_home_column : R.layout.item_home_recommend;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
    }

    /**
     * Sets the text and hides the view (GONE, taking no space) when the value is null or empty. It
     * attaches the click listener only when one is given, and returns the view for further
     * styling. Example: a null resource title leaves the resource row hidden.
     */
    private TextView text(View row, int id, String value, View.OnClickListener click) {
        TextView view = row.findViewById(id);
        view.setText(value);
        view.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        if (click != null) view.setOnClickListener(click);
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class first, then by item identity, then by row type.
        // Everything left over is bound as a recommendation card.
        Object item = data.getItem(position);
        View row = holder.itemView;
        if (holder instanceof RecentRecordHolder) {
            ResourceLog log = (ResourceLog) item;
            RecentRecordHolder h = (RecentRecordHolder) holder;
            h.reset();
            h.bind(log, position);
            h.ivTopSign.setVisibility(View.VISIBLE);
            boolean en = LocaleUtils.isEnglish();
            // Chooses among four icons. topSign 1 means pinned and any other value means unpinned,
            // each with an English and a default variant. Example: topSign 0 in English gives
            // ic_recent_top_unsign_en.
            h.ivTopSign.setImageResource(log.getTopSign() == 1 ? (en ? R.drawable.ic_recent_top_signed_en : R.drawable.ic_recent_top_signed)
                    : (en ? R.drawable.ic_recent_top_unsign_en : R.drawable.ic_recent_top_unsign));
            // The listener fields are read when the click happens, not at bind time, so listeners
            // set after binding still receive clicks.
            h.ivTopSign.setOnClickListener(v -> recordListener.onRecordAction(log));
        } else if (item == RecommendCache.RECORD_TITLE) {
            // The title row is the RECORD_TITLE marker object, matched by identity rather than by
            // a data item.
            row.findViewById(R.id.tv_record_more).setOnClickListener(v -> recordListener.onRecentMore());
            row.findViewById(R.id.tv_record_refresh).setOnClickListener(v -> recordListener.onRecordRefresh());
        } else if (getItemViewType(position) == AdapterType.ITEM_TYPE_COLUMN.ordinal()) {
            RecommendData rd = (RecommendData) item;
            ColumnData column = rd.getColumn();
            text(row, R.id.tv_column_title, column.getInfo() == null ? null : column.getInfo().getTitle(), v -> columnListener.onOpenClick(column));
            text(row, R.id.tv_column_join, context.getString(column.getStatus() == 1 ? R.string.home_joined : R.string.home_join),
                    v -> columnListener.onJoinClick(column));
            // This label flips on the same status value as the join label, but its click goes to
            // onGroupClick.
            text(row, R.id.tv_column_subscribe, context.getString(column.getStatus() == 1 ? R.string.home_unsubscribe : R.string.home_subscribe),
                    v -> columnListener.onGroupClick(column));
            text(row, R.id.tv_column_resource, column.getResource() == null ? null : column.getResource().getTitle(),
                    v -> columnListener.onResourceClick(column));
            text(row, R.id.tv_column_more, rd.getMoreLink() == null ? null : context.getString(R.string.home_more), v -> columnListener.onMoreClick(rd));
        } else {
            RecommendData rd = (RecommendData) item;
            // Set.add returns true only the first time an id is seen, so the tag marks first
            // exposure. Example: card id 7, bound, scrolled away and bound again, keeps its first
            // time until reset.
            if (shown.add(rd.getId())) rd.setTimeTag(System.currentTimeMillis());
            text(row, R.id.tv_recommend_title, rd.getTitle(), null).setTextColor(context.getResources()
                    .getColor(rd.isClicked() ? R.color.home_text_read : R.color.home_text));
            text(row, R.id.tv_recommend_creator, rd.getCreatorName(), v -> recommendListener.onCreatorClick(rd, position));
            text(row, R.id.tv_recommend_source, rd.getSourceName(), v -> recommendListener.onSourceClick(rd));
            // The dial part shows only when a phone number exists, and the click passes that
            // number on.
            text(row, R.id.tv_recommend_dial, rd.getPhone(), v -> recommendListener.onDialClick(rd.getPhone()));
            row.findViewById(R.id.iv_recommend_more).setOnClickListener(v -> recommendListener.onMoreMenuClick(v, rd));
        }
    }
}
