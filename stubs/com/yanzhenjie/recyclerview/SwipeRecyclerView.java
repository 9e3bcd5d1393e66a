// Stand-in for com.yanzhenjie.recyclerview.SwipeRecyclerView: a RecyclerView that wraps its adapter
// with header and footer views, reports item clicks and long clicks, shows a right-hand swipe menu
// built by the menu creator, and asks for more data when the last item shows (auto load-more).
package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import e.k0.a.h_2;
import e.k0.a.i_2;
import e.k0.a.k_2;
import e.k0.a.l_2;
import e.k0.a.m_2;
import e.k0.a.n_2;

public class SwipeRecyclerView extends RecyclerView {
    /** LoadMoreListener */
    public interface g_2 {
        void a();
    }

    /** LoadMoreView */
    public interface f_2 {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);

        void onWaitToLoadMore(g_2 listener);

        void onLoadError(int code, String message);
    }

    private static final int HEADER = -100000, FOOTER = -200000;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private Wrapper wrapper;
    private m_2 menuCreator;
    private e.k0.a.g_2 itemClick;
    private h_2 itemLongClick;
    private i_2 menuClick;
    private g_2 loadMoreListener;
    private f_2 loadMoreView;
    private boolean autoLoadMore, loading, dataEmpty = true, hasMore;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    /** addHeaderView */
    public void b(View view) {
        headers.add(view);
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    /** addFooterView */
    public void a(View view) {
        footers.add(view);
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setSwipeMenuCreator(m_2 creator) { menuCreator = creator; }

    public void setOnItemClickListener(e.k0.a.g_2 listener) { itemClick = listener; }

    public void setOnItemLongClickListener(h_2 listener) { itemLongClick = listener; }

    public void setOnItemMenuClickListener(i_2 listener) { menuClick = listener; }

    public void setLoadMoreListener(g_2 listener) { loadMoreListener = listener; }

    public void setLoadMoreView(f_2 view) { loadMoreView = view; }

    public void setAutoLoadMore(boolean auto) { autoLoadMore = auto; }

    /** loadMoreFinish: a load ended; hasMore decides whether the end of the list asks again. */
    public void b(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.dataEmpty = dataEmpty;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
            if (hasMore && !autoLoadMore) loadMoreView.onWaitToLoadMore(loadMoreListener);
        }
    }

    /** loadMoreError: the load failed; the load-more view offers a retry. */
    public void a(int code, String message) {
        loading = false;
        if (loadMoreView != null) loadMoreView.onLoadError(code, message);
    }

    private void checkLoadMore() {
        if (!autoLoadMore || loading || dataEmpty || !hasMore || loadMoreListener == null) return;
        if (!(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) return;
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last != NO_POSITION && last >= getAdapter().getItemCount() - 1 - footers.size()) {
            loading = true;
            if (loadMoreView != null) loadMoreView.onLoading();
            loadMoreListener.a();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(wrapper);
    }

    private class Wrapper extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        Wrapper(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() { notifyDataSetChanged(); }

                @Override
                public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start + headers.size(), count); }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) { notifyItemRangeChanged(start + headers.size(), count, payload); }

                @Override
                public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start + headers.size(), count); }

                @Override
                public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start + headers.size(), count); }

                @Override
                public void onItemRangeMoved(int from, int to, int count) { notifyDataSetChanged(); }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return HEADER + position;
            int p = position - headers.size();
            if (p >= inner.getItemCount()) return FOOTER + p - inner.getItemCount();
            return inner.getItemViewType(p);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type < FOOTER + 1000) return fixed(footers.get(type - FOOTER));
            if (type < HEADER + 1000) return fixed(headers.get(type - HEADER));
            return new ItemHolder(new SwipeItem(getContext()), inner.onCreateViewHolder(parent, type));
        }

        private ViewHolder fixed(View view) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!(holder instanceof ItemHolder)) return;
            ItemHolder h = (ItemHolder) holder;
            int p = position - headers.size();
            inner.onBindViewHolder(h.inner, p);
            h.item.bindMenu(p);
        }
    }

    private static class ItemHolder extends ViewHolder {
        final ViewHolder inner;
        final SwipeItem item;

        ItemHolder(SwipeItem item, ViewHolder inner) {
            super(item);
            this.item = item;
            this.inner = inner;
            item.holder = this;
            item.setContent(inner.itemView);
        }
    }

    /** One row: the item's view over its right-hand menu; a horizontal drag slides the item aside. */
    private class SwipeItem extends FrameLayout {
        final LinearLayout menu;
        View content;
        ViewHolder holder;
        float downX, downY, startX;
        boolean dragging;
        final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        SwipeItem(Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menu = new LinearLayout(context);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContent(View view) {
            content = view;
            if (view.getBackground() == null) view.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            view.setOnClickListener(v -> {
                if (isOpen()) close();
                else if (itemClick != null) itemClick.a(v, position());
            });
            view.setOnLongClickListener(v -> {
                if (itemLongClick == null) return false;
                itemLongClick.b(v, position());
                return true;
            });
        }

        /** The row's position now (rows inserted above move it without a new bind). */
        int position() {
            return holder.getAdapterPosition() - headers.size();
        }

        void bindMenu(int position) {
            close();
            menu.removeAllViews();
            if (menuCreator == null) return;
            k_2 left = new k_2(), right = new k_2();
            menuCreator.a(left, right, position);
            l_2 bridge = new l_2(this::close);
            for (n_2 item : right.items) {
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(item.background);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setOnClickListener(v -> {
                    if (menuClick != null) menuClick.a(bridge, position());
                });
                menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
        }

        boolean isOpen() {
            return content.getTranslationX() != 0;
        }

        void close() {
            if (content != null) content.setTranslationX(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                startX = content.getTranslationX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && menu.getChildCount() > 0) {
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                dragging = Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy);
                if (dragging) getParent().requestDisallowInterceptTouchEvent(true);
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            float x = Math.max(-menu.getWidth(), Math.min(0, startX + ev.getX() - downX));
            content.setTranslationX(x);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                content.setTranslationX(x < -menu.getWidth() / 2f ? -menu.getWidth() : 0);
            }
            return true;
        }
    }
}
