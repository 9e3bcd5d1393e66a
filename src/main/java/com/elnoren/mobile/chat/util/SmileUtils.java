/*
 * Keeps a fixed table of smiley codes paired with drawable ids, filled once in the static block.
 * The panel reads the table through getSmiles, and getSmiledText scans a text for each code and
 * lays an ImageSpan over every match, so the text keeps its characters but draws images. The table
 * order is the order the codes are searched and listed.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Smiley codes such as "[微笑]" and their images; turns the codes inside a text into image spans.
 */
public class SmileUtils {

    /**
     * Not part of SMILES, so it is never searched for or turned into an image by getSmiledText.
     */
    public static final String DELETE_CODE = "[del]";

    public static class SmileItem {
        public String code;
        public int resId;

        public SmileItem(String code, int resId) {
            this.code = code;
            this.resId = resId;
        }
    }

    /**
     * Filled only by the static block below; getSmiles hands out a read-only view so the table
     * can't be changed from outside.
     */
    private static final List<SmileItem> SMILES = new ArrayList<>();

    static {
        SMILES.add(new SmileItem("[微笑]", R.drawable.smile_weixiao));
        SMILES.add(new SmileItem("[大笑]", R.drawable.smile_daxiao));
        SMILES.add(new SmileItem("[流泪]", R.drawable.smile_liulei));
        SMILES.add(new SmileItem("[生气]", R.drawable.smile_shengqi));
    }

    /** The smileys of the panel, without the delete item. */
    public static List<SmileItem> getSmiles() {
        return Collections.unmodifiableList(SMILES);
    }

    /**
     * Turns a single item's code into a spannable, so a lone code becomes one image span over its
     * whole length.
     */
    public static Spannable getSmiledText(Context context, SmileItem item) {
        return getSmiledText(context, item.code);
    }

    /** A spannable copy of the text in which every known smiley code shows as its image. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        String s = text.toString();
        for (SmileItem item : SMILES) {
            // The next search starts after the end of the current match, so matches never overlap;
            // a four-character code found at index 0 resumes the search at index 4 and can match
            // again right there.
            for (int i = s.indexOf(item.code); i >= 0; i = s.indexOf(item.code, i + item.code.length())) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a code outside its image
                // span.
                spannable.setSpan(new ImageSpan(context, item.resId), i, i + item.code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
