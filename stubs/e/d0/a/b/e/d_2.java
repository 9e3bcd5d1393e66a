// Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated e.d0.a.b.e.d_2).
package e.d0.a.b.e;

import android.support.annotation.NonNull;

import e.d0.a.b.b.j_2;

public interface d_2 {
    /** onRefresh */
    void a(@NonNull j_2 refreshLayout);
}
