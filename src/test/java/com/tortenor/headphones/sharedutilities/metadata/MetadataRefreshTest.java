/*
 * Checks how `DeviceMetadata` and `ArticlesMetadata` refresh from the stub `MetadataServer`. The
 * first test starts from the bundled asset. Bringing the app to the foreground fetches both
 * documents, saves the device metadata to the cache file and downloads the newer firmware. The
 * scheduled job then gets 204 for both and leaves the cache in place. Listener callbacks, server
 * answers and firmware broadcasts are recorded and polled on real time, because the fetches run on
 * background threads. The second test serves a truncated firmware zip and checks that no firmware
 * is reported ready. `@After` moves a started activity back to the background.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.os.Looper;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.tortenor.cache.PackageNode;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;
import com.tortenor.stubs.metadata.MetadataServer;
import com.tortenor.stubs.metadata.MetadataServerApplication;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = MetadataServerApplication.class)
public class MetadataRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server singleton records every answer it gives, and tests change its documents and
     * firmware behaviour.
     */
    private final MetadataServer server = MetadataServerApplication.server();
    /**
     * Kept only so `stop` can pause and stop an activity a test started.
     */
    private ActivityController<DiscoveryActivity> discovery;

    // To the background again, so the process-wide lifecycle the next test finds is not started.
    @After
    public void stop() {
        if (discovery != null) {
            discovery.pause().stop();
            // Idles one second of looper time so the delayed background transition is delivered
            // before the next test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void foregroundAndJobRefreshFromTheServerAndNewerFirmwareIsDownloaded() throws Exception {
        // On start: the bundled asset.
        await(() -> DeviceMetadata.getInstance().getDeviceList() != null && ArticlesMetadata.getInstance().getDeviceList() != null);
        assertEquals("1.3.0", DeviceMetadata.getInstance().findDeviceByModel("6").getMetadata("latestFirmwareTitle"));
        // Synchronized because the listeners can be called from fetch threads while `await` reads
        // the list from the test thread.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        DeviceMetadata.getInstance().addListener(recorder("metadata", heard));
        ArticlesMetadata.getInstance().addListener(recorder("articles", heard));
        // The served articles now differ from the asset, so a successful fetch shows up as "Begin
        // here".
        server.setDocument("headphones_articles", server.document("headphones_articles").replace("Start here", "Begin here"));

        // To the foreground: 200 for both documents, saved, and the newer firmware downloaded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not install the manifest's providers, as a phone does before the app starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Starting the activity brings the process to the foreground, which starts the fetches.
        discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup();
        // Waits for both listeners and exactly one firmware-downloaded broadcast.
        await(() -> heard.size() == 2 && firmwareBroadcasts() == 1);
        // Sorted because the two fetches can finish in either order.
        assertEquals("[articles loaded, metadata loaded]", sorted(heard));
        assertEquals("[firmware 200, headphones_articles 200, headphones_metadata 200]", sorted(server.answers()));
        assertEquals("1.4.0", DeviceMetadata.getInstance().findDeviceByModel("6").getMetadata("latestFirmwareTitle"));
        assertEquals("Begin here", ArticlesMetadata.getInstance().getArticle("pairing").getMetadata("listTitle"));
        File cache = new File(app.getCacheDir(), "headphones_cache/cache.json");
        // The cache file holds the served metadata document byte for byte, read as UTF-8.
        assertEquals(server.document("headphones_metadata"), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        assertEquals("[Cypress_BLE.cyacd, Cypress_Capsense.cyacd, csr.dfu, eeprom.bin]",
                sorted(Arrays.asList(new File(app.getCacheDir(), "Firmware/Px/1.4.0").list())));

        // The scheduled job: 204 for both, the cache and the packages kept.
        BackgroundFetchJobService.schedule(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        // Scheduling registers a pending job for this service.
        assertEquals(BackgroundFetchJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        // Starts the job directly with null parameters rather than waiting for the scheduler to
        // run it.
        Robolectric.setupService(BackgroundFetchJobService.class).onStartJob(null);
        await(() -> heard.size() == 4);
        // On 204 the listeners get `onMetadataCleared`, recorded as "unchanged", and the cache and
        // loaded version stay.
        assertEquals("[articles unchanged, metadata unchanged]", sorted(heard.subList(2, 4)));
        // Answers 3 and 4 are the job's two requests; the first three came from the foreground
        // refresh.
        assertEquals("[headphones_articles 204, headphones_metadata 204]", sorted(server.answers().subList(3, 5)));
        assertEquals(server.document("headphones_metadata"), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        assertEquals("1.4.0", DeviceMetadata.getInstance().findDeviceByModel("6").getMetadata("latestFirmwareTitle"));
    }

    private static MetadataListener recorder(String name, List<String> heard) {
        // "loaded" marks an `onMetadataLoaded` call and "unchanged" an `onMetadataCleared` call,
        // each prefixed with the source's name.
        return new MetadataListener() {
            @Override
            public void onMetadataLoaded(List<PackageNode> packages) {
                heard.add(name + " loaded");
            }

            @Override
            public void onMetadataCleared() {
                heard.add(name + " unchanged");
            }
        };
    }

    private long firmwareBroadcasts() {
        // Counts only broadcasts with the firmware-downloaded action.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tortenor.headphones.FIRMWARE_DOWNLOADED".equals(i.getAction())).count();
    }

    private static String sorted(List<String> list) {
        // Sorts a copy, leaving the recorded list in arrival order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy.toString();
    }

    // The fetches run on the app's background tasks: wait for them, at most 10 s.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Returns on timeout without failing; the following asserts report what did not happen.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aFirmwareZipCutShortLeavesNoFirmwareReady() throws Exception {
        await(() -> DeviceMetadata.getInstance().getDeviceList() != null);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        DeviceMetadata.getInstance().addListener(recorder("metadata", heard));
        // The firmware download answers 200 but delivers a zip that is cut short.
        server.setFirmwareCut(true);
        Robolectric.setupService(BackgroundFetchJobService.class).onStartJob(null);
        // The download runs before the listeners added later hear of the new metadata.
        await(() -> heard.contains("metadata loaded"));
        // The firmware was requested and answered. Yet no broadcast was sent and the version
        // directory lacks the required files.
        assertTrue(server.answers().contains("firmware 200"));
        assertEquals(0, firmwareBroadcasts());
        assertFalse(FirmwareInfo.hasRequiredFiles(new File(app.getCacheDir(), "Firmware/Px/1.4.0")));
    }
}
