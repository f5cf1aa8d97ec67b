package com.tortenor.headphones;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.account.service.SignInService;
import com.tortenor.devicelibrary.connect.DeviceConnectionManager;
import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.registration.AccountManagerHelper;
import com.tortenor.headphones.sharedutilities.NotificationChannels;
import com.tortenor.headphones.sharedutilities.analytics.DeviceEventFactory;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareDownload;
import com.tortenor.headphones.sharedutilities.metadata.ProcessLifecycleManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

/**
 * Sets up the process-wide singletons before any activity, service or receiver runs, since the
 * system may start any of them directly. Each step needs the ones before it.
 */
public class HeadphonesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The default preferences: the metadata fetcher and the connection manager use the same
        // file.
        SharedPreferencesHelper.init(PreferenceManager.getDefaultSharedPreferences(this));

        // Reads the analytics choice from the preferences. Crash reporting is only started by the
        // opt-in itself, so it is started again here on every later launch.
        FirebaseManager.init(this);
        if (SharedPreferencesHelper.getInstance().getValue("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", Boolean.class)) {
            FirebaseManager.initCrashlytics(this);
        }

        // Loading the device metadata starts a firmware download, so FirmwareDownload comes first.
        FirmwareDownload.init(this);
        DeviceMetadata.init(this);
        ArticlesMetadata.init(this);

        // The account client talks to the in-process sign-in service.
        AccountManagerHelper.init(new AccountServiceWrapper(new SignInService()));

        // Runs here on the main thread, where the BLE discoverer makes its Handler.
        DiscoveryHelper.getInstance().init(this);
        // Reports GATT failures of every device the connection manager opens.
        ((DeviceConnectionManager) DiscoveryHelper.getInstance().deviceRepository).recordParser =
                new DeviceEventFactory(FirebaseManager.getInstance());

        // Refreshes the metadata each time the app comes to the foreground.
        ProcessLifecycleManager.init(ProcessLifecycleOwner.get()).registerObserver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.deleteOldChannels(this);
        }
    }
}
