/*
 * Builds all its content in the constructor: a vertical panel with a row of smiley images from
 * SmileUtils followed by a delete item, then a row of sticker images from ChatTextUtils.STICKERS.
 * Every image forwards its item to OnEmojiListener on click: smileys and the delete item go to
 * onEmojiSelected, stickers to onChatEmojiSelected.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.Map;

import app.core.mobile.live.ChatTextUtils;
import base.core.util.DisplayUtils;

/**
 * The emoji panel under the chat bar: a row of smileys ending with the delete item, and a row of
 * chat stickers. Each item carries its code as its tag.
 */
public class LiveEmojiPanel extends LinearLayout {

    public interface OnEmojiListener {
        void onEmojiSelected(SmileUtils.SmileItem item);

        void onChatEmojiSelected(ChatTextUtils.ChatEmojiSelection selection);
    }

    private OnEmojiListener onEmojiListener;

    public LiveEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout smiles = addRow();
        for (SmileUtils.SmileItem item : SmileUtils.getSmiles()) {
            addItem(smiles, item.code, item.resId, 32, item);
        }
        // The delete entry is built as a SmileItem, so its tap also arrives through
        // onEmojiSelected, with DELETE_CODE as the code.
        addItem(smiles, SmileUtils.DELETE_CODE, R.drawable.smile_del, 32,
                new SmileUtils.SmileItem(SmileUtils.DELETE_CODE, R.drawable.smile_del));
        LinearLayout stickers = addRow();
        for (Map.Entry<String, Integer> e : ChatTextUtils.STICKERS.entrySet()) {
            addItem(stickers, e.getKey(), e.getValue(), 56, new ChatTextUtils.ChatEmojiSelection(e.getKey()));
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        return row;
    }

    /**
     * The side is dp converted to pixels, with a sixth of it as padding on each edge; if 32 dp
     * becomes 96 px, the padding is 16 px and the drawable gets 64 px.
     */
    private void addItem(LinearLayout row, String code, int res, int dp, final Object item) {
        ImageView iv = new ImageView(getContext());
        int size = DisplayUtils.dp2px(getContext(), dp);
        int pad = size / 6;
        iv.setPadding(pad, pad, pad, pad);
        iv.setImageResource(res);
        iv.setTag(code);
        iv.setContentDescription(code);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the panel is built.
                if (onEmojiListener == null) {
                    return;
                }
                if (item instanceof SmileUtils.SmileItem) {
                    onEmojiListener.onEmojiSelected((SmileUtils.SmileItem) item);
                } else {
                    // Anything that is not a SmileItem is cast to ChatEmojiSelection; the
                    // constructor calls addItem only with these two types.
                    onEmojiListener.onChatEmojiSelected((ChatTextUtils.ChatEmojiSelection) item);
                }
            }
        });
        row.addView(iv, new LayoutParams(size, size));
    }

    public void setOnEmojiListener(OnEmojiListener listener) {
        this.onEmojiListener = listener;
    }
}
