package work;

/**
 * Work run inside a synchronization guard's critical section; returns its result.
 */
public interface GuardedTask {

    Object runInGuard();
}
