package com.tortenor.headphones.devicemanagement.devicedetails.firmwareupdate;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.common.core.callback.ErrorHandler;
import com.common.core.error.AccountResponse;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the firmware update process and logs analytics events for its start, success and failure.
 */
public final class FirmwareUpdateTracker implements ValueFeature.ValueListener {
    /**
     * The controller that is updating the firmware.
     */
    private final ValueFeature controller;
    private final Device device;
    final FirmwareInfo metadata;
    final FirebaseManager tracker;
    /**
     * The same start time is logged with the start event and used to compute the elapsed time when
     * the update finishes.
     */
    final Date startTime;

    /**
     * Constructor.
     *
     * @param controller The controller.
     * @param device     The updated device.
     * @param metadata   Metadata providing the model and marketing names.
     * @param tracker    Analytics tracker.
     * @param startTime  Date at which the update process started.
     */
    public FirmwareUpdateTracker(
            ValueFeature controller,
            Device device,
            FirmwareInfo metadata,
            FirebaseManager tracker,
            Date startTime
    ) {
        this.controller = controller;
        this.device = device;
        this.metadata = metadata;
        this.tracker = tracker;

        // Keep a copy of the date, as Date is mutable.
        this.startTime = new Date(startTime.getTime());
    }

    /**
     * Reads errorCode directly, so the response must not be null.
     */
    private void reportFailure(AccountResponse response, String stage) {
        tracker.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.FIRMWARE,
                AnalyticsEvent.AnalyticsEventType.FIRMWARE_FIRMWARE_UPDATE_FAILED,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP, new Date()),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ERROR, response.code),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.STAGE, stage),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, metadata.device.getMetadata("model"))
        ));
    }

    /**
     * Only unsubscribes this tracker from the controller.
     */
    private void unsubscribe() {
        controller.removeListener(this);
    }

    /**
     * Unsubscribes before logging, so no later callback from this controller reaches this tracker.
     */
    @Override
    public void onFailed(
            DeviceFeature deviceFeature,
            AccountResponse response
    ) {
        unsubscribe();
        reportFailure(response, "Transferring");
    }

    @Override
    public void onError(
            DeviceFeature deviceFeature,
            AccountResponse response
    ) {
        unsubscribe();
        reportFailure(response, "Applying");
    }

    /**
     * Logs the finished update once the device reports its new firmware version.
     *
     * @param feature The updated feature.
     */
    @Override
    public void onCancelled(DeviceFeature feature) {
        // Unsubscribe the tracker from the controller.
        controller.removeListener(this);

        // Only devices that report a firmware version are tracked.
        if (!device.hasFeature(Identified.class)) return;

        // Track the installed firmware version once the device is ready.
        feature.device.getFeature(Identified.class).registerAdapter(Identified.class, new ErrorHandler() {
            @Override
            public void onResult(Object result, Object error) {
                // The adapter is registered for Identified.class, so the first argument is cast to
                // Identified.
                String firmwareVersion = ((Identified) result).getTitle();

                // Formulate the topic name.
                String topic = metadata.getMarketingName() + "_" + firmwareVersion;

                // Perform the tracking.
                int totalTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - startTime.getTime());
                // The elapsed time above is truncated to whole seconds, e.g. 90,500 ms is logged
                // as 90.
                tracker.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.FIRMWARE,
                        AnalyticsEvent.AnalyticsEventType.FIRMWARE_UPDATE_FINISHED,
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.VERSION, firmwareVersion),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIME, totalTimeSeconds),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP, new Date()),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, metadata.device.getMetadata("model"))
                ));
                // One topic per marketing name and installed version, e.g. "Model" and "1.2.0"
                // give "Model_1.2.0"; this runs after the finish event is logged.
                tracker.subscribeToTopic(topic);
            }
        });
    }

    /**
     * Does not unsubscribe, so each change callback logs another start event. Its timestamp is the
     * constructor's start time, not the time of the callback.
     */
    @Override
    public void onChanged() {
        // Only devices that report a firmware version are tracked.
        if (!device.hasFeature(Identified.class)) return;

        // Log the beginning of the update process.
        String firmwareVersion = device.getFeature(Identified.class).getTitle();

        tracker.logEvent(new AnalyticsEvent(AnalyticsEvent.AnalyticsComponent.FIRMWARE,
                AnalyticsEvent.AnalyticsEventType.FIRMWARE_UPDATE_STARTED,
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.VERSION, firmwareVersion),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP, startTime),
                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, metadata.device.getMetadata("model"))
        ));
    }

    @Override
    public void onDetached(DeviceFeature deviceFeature) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStateSet(int i) {

    }

    @Override
    public void onValueSet(int i) {

    }
}
