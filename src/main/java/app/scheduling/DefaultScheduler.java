/*
 * Schedules transport events asynchronously. Each call looks up the backend named by the context
 * and lets that backend decorate the event. It then stores the decorated event under a SyncGuard
 * critical section. It reports the outcome to the caller's callback. persistAndSchedule writes the
 * event to the EventStore first and only then asks the WorkScheduler to schedule an upload for
 * that context.
 */
package app.scheduling;

import app.backends.BackendRegistry;
import app.backends.TransportBackend;
import app.runtime.TransportContext;
import app.runtime.TransportEvent;
import app.runtime.TransportRuntime;
import app.store.EventStore;
import app.sync.SyncGuard;
import app.transport.ScheduleCallback;
import app.work.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Implementation of {@link Scheduler}. Responsible for scheduling events to the proper
 * {@link TransportBackend} by finding the right {@link TransportBackend} for the given
 * {@link TransportContext}.
 */
public final class DefaultScheduler implements Scheduler {

  /**
   * Logs under the TransportRuntime class name, not this class.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
  private final BackendRegistry backends;
  private final Executor executor;
  private final SyncGuard syncDispatcher;
  private final WorkScheduler uploader;
  private final EventStore eventStore;

  public DefaultScheduler(
      Executor executor, BackendRegistry backends, WorkScheduler uploader, EventStore eventStore, SyncGuard syncDispatcher) {
    this.executor = executor;
    this.backends = backends;
    this.uploader = uploader;
    this.eventStore = eventStore;
    this.syncDispatcher = syncDispatcher;
  }

  @Override
  public void schedule(ScheduleCallback logDispatcher, TransportEvent event, TransportContext context) {
    // All work runs on the executor, so schedule returns at once and the callback fires on an
    // executor thread.
    executor.execute(
        () -> {
          Logger logger = DefaultScheduler.logger;
          try {
            TransportBackend backend = backends.get(context.getBackendName());
            // An unregistered backend name is reported to the callback as
            // IllegalArgumentException, and nothing is stored.
            if (backend == null) {
              String message =
                  String.format("Transport backend '%s' is not registered", context.getBackendName());
              logger.warning(message);
              logDispatcher.onScheduled(new IllegalArgumentException(message));
            } else {
              // The decorated event, not the original, is what gets persisted.
              TransportEvent decoratedEvent = backend.decorate(event);
              syncDispatcher.runCritical(
                  new PersistEventTask(this, context, decoratedEvent));
              // A null error tells the caller the event was stored; errors from decorate or
              // runCritical go to the catch instead.
              logDispatcher.onScheduled(null);
            }
          } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            logDispatcher.onScheduled(e);
          }
        });
  }

  /** Stores the event and schedules an upload for its context. */
  public static void persistAndSchedule(
      DefaultScheduler scheduler,
      TransportContext context,
      TransportEvent event) {
    scheduler.eventStore.persist(context, event);
    // Runs after persist, so the scheduled upload can find the stored event.
    scheduler.uploader.schedule(context, 1);
  }
}
