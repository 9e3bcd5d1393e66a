/*
 * Wires the three taps of the records head row to a Callback. The expand/collapse tap flips
 * loadMode, updates the label, and then reports the new mode. Taps before setCallback are ignored,
 * because every listener checks for null.
 */
package lib.common.app.study.home.mainpage.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The head row of the recent-records block: "more", "clear" and the expand/collapse switch. */
public class RecordDividerHolder extends RecyclerView.ViewHolder {
    public interface Callback {
        void onMoreClick();

        void onClearClick();

        /** 1 = expand, 0 = collapse */
        void onCollapseChanged(int collapseState);
    }

    public final TextView tvCollapse;
    /**
     * This starts at 0, but the label keeps the layout's text until setLoadMode is first called.
     */
    private int loadMode;
    private Callback callback;

    public RecordDividerHolder(View itemView) {
        super(itemView);
        tvCollapse = itemView.findViewById(R.id.tv_divider_collapse);
        itemView.findViewById(R.id.tv_divider_more).setOnClickListener(v -> {
            if (callback != null) callback.onMoreClick();
        });
        itemView.findViewById(R.id.tv_divider_clear).setOnClickListener(v -> {
            if (callback != null) callback.onClearClick();
        });
        tvCollapse.setOnClickListener(v -> {
            // A mode of 1 becomes 0, and any other value becomes 1. Example: a tap at 0 sets 1,
            // shows home_collapse, and calls onCollapseChanged(1).
            setLoadMode(loadMode == 1 ? 0 : 1);
            if (callback != null) callback.onCollapseChanged(loadMode);
        });
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        tvCollapse.setText(loadMode == 1 ? R.string.home_collapse : R.string.home_expand);
    }

    public void bind(Object item, int position) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
