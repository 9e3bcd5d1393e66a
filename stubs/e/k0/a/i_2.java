// Stand-in for SwipeRecyclerView's OnItemMenuClickListener (obfuscated e.k0.a.i_2).
package e.k0.a;

public interface i_2 {
    void a(l_2 menuBridge, int adapterPosition);
}
