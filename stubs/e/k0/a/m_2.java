// Stand-in for SwipeRecyclerView's SwipeMenuCreator (obfuscated e.k0.a.m_2).
package e.k0.a;

public interface m_2 {
    void a(k_2 leftMenu, k_2 rightMenu, int adapterPosition);
}
