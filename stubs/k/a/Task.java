// Stand-in for the reactive library's single-call chain that repositories return (the obfuscated
// type has no name in the code): c(scheduler) = subscribeOn, F() = subscribe; the work runs on the scheduler.
package k.a;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<T> {
    private final Callable<T> work;
    private Executor scheduler = Runnable::run;

    public Task(Callable<T> work) {
        this.work = work;
    }

    /** subscribeOn */
    public Task<T> c(Executor scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    /** subscribe, result and error ignored */
    public void F() {
        scheduler.execute(() -> {
            try {
                work.call();
            } catch (Exception ignored) {
            }
        });
    }
}
