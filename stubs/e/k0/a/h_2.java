// Stand-in for SwipeRecyclerView's OnItemLongClickListener (obfuscated e.k0.a.h_2).
package e.k0.a;

import android.view.View;

public interface h_2 {
    void b(View view, int adapterPosition);
}
