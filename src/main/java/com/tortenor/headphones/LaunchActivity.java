package com.tortenor.headphones;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.core.oob.AppOOBActivity;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

/**
 * The launcher entry. It shows nothing itself: the first run goes to the first-launch screens,
 * every later run to discovery.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started on top of a running task, for example from the firmware notification: finishing
        // brings that task back as it was.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // AppOOBActivity stores the flag once its last screen is done. Missing means false.
        final boolean completedFirstLaunch = SharedPreferencesHelper.getInstance()
                .getValue("com.tortenor.headphones.PREFERENCE_KEY_COMPLETED_FIRST_LAUNCH_130", Boolean.class);
        final Intent intent = new Intent(this, completedFirstLaunch ? DiscoveryActivity.class : AppOOBActivity.class);
        startActivity(intent);
        finish();
    }
}
