/*
 * Finds the title, pin icon and bottom line of a record row once, when the holder is built. reset
 * turns off the pin and line, and bind sets only the title text.
 */
package lib.common.app.study.recent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

/** A study record row: its title, pin icon and bottom line. */
public class RecentRecordHolder extends RecyclerView.ViewHolder {
    public final ImageView ivTopSign;
    public final TextView tvTitle;
    public final View bottomLine;

    public RecentRecordHolder(View itemView) {
        super(itemView);
        ivTopSign = itemView.findViewById(R.id.iv_top_sign);
        tvTitle = itemView.findViewById(R.id.tv_record_title);
        bottomLine = itemView.findViewById(R.id.v_bottom_line);
    }

    /**
     * Holders are reused, so this clears a recycled row of the previous record's pin, click
     * handler and line. The caller must turn on again whatever a given record needs.
     */
    public void reset() {
        ivTopSign.setVisibility(View.GONE);
        ivTopSign.setClickable(false);
        ivTopSign.setOnClickListener(null);
        bottomLine.setVisibility(View.GONE);
    }

    public void bind(ResourceLog log, int position) {
        tvTitle.setText(log.getTitle());
    }
}
