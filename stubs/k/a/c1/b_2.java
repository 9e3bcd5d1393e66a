// Stand-in for the reactive library's Schedulers (obfuscated k.a.c1.b_2): b() is the io scheduler.
package k.a.c1;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class b_2 {
    private static final Executor IO = Executors.newCachedThreadPool();

    /** io() */
    public static Executor b() {
        return IO;
    }
}
