// Stand-in for SmartRefreshLayout's RefreshLayout API (obfuscated e.d0.a.b.b.j_2).
package e.d0.a.b.b;

import e.d0.a.b.e.d_2;

public interface j_2 {
    /** setEnableLoadMore */
    j_2 n(boolean enabled);

    /** setEnableAutoLoadMore */
    j_2 i(boolean enabled);

    /** finishRefresh(success) */
    j_2 r(boolean success);

    /** setOnRefreshListener */
    j_2 a(d_2 listener);
}
