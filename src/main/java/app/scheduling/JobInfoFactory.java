/*
 * Builds the SchedulerConfig that drives upload scheduling. It sets one ConfigValue for each of
 * three priorities, each with its own delay, and adds device constraints only for the lowest
 * priority. The Clock from the provider is attached last.
 */
package app.scheduling;

import java.util.Collections;
import java.util.HashSet;

import app.inject.Factory;
import app.provider.Provider;
import app.time.Clock;
import app.time.ConfigClockProvider;
import app.transport.Priority;
import app.work.SchedulerConfig;

public final class JobInfoFactory implements Factory {

    private final Provider<Clock> jobInfoProvider;

    public JobInfoFactory(ConfigClockProvider jobInfoProvider) {
        this.jobInfoProvider = jobInfoProvider;
    }

    @Override
    public Object get() {
        // A new Clock is fetched from the provider on every get call.
        Clock clientHealthMetricsStore = jobInfoProvider.get();
        SchedulerConfig.Builder builder = new SchedulerConfig.Builder();
        SchedulerConfig.Builder transportSpec = builder;
        SchedulerConfig.ConfigValue.Builder scheduleDefault = SchedulerConfig.ConfigValue.builder();
        // The delays rise with lower priority: 1000 for HIGHEST, 30000 for DEFAULT and 86400000
        // for VERY_LOW.
        scheduleDefault.setDelay(30000L);
        scheduleDefault.applyDefaults();
        transportSpec.addConfig(Priority.DEFAULT, scheduleDefault.build());
        SchedulerConfig.ConfigValue.Builder scheduleHigh = SchedulerConfig.ConfigValue.builder();
        scheduleHigh.setDelay(1000L);
        scheduleHigh.applyDefaults();
        transportSpec.addConfig(Priority.HIGHEST, scheduleHigh.build());
        SchedulerConfig.ConfigValue.Builder scheduleLow = SchedulerConfig.ConfigValue.builder();
        scheduleLow.setDelay(86400000L);
        scheduleLow.applyDefaults();
        HashSet constraints = new HashSet();
        // Only VERY_LOW uploads carry flags, requiring an unmetered network and an idle device.
        constraints.add(SchedulerConfig.Flag.NETWORK_UNMETERED);
        constraints.add(SchedulerConfig.Flag.DEVICE_IDLE);
        // The set is wrapped unmodifiable, so the built config's flags cannot be changed later.
        scheduleLow.setFlags(Collections.unmodifiableSet(constraints));
        transportSpec.addConfig(Priority.VERY_LOW, scheduleLow.build());
        transportSpec.setClock(clientHealthMetricsStore);
        return transportSpec.build();
    }
}
