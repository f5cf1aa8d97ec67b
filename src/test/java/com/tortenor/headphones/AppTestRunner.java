package com.tortenor.headphones;

import android.os.AsyncTask;
import com.tortenor.devicelibrary.bonded.BondedDeviceTracker;
import com.tortenor.devicelibrary.connect.DeviceConnectionManager;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric keeps static state between tests of one run, while a phone starts every process
 * afresh: after each test the app's process-wide singletons are cleared, so the next test's
 * Application sets them up again as the app does on start.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[] SINGLETONS = {
        "com.tortenor.headphones.registration.AccountManagerHelper",
        "com.tortenor.headphones.sharedutilities.metadata.ProcessLifecycleManager",
        "com.tortenor.headphones.sharedutilities.metadata.FirmwareDownload",
        "com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata",
        "com.tortenor.headphones.sharedutilities.display.FontManager",
        "com.tortenor.headphones.sharedutilities.content.ArticlesMetadata",
        "com.tortenor.headphones.sharedutilities.ViewUtils",
        "com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper",
        "com.tortenor.headphones.sharedutilities.analytics.FirebaseManager",
        "com.tortenor.devicelibrary.util.DiscoveryHelper",
        "com.google.firebase.messaging.FirebaseMessaging",
        "com.google.firebase.iid.FirebaseInstanceId",
        "com.google.firebase.analytics.FirebaseAnalytics",
        "io.fabric.sdk.android.Fabric",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /**
     * Clears the singletons; also called as a test's app starts, since work of the previous test
     * that outlived it may have set one up again.
     */
    public static void clearSingletons() throws ReflectiveOperationException {
        ClassLoader loader = AppTestRunner.class.getClassLoader();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name, true, loader).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            // Background work of the test's app (metadata loads re-init the preferences helper)
            // ends before the singletons are cleared.
            ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long deadline = System.currentTimeMillis() + 10000;
            try {
                Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
                Field queued = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
                active.setAccessible(true);
                queued.setAccessible(true);
                while ((background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                        || active.get(AsyncTask.SERIAL_EXECUTOR) != null
                        || !((Collection<?>) queued.get(AsyncTask.SERIAL_EXECUTOR)).isEmpty())
                        && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            try {
                // Each test's app adds its foreground observer to the one process lifecycle owner.
                Class<?> lifecycle = Class.forName(
                        "com.tortenor.headphones.sharedutilities.metadata.ProcessLifecycleManager", true, getClass().getClassLoader());
                Field instance = lifecycle.getDeclaredField("instance");
                instance.setAccessible(true);
                if (instance.get(null) != null) {
                    lifecycle.getMethod("unregisterObserver").invoke(instance.get(null));
                }
                // The connection manager's bonded-device poll would run on into the next test.
                Field helper = DiscoveryHelper.class.getDeclaredField("instance");
                helper.setAccessible(true);
                if (helper.get(null) != null) {
                    Object manager = ((DiscoveryHelper) helper.get(null)).deviceRepository;
                    Field tracker = DeviceConnectionManager.class.getDeclaredField("bondedTracker");
                    tracker.setAccessible(true);
                    ((BondedDeviceTracker) tracker.get(manager)).executor.shutdownNow();
                }
                clearSingletons();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
