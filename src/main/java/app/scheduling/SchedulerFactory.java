/*
 * Assembles a DefaultScheduler from five providers. The uploader comes from a SqliteFactory, so
 * the WorkScheduler is a DeviceWorkScheduler built with its own config.
 */
package app.scheduling;

import app.backends.BackendRegistry;
import app.inject.Factory;
import app.provider.Provider;
import app.store.EventStore;
import app.sync.SyncGuard;
import app.work.WorkScheduler;

import java.util.concurrent.Executor;

/**
 * Factory for creating instances of {@link DefaultScheduler}
 */
public final class SchedulerFactory implements Factory {

  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<WorkScheduler> uploaderProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SyncGuard> dispatcherProvider;

  /**
   * Providers are stored without being called; no dependency is built until get runs.
   */
  public SchedulerFactory(
      Provider executorProvider,
      Provider backendsProvider,
      SqliteFactory uploaderProvider,
      Provider eventStoreProvider,
      Provider dispatcherProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    // SqliteFactory serves as the WorkScheduler provider here.
    this.uploaderProvider = uploaderProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public Object get() {
    // Each get builds a new scheduler from fresh provider results. The arguments follow the
    // constructor order of executor, backends, uploader, store and guard, not the field order.
    return new DefaultScheduler(
        executorProvider.get(),
        backendsProvider.get(),
        uploaderProvider.get(),
        eventStoreProvider.get(),
        dispatcherProvider.get());
  }
}
