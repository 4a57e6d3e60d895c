/*
 * Builds a DeviceWorkScheduler from a Context, an EventStore and a SchedulerConfig pulled from
 * providers.
 */
package app.scheduling;

import android.content.Context;

import app.inject.Factory;
import app.provider.Provider;
import app.store.EventStore;
import app.time.Clock;
import app.time.SchedulerClockProvider;
import app.work.DeviceWorkScheduler;
import app.work.SchedulerConfig;

/**
 * Factory for creating instances of {@link DeviceWorkScheduler}
 */
public final class SqliteFactory implements Factory {

  private final Provider<Context> contextProvider;

  private final Provider<EventStore> clockProvider;

  /**
   * Supplied by JobInfoFactory, so the config carries the per-priority delays and flags.
   */
  private final Provider<SchedulerConfig> jobSchedulerProvider;

  private final Provider<Clock> clientHealthProvider;

  public SqliteFactory(
      Provider contextProvider,
      Provider clockProvider,
      JobInfoFactory jobSchedulerProvider,
      SchedulerClockProvider clientHealthProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.clientHealthProvider = clientHealthProvider;
  }

  @Override
  public Object get() {
    // Every get builds a new DeviceWorkScheduler, and calls each provider again.
    Context context = contextProvider.get();
    EventStore eventStore = clockProvider.get();
    SchedulerConfig config = jobSchedulerProvider.get();
    clientHealthProvider.get();
    // Only the context, store and config reach the work scheduler.
    return new DeviceWorkScheduler(context, eventStore, config);
  }
}
