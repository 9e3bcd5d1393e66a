// Stand-in for SwipeRecyclerView's SwipeMenu (obfuscated e.k0.a.k_2): the items of one side's menu.
package e.k0.a;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<n_2> items = new ArrayList<>();

    /** addMenuItem */
    public void a(n_2 item) {
        items.add(item);
    }
}
