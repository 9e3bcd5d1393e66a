/*
 * Holds the end row of the recent-records block. It only wraps the inflated view and binds no
 * data.
 */
package lib.common.app.study.home.mainpage.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The end row of the recent-records block. */
public class RecordFooterHolder extends RecyclerView.ViewHolder {
    public RecordFooterHolder(View itemView) {
        super(itemView);
    }
}
