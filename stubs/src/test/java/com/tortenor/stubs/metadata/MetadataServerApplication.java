// For tests and the start command: the app (HeadphonesApplication) on a phone whose preferences already
// point the metadata server base (PREFERENCE_KEY_DDS_BASE) at the stand-in MetadataServer. The preference is
// written before the app starts, because the app's first metadata load keeps the base it reads then.
// Use with @Config(application = MetadataServerApplication.class); the running stand-in is server().
package com.tortenor.stubs.metadata;

import android.preference.PreferenceManager;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.HeadphonesApplication;
import java.io.IOException;

public class MetadataServerApplication extends HeadphonesApplication {
    private static MetadataServer server;

    public static MetadataServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            // A fresh process: nothing of an earlier test's app stays.
            AppTestRunner.clearSingletons();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // One stand-in per app start; the one of the previous start is stopped.
        if (server != null) {
            server.stop();
        }
        try {
            server = MetadataServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(MetadataServer.PREFERENCE_KEY_DDS_BASE, server.baseUrl()).commit();
        super.onCreate();
    }
}
