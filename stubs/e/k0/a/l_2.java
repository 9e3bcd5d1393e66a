// Stand-in for SwipeRecyclerView's SwipeMenuBridge (obfuscated e.k0.a.l_2): handed to the menu click listener.
package e.k0.a;

public class l_2 {
    private final Runnable close;

    public l_2(Runnable close) {
        this.close = close;
    }

    /** closeMenu */
    public void a() {
        close.run();
    }
}
