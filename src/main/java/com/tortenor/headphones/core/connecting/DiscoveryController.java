/*
 * Wraps the discovery and connection services that DiscoveryActivity uses and adds a no-discovery
 * timeout. start and stop switch the device manager and the discoveryActive flag; startTimeout
 * records a start time and schedules a report 30 seconds later, which stop cancels. The activity
 * reads lastDiscoveryTime, analytics and metadataProvider directly to time and log its own events.
 */
package com.tortenor.headphones.core.connecting;

import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.connect.Controllable;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DiscoveryController {

    /**
     * A millisecond timestamp set by startTimeout; the activity subtracts it from the current time
     * to report seconds since the search began.
     */
    long lastDiscoveryTime;
    final Controllable connectionManager;
    final FirebaseManager analytics;
    final DeviceMetadata metadataProvider;
    private final ScheduledExecutorService scheduler;
    private final DeviceManager deviceManager;
    private final Discoverer discoverer;

    /**
     * DiscoveryActivity reads this when the discoverer stops, and restarts it only if stop has not
     * been called since the last start.
     */
    boolean discoveryActive;
    /**
     * Holds only the latest scheduled report, which is the one stop cancels.
     */
    private ScheduledFuture<?> timeoutTask;

    DiscoveryController(Controllable connectionManager,
                        FirebaseManager analytics,
                        DeviceMetadata metadataProvider,
                        DeviceManager deviceManager,
                        Discoverer discoverer,
                        ScheduledExecutorService scheduler) {
        this.connectionManager = connectionManager;
        this.analytics = analytics;
        this.metadataProvider = metadataProvider;
        this.deviceManager = deviceManager;
        this.discoverer = discoverer;
        this.scheduler = scheduler;
    }

    /**
     * Truncates toward zero: 61,500 ms apart gives 61, and an end before the start gives a
     * negative count.
     */
    static int secondsBetween(long startTime, long endTime) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
    }

    private void reportDiscoveryState() {
        // Logs only when no connection is in progress; the error code is 0 when the discoverer has
        // no error.
        if (!isConnectionInProgress()) {
            String state = discoverer.state.toString().toLowerCase();
            int error = discoverer.getError() == null ? 0 : discoverer.getError().code;
            analytics.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.ANDROID_INTERNAL,
                    AnalyticsEvent.AnalyticsEventType.NO_DISCOVERY,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.DISCOVERY_STATE, state),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.DISCOVERER_ERROR_CODE,
                            Integer.valueOf(error))));
        }
    }

    final void start() {
        discoveryActive = true;
        deviceManager.start();
    }

    final void startTimeout(long timestamp) {
        lastDiscoveryTime = timestamp;
        timeoutTask = scheduler.schedule(
                this::reportDiscoveryState, 30L, TimeUnit.SECONDS
        );
    }

    final void stop () {
        discoveryActive = false;
        deviceManager.stop();
        if (timeoutTask != null) {
            // cancel(false) lets a report that is already running finish.
            timeoutTask.cancel(false);
        }
    }

    final boolean isConnectionInProgress() {
        return connectionManager.isInProgress();
    }

    final void pauseConnectionManager() {
        connectionManager.pause();
    }

}
