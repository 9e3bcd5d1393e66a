// Stand-in for SwipeRecyclerView's OnItemClickListener (obfuscated e.k0.a.g_2).
package e.k0.a;

import android.view.View;

public interface g_2 {
    /** adapterPosition counts the wrapped adapter's items only, headers excluded. */
    void a(View view, int adapterPosition);
}
