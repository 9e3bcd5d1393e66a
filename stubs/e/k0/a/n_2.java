// Stand-in for SwipeRecyclerView's SwipeMenuItem (obfuscated e.k0.a.n_2): a menu button's look, set by chained setters.
package e.k0.a;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

public class n_2 {
    public int background = Color.GRAY, textColor = Color.BLACK, textSize = 16;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.MATCH_PARENT;
    public String text;

    public n_2(Context context) {
    }

    /** setBackgroundColor */
    public n_2 b(int color) { background = color; return this; }

    /** setText */
    public n_2 a(String text) { this.text = text; return this; }

    /** setTextColor */
    public n_2 h(int color) { textColor = color; return this; }

    /** setTextSize (sp) */
    public n_2 j(int sp) { textSize = sp; return this; }

    /** setWidth (px) */
    public n_2 l(int px) { width = px; return this; }

    /** setHeight (px, or a LayoutParams constant) */
    public n_2 d(int px) { height = px; return this; }
}
