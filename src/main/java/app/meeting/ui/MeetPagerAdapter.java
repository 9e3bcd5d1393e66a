/*
 * ViewPager adapter for meeting pages: page 0 is one reused MeetMainView and each later page is a
 * MeetGridView cached in a SparseArray by position. The caller supplies a source list with
 * setSourcePages; pages is the adapter's own copy, refreshed from it on each notifyDataSetChanged,
 * which then reports the new list through PagerCallback. Because getItemPosition returns
 * POSITION_NONE, every notify makes the pager destroy and re-instantiate its items, and
 * instantiateItem reuses cached views. The main view's close event is relayed to the callback.
 */
package app.meeting.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencesw.PageViewData;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MeetGridView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;

import java.util.ArrayList;
import java.util.List;

public class MeetPagerAdapter extends PagerAdapter implements MeetMainView.OnScreenCloseListener {
    public Context context;
    public List<PageViewData> sourcePages;
    public List<PageViewData> pages = new ArrayList<>();
    public SparseArray<MeetGridView> gridViews = new SparseArray<>();

    public MeetMainView mainView;
    public PagerCallback listener;

    public MeetPagerAdapter(Context context) {
        this.context = context;
    }

    public MeetMainView getMainView() {
        return mainView;
    }

    public List<PageViewData> getPages() {
        return pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The view is found by position; the object argument is not used.
        Object view = position == 0 ? mainView : gridViews.get(position);
        if (view != null) {
            container.removeView((View)view);
            // Grid views leave the cache only when their position no longer exists: shrinking from
            // 4 pages to 2 drops the views at 2 and 3 and keeps position 1 for reuse.
            if (position >= getCount()) {
                gridViews.remove(position);
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE forces every page to be rebuilt on each notify, so reused views receive
        // fresh data.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each item object is its view, so an identity check is enough.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageViewData data = pages.get(position);
        View view;
        if (position == 0) {
            if (mainView == null) {
                mainView = new MeetMainView(context);
            }
            // The same main view survives rebuilds, so its listener and data are reset each time.
            mainView.setScreenCloseListener(this);
            // An empty first page gives the main view null status data.
            UserStatusData mainViewData = data.size() > 0 ? data.get(0) : null;
            mainView.setStatusData(mainViewData);
            view = mainView;
        }else {
            MeetGridView gridView;
            // A position above the cache size gets a new grid view; e.g. with one cached entry,
            // position 2 creates one. Otherwise the cached view is used, or created if that key is
            // missing.
            if (position > gridViews.size()) {
                gridView = new MeetGridView(context);
                gridViews.put(position, gridView);
            }else {
                gridView = gridViews.get(position);
                if (gridView == null) {
                    gridView = new MeetGridView(context);
                    gridViews.put(position, gridView);
                }
            }
            view = gridView;
            // setList runs on every instantiation, including for reused views.
            gridView.setList(data);
        }
        // A reused view may still be attached, and adding a view that already has a parent throws
        // IllegalStateException.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void onScreenClose() {
        if (listener != null) {
            listener.onScreenClosed();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Without a source list this is a no-op: pages is unchanged and the pager is not told.
        if (sourcePages != null) {
            pages.clear();
            pages.addAll(sourcePages);
            super.notifyDataSetChanged();

            if (listener != null) {
                listener.onPagesUpdated(pages);
            }
        }
    }

    public void setSourcePages(List<PageViewData> sourcePages) {
        this.sourcePages = sourcePages;
        if (this.sourcePages != null) {
            pages.clear();
            // The pager is not notified here; callers call notifyDataSetChanged afterwards.
            pages.addAll(sourcePages);
        }
    }

    public void setListener(PagerCallback listener) {
        this.listener = listener;
    }

    public interface PagerCallback {
        void onPagesUpdated(List<PageViewData> pages);
        void onDataRefreshed();
        void onScreenClosed();
    }
}
