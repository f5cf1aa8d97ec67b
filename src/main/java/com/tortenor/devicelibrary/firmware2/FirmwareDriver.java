/*
 * Drives a firmware update of a device as a progress-reporting feature. apply registers for
 * device-manager events, finds the known firmware files in a folder and weighs them by size, then
 * hands the first one to the firmware service; each transfer's completion starts the next file in
 * target order until none remain. start runs the apply-all stage, with a timer that nudges
 * progress upward and listeners that map per-target progress and completion onto the state. finish
 * tears down the timer, retention and listener, and on success first reads back the device's
 * version, calling itself again once it is compared. The flags transferActive, running and
 * versionChecked are shared across these callbacks and decide which path fail and finish take.
 */
package com.tortenor.devicelibrary.firmware2;

import com.common.core.error.AccountResponse;
import com.common.core.callback.ErrorHandler;
import com.common.core.callback.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.feature.ValueFeature;
import com.tortenor.devicelibrary.connect.DeviceConnectionManager;
import com.tortenor.devicelibrary.capability.Identified;
import com.tortenor.devicelibrary.device.DeviceProvider;
import com.tortenor.devicelibrary.discovery.BleDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.gatt.uuids.GattUuids;
import com.tortenor.devicelibrary.util.StackTraceLogger;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class FirmwareDriver extends ValueFeature {
    /**
     * True from apply until fail; while set, device removal and BLE discovery errors are routed to
     * fail rather than finish, and isAvailable reports it.
     */
    private boolean transferActive;
    /**
     * Number of recognized firmware files found by loadFiles; compared with the remaining
     * filePaths to give the current file's position.
     */
    int fileCount;
    public boolean failed;
    /**
     * Pending files keyed by target; startTarget removes each entry as its transfer begins, so an
     * empty map means every file has been started.
     */
    Map<FirmwareService.FirmwareTarget, String> filePaths;
    private final DeviceProvider host;
    private final Logger logger;
    /**
     * Set by start and cleared by finish; update only registers its notification adapter while it
     * is set.
     */
    private boolean running;
    /**
     * Set the first time update runs while running, so later update calls return early.
     */
    private boolean registered;
    /**
     * Simulated-progress timer created by start and cancelled by finish.
     */
    Timer progressTimer;
    /**
     * Per-target totals returned by transferFirmware, used as the denominators in
     * reportTargetProgress; only nonzero returns are stored.
     */
    Map<FirmwareService.FirmwareTarget, Integer> totals;
    /**
     * Expected version passed to apply and compared with the version read back after a successful
     * run.
     */
    private String targetVersion;
    /**
     * Marks that the version has been read back, so the next finish call completes instead of
     * reading it again.
     */
    private boolean versionChecked;
    /**
     * Each target's share of the summed file sizes, in whole percent, built by loadFiles; targets
     * without a file weigh 0.
     */
    Map<FirmwareService.FirmwareTarget, Integer> weights;

    public FirmwareDriver(Device device, DeviceProvider deviceProvider) {
        super(device);
        this.logger = LoggerFactory.getLogger(getClass());
        this.host = deviceProvider;
    }

    /**
     * Sends one target's file and chains to the next: the entry is removed from filePaths before
     * the transfer so nextTarget cannot pick it again, and the completion handler either fails the
     * run or starts the next lowest-order target.
     */
    private void startTarget(final FirmwareService.FirmwareTarget target) {
        final String path = filePaths.get(target);
        filePaths.remove(target);
        Object[] args = {target.label, path};
        FirmwareService firmwareService = device.getFeature(FirmwareService.class);
        if (firmwareService == null) {
            Object[] args2 = {device.getSettings(), device.hasFeatures()};
            fail(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        int itemSize = firmwareService.transferFirmware(path, target, new ResponseHandler<Integer>() {
            @Override
            public final void onResponse(Integer num) {
                int weight;
                int earlierWeights;
                // Weight of this target and the summed weights of the targets transferred before it
                switch (target) {
                    case CYPRESS:
                        weight = weights.get(FirmwareService.FirmwareTarget.CYPRESS);
                        earlierWeights = 0;
                        break;
                    case PROXIMITY:
                        weight = weights.get(FirmwareService.FirmwareTarget.PROXIMITY);
                        earlierWeights = weights.get(FirmwareService.FirmwareTarget.CYPRESS);
                        break;
                    case EEPROM:
                        weight = weights.get(FirmwareService.FirmwareTarget.EEPROM);
                        earlierWeights = weights.get(FirmwareService.FirmwareTarget.PROXIMITY) + weights.get(FirmwareService.FirmwareTarget.CYPRESS);
                        break;
                    case CSR:
                        weight = weights.get(FirmwareService.FirmwareTarget.CSR);
                        earlierWeights = weights.get(FirmwareService.FirmwareTarget.EEPROM) + weights.get(FirmwareService.FirmwareTarget.PROXIMITY) + weights.get(FirmwareService.FirmwareTarget.CYPRESS);
                        break;
                    default:
                        weight = 0;
                        earlierWeights = 0;
                        break;
                }
                // The current file has already left filePaths, so this is its one-based position;
                // with 3 files and 2 still pending it is 1.
                int position = (fileCount - filePaths.size());
                double d = weight;
                // When weight and num are positive, d / num is positive and the factor is num, so
                // progress is num percent of this target's weight plus the earlier weights; for
                // example weight 40, num 50 and earlier weights 25 give 20 + 25 = 45. If d / num
                // is zero or negative the factor is 1 and only weight / 100, truncated, is added.
                int progress = (int) ((d / num <= 0.0 ? 1 : num) * (d / 100.0)) + earlierWeights;
                // Only a change in the computed value is pushed to setValue.
                if (progress != getValue()) {
                    Object[] args3 = {Integer.valueOf(position), Integer.valueOf(fileCount), num, Integer.valueOf(progress)};
                    setValue(progress);
                }
            }
        }, new ResponseHandler<AccountResponse>() {
            @Override
            public final void onResponse(AccountResponse accountResponse) {
                // An error ends the run through fail; so does a successful last file, since with
                // filePaths empty fail receives null and failed stays false.
                if (accountResponse != null || filePaths.isEmpty()) {
                    fail(accountResponse);
                } else {
                    startTarget(nextTarget());
                }
            }
        });
        // A zero return leaves totals without this target.
        if (itemSize != 0) {
            totals.put(target, itemSize);
        } else {
            Object[] args4 = {target.label};
        }
    }

    /**
     * Handles a per-target state report from the service. Any error finishes the run; a successful
     * COMPLETION report finishes it only once the state has reached 50, and successful reports for
     * other targets change nothing.
     */
    private void completeTarget(FirmwareService.FirmwareTarget target, AccountResponse payload) {
        Object[] args = {target};
        if (payload != null) {
            finish(payload);
            return;
        }



        if (target == FirmwareService.FirmwareTarget.COMPLETION) {
            if (getState() < 50) {
                Object[] args2 = {50};
                return;
            }
            Object[] args3 = {50};

            finish(null);
        }
    }

    /**
     * Maps a service progress report onto the state. Each target gets a fixed base (CYPRESS 25,
     * PROXIMITY 50, EEPROM 75, others 0) plus its item count as a percent of its total, divided by
     * the number of totals. For example, EEPROM with 300 of 600 items and two totals gives 75 + 50
     * / 2 = 100.
     */
    private void reportTargetProgress(FirmwareService.FirmwareTarget target, Integer itemSize) {

        int i;
        switch (target) {
            case EEPROM:
                i = 75;
                break;
            case PROXIMITY:
                i = 50;
                break;
            case CYPRESS:
                i = 25;
                break;
            default:
                i = 0;
                break;
        }
        int totalSize = totals.get(target).intValue();
        reportProgress(target.label, i + Math.round(((float) itemSize.intValue()) / totalSize * 100.0f) / totals.size());
    }

    /**
     * Compares the version read back with the expected one: it matches when they are equal or when
     * the expected version is empty, and a null expected version never matches. finish runs again
     * with versionChecked set, so it completes instead of reading the version again.
     */
    private void onVersionKnown(String stringIn) {
        versionChecked = true;
        boolean equals = targetVersion != null && (targetVersion.equals(stringIn) || "".equals(targetVersion));
        Object[] args = {targetVersion, stringIn, Boolean.valueOf(equals)};
        finish(equals ? null : new AccountResponse("FirmwareDriver", 0));
    }

    /**
     * Moves the state forward only: a lower value is ignored, and once the state is 100 nothing
     * changes it.
     */
    private void reportProgress(String name, int state) {
        if (state >= getState()) {
            Object[] args = {name, state};
            if (getState() != 100) {
                setState(state);
            }
        }
    }

    /**
     * Only a host that is a DeviceConnectionManager has its filter switched; other hosts are left
     * as they are.
     */
    private void setUpdateMode(boolean enabled) {
        if (host instanceof DeviceConnectionManager)
        {
            ((DeviceConnectionManager) host).setFilterEnabled(enabled);
        }
    }

    @Override
    public final void enableUpdateMode() {
        setUpdateMode(true);
    }

    /**
     * Ends a run in up to two passes. Each pass cancels the timer, releases device retention,
     * cancels the uploader timeout, drops the manager listener and clears running. On success
     * before the version has been read, it asks the firmware service, or without one the
     * Identified feature, for the version and returns; onVersionKnown then calls finish again,
     * which disables update mode and completes. Without either feature the run finishes with an
     * error.
     */
    @Override
    public final void finish(AccountResponse response) {
        Object[] args = {response, Boolean.valueOf(versionChecked)};
        Timer timer = progressTimer;
        if (timer != null) {
            timer.cancel();
        }
        device.setRetain(false);

        BluetoothFirmwareUploader firmwareService = (BluetoothFirmwareUploader)device.getFeature(FirmwareService.class);
        if(firmwareService != null) {
            firmwareService.cancelTimeout();
        }

        DeviceManager deviceManager = getDevice().getManager();
        deviceManager.removeListener(this);
        running = false;
        AccountResponse result = response;
        boolean shouldFinish = true;
        if (response == null)
        {
            if (!versionChecked)
            {
                if(firmwareService == null)
                {
                    Identified identified = device.getFeature(Identified.class);
                    if (identified == null) {
                        shouldFinish = true;
                        Object[] args2 = {device};
                        result = new AccountResponse("FirmwareDriver", 0);
                    } else {
                        // The adapter's callback reports the device title as the version.
                        identified.registerAdapter(Identified.class, new ErrorHandler() {
                            @Override
                            public final void onResult(Object feature, Object type) {
                                Identified identifiedIn = (Identified) feature;
                                onVersionKnown(identifiedIn.getTitle());
                            }
                        });
                        shouldFinish = false;
                    }
                }
                else
                {
                    firmwareService.readVersion(new ResponseHandler() {
                        @Override
                        public final void onResponse(Object responseIn) {
                            onVersionKnown((String) responseIn);
                        }
                    });

                    shouldFinish = false;
                }
            }
            else
            {
                setUpdateMode(false);
            }
        }
        else
        {
            Object[] args3 = {response};
        }
        // failed is set from the final result, then the manager is stopped before the base class
        // is told.
        if (shouldFinish) {
            this.failed = result != null;
            deviceManager.stop();
            super.finish(result);
        }
    }

    /**
     * Only a BLE discoverer error with a code other than -1 ends the run: through fail while a
     * transfer is active, otherwise through finish.
     */
    @Override
    public final void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        super.onDiscovererStateChanged(deviceManager, discoverer);
        if (discoverer instanceof BleDiscoverer) {
            AccountResponse error = discoverer.getError();
            if(error != null && error.code != -1)
            {
                AccountResponse response = new AccountResponse("FirmwareDriver", 0);
                if (transferActive) {
                    fail(response);
                } else {
                    finish(response);
                }
            }
        }
    }

    /**
     * Starts the transfer stage: listener registration and the flag and count resets come before
     * loadFiles, which may call fail at once and relies on fileCount starting at 0.
     */
    @Override
    public final void apply(String folderLocation, String version) {
        getDevice().getManager().addListener(this);
        failed = false;
        versionChecked = false;
        transferActive = true;
        fileCount = 0;
        totals = new HashMap<>();

        targetVersion = version;
        loadFiles(folderLocation);
    }

    @Override
    public final void disableUpdateMode() {
        setUpdateMode(false);
    }

    @Override
    public final void fail(AccountResponse response) {
        // Clearing transferActive stops later device-removal and discovery errors from calling fail
        // again.
        transferActive = false;
        // failed follows the response, so fail(null), reached when the last file has been sent,
        // leaves it false.
        this.failed = response != null;
        super.fail(response);
    }

    @Override
    public final void onDeviceRemoved(Device device) {
        // Removal of any device fails the run while files are still being transferred; afterwards
        // it is ignored.
        if (transferActive) {
            Object[] args = {Arrays.toString(filePaths.keySet().toArray())};
            fail(new AccountResponse("FirmwareDriver", 0));
        }
    }

    /**
     * Registers, once per run, an adapter that switches on the firmware status and data-ack
     * notifications when the firmware service becomes ready, retaining the device meanwhile. The
     * handlers are skipped if the uploader has already finished.
     */
    @Override
    public final void update() {
        StackTraceLogger.logStackTrace("PXFirmwareDriver deviceUpdated called");

        if(running && !registered)
        {
            Object[] args = {running, registered, device.hasFeatures()};
            registered = true;
        }
        else
        {
            Object[] args = {running};
            return;
        }

        if (device.hasFeature(FirmwareService.class)) {
                FirmwareService firmwareService = device.getFeature(FirmwareService.class);
                if(firmwareService != null)
                {
                    device.setRetain(true);
                    firmwareService.registerAdapter(FirmwareService.class, new ErrorHandler() {
                        @Override
                        public final void onResult(Object service, Object type) {

                            BluetoothFirmwareUploader s = (BluetoothFirmwareUploader) service;

                            if(!s.finished)
                            {
                                s.gattClient.setNotification(GattUuids.FIRMWARE_STATUS, true, new StatusHandler(s));
                                s.gattClient.setNotification(GattUuids.FIRMWARE_DATA_ACK, true, new RetryStatusHandler(s));
                            }
                        }
                    });
                }

        }
    }

    /**
     * Runs the apply-all stage after apply has sent the files: resets state, starts the manager
     * and the simulated-progress timer, wires the service's per-target progress and state reports
     * to reportTargetProgress and completeTarget, then sends apply-all.
     */
    @Override
    public final void start() {
        reset();
        running = true;
        failed = false;
        getDevice().getManager().start();
        progressTimer = new Timer("ProgressTimer");
        // Advances the progress by one every three seconds, at most up to 99
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // Timer tasks run on the timer's own thread; each step is posted to the main
                // looper so state changes happen there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        int state = getState() + 1;
                        if (state < 100) {
                            reportProgress("Simulated progress", state);
                            return;
                        }
                        // This cancel is the enclosing TimerTask's; the timer itself is cancelled
                        // as well.
                        cancel();
                        progressTimer.cancel();
                    }
                });
            }
        }, 3000L, 3000L);
        FirmwareService firmwareService = device.getFeature(FirmwareService.class);
        if (firmwareService == null) {
            fail(new AccountResponse("FirmwareDriver", 0));
        } else {
            firmwareService.setCallbacks(new ErrorHandler<FirmwareService.FirmwareTarget, Integer>() {
                @Override
                public final void onResult(FirmwareService.FirmwareTarget firmwareTarget, Integer num) {
                    reportTargetProgress(firmwareTarget, num);
                }
            }, new ErrorHandler<FirmwareService.FirmwareTarget, AccountResponse>() {
                @Override
                public final void onResult(FirmwareService.FirmwareTarget firmwareTarget, AccountResponse accountResponse) {
                    completeTarget(firmwareTarget, accountResponse);
                }
            });
            // The apply-all command's response ends the run, with an error or with success.
            firmwareService.applyAll(new ResponseHandler<AccountResponse>() {
                @Override
                public final void onResponse(AccountResponse response) {
                    finish(response);
                }
            });
        }
    }

    @Override
    public final boolean isAvailable() {
        return transferActive;
    }

    @Override
    public final boolean isEnabled() {
        return running;
    }


    /**
     * Returns the pending target with the lowest order, or null when none remain. With all four
     * files pending the sequence is CYPRESS, PROXIMITY, EEPROM, CSR, matching the earlier-weight
     * sums in startTarget.
     */
    final FirmwareService.FirmwareTarget nextTarget()
    {
        Set<FirmwareService.FirmwareTarget> targetKeys = filePaths.keySet();
        FirmwareService.FirmwareTarget target = null;
        for(FirmwareService.FirmwareTarget newTarget : targetKeys)
        {
            if (target == null || target.order > newTarget.order) {
                target = newTarget;
            }
        }

        return target;
    }

    /**
     * Checks the folder, records the known file names case-insensitively, weighs them by size and
     * starts the first target; any check that fails ends the run through fail.
     */
    private void loadFiles(String folderLocation) {
        File filesFolder = new File(folderLocation);
        if (!filesFolder.isDirectory()) {
            Object[] args = {folderLocation};
            fail(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        File[] listFiles = filesFolder.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            fail(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        filePaths = new HashMap<>();
        Map map = new HashMap();
        // A target without a file weighs 0, so the progress sums still find every target's weight.
        for (FirmwareService.FirmwareTarget target : FirmwareService.FirmwareTarget.values()) {
            map.put(target, 0L);
        }
        for (File file : listFiles) {
            String filename = file.getName();
            FirmwareService.FirmwareTarget target = null;
            if (filename.equalsIgnoreCase("csr.dfu")) {
                filePaths.put(FirmwareService.FirmwareTarget.CSR, file.getAbsolutePath());
                target = FirmwareService.FirmwareTarget.CSR;
            } else if (filename.equalsIgnoreCase("Cypress_Capsense.cyacd")) {
                filePaths.put(FirmwareService.FirmwareTarget.PROXIMITY, file.getAbsolutePath());
                target = FirmwareService.FirmwareTarget.PROXIMITY;
            } else if (filename.equalsIgnoreCase("Cypress_BLE.cyacd")) {
                filePaths.put(FirmwareService.FirmwareTarget.CYPRESS, file.getAbsolutePath());
                target = FirmwareService.FirmwareTarget.CYPRESS;
            } else if (filename.equalsIgnoreCase("eeprom.bin")) {
                filePaths.put(FirmwareService.FirmwareTarget.EEPROM, file.getAbsolutePath());
                target = FirmwareService.FirmwareTarget.EEPROM;
            }
            // Unrecognized names leave target null and are neither stored nor counted.
            if (target != null) {
                map.put(target, Long.valueOf(file.length()));
                fileCount = fileCount + 1;
            }
            // Weights are rebuilt after every file, so only the pass after the last file counts.
            // While the total is still 0, 0f / 0f is NaN and Math.round gives 0.
            long totalSize = 0;
            weights = new HashMap<>();

            for(Long l : (Collection<Long>)map.values())
            {
                totalSize += l;
            }

            // Each target's share of the total size, in percent
            for(Map.Entry<FirmwareService.FirmwareTarget, Long> entry : ((Set<Map.Entry<FirmwareService.FirmwareTarget,Long>>)map.entrySet()))
            {
                long fileSize = entry.getValue();
                // For sizes of 300 and 100 bytes the total is 400, giving weights 75 and 25.
                int weight = Math.round(((float) fileSize / ((float) totalSize)) * 100.0f);
                weights.put(entry.getKey(), weight);
            }
        }
        FirmwareService firmwareService = device.getFeature(FirmwareService.class);
        if (firmwareService == null) {
            Object[] args2 = {device.getSettings(), device.hasFeatures()};
            fail(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        // null here means no recognized file was found.
        final FirmwareService.FirmwareTarget firstTarget = nextTarget();
        if (firstTarget == null) {
            fail(new AccountResponse("FirmwareDriver", 0));
            return;
        }
        // The first file goes through applyFirmware; on success listeners are notified and the
        // chained transfers begin with the same target, while an error fails the run.
        firmwareService.applyFirmware(filePaths.get(firstTarget), firstTarget, new ResponseHandler<AccountResponse>() {
            @Override
            public final void onResponse(AccountResponse response) {
                if (response == null) {
                    notifyChanged();
                    startTarget(firstTarget);
                    return;
                }
                fail(response);
            }
        });
    }
}
