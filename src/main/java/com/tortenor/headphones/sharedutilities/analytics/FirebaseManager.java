/*
 * Wraps Firebase Analytics and Messaging in a process-wide singleton: init builds it once from a
 * context, and getInstance throws until that has happened. Events built as AnalyticsEvent are
 * flattened into a Bundle keyed by value title keys and logged under the event type's name, and
 * screen views are posted to the main thread. The user's analytics choice is stored under one
 * preference key, read when the instance is built and written by setAnalyticsEnabled, so it
 * survives restarts. Crashlytics setup is a separate static step that needs no instance.
 */
package com.tortenor.headphones.sharedutilities.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class FirebaseManager
{
	private static FirebaseManager instance = null;
	/**
	 * A session ends after one hour without activity.
	 */
	private static final long SESSION_TIMEOUT_MILLIS = TimeUnit.HOURS.toMillis(1);

	private final FirebaseAnalytics firebaseAnalytics;
	/**
	 * Stays null when FirebaseMessaging.getInstance throws IllegalStateException in the
	 * constructor, in which case subscribeToTopic does nothing.
	 */
	private FirebaseMessaging messaging;

	private FirebaseManager(final Context context)
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.setSessionTimeoutDuration(SESSION_TIMEOUT_MILLIS);
		try
		{
			this.messaging = FirebaseMessaging.getInstance();
		}
		catch(IllegalStateException e)
		{
			// messaging stays null
		}

		// Only a false preference changes anything here; when it is true, collection keeps
		// whatever state Firebase already has.
		final boolean analyticsEnabledPreference =
				SharedPreferencesHelper.getInstance().getValue("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", Boolean.class);
		if(!analyticsEnabledPreference)
		{
			firebaseAnalytics.setAnalyticsCollectionEnabled(false);
		}
	}

	public static FirebaseManager getInstance()
	{
		// There is no lazy creation because building the instance needs a Context, so init must
		// run first.
		if(instance == null)
		{
			throw new RuntimeException("FirebaseManager had not been initialised. Call init passing in context");
		}
		return instance;
	}

	public static void init(Context context)
	{
		// Locking the class makes concurrent init calls create a single instance; contexts passed
		// after the first call are ignored.
		synchronized(FirebaseManager.class)
		{
			if(instance == null)
			{
				instance = new FirebaseManager(context);
			}
		}
	}

	private void logCurrentScreen(final Activity activity, final AnalyticsScreen screen)
	{
		firebaseAnalytics.setCurrentScreen(activity, screen.screenName, null);
	}

	public static void initCrashlytics(Context applicationContext)
	{
		// Fabric receives the application-level context even when an Activity is passed in.
		Fabric.with(applicationContext.getApplicationContext(), new Crashlytics());
	}

	public enum AnalyticsScreen
	{
		PERMISSIONS("permissions"),
		READY_TO_GO("ready_to_go"),
		TURN_ON_BLUETOOTH("turn_on_bluetooth"),
		SEARCHING_FOR_DEVICE("searching_for_device"),
		CONNECTING("connecting"),
		MANUAL_PAIRING("manual_pairing"),
		DASHBOARD("dashboard"),
		DEVICE_INFO("device_info"),
		RENAME("rename"),
		ARTICLES_LIST("articles_list"),
		ARTICLE("article"),
		REGISTRATION_START("registration_start"),
		SIGN_IN("sign_in"),
		REGISTER_DEVICE("register_device"),
		REGISTER_SUCCESS("register_success"),
		FORGOT_PASSWORD("forgot_password"),
		PASSWORD_RESET_SENT("password_reset_sent"),
		CREATE_ACCOUNT("create_account"),
		ACCOUNT_CREATED_SUCCESS("account_created_success"),
		FIRMWARE_UPDATE_SUCCESS("firmware_update_success");

		final String screenName;

		AnalyticsScreen(String name)
		{
			this.screenName = name;
		}
	}

	public void trackScreen(final Activity activity, final AnalyticsScreen screen)
	{
		// The call is posted to the main thread's looper, so it runs later and trackScreen can be
		// called from any thread.
		new Handler(Looper.getMainLooper()).post(() -> logCurrentScreen(activity, screen));
	}

	public void logEvent(final AnalyticsEvent event)
	{
		final Bundle bundle = new Bundle();
		// The component is sent as an ordinary string parameter under the fixed key "component",
		// while the event type becomes the event name further down.
		bundle.putString("component", event.component.componentName);

		for(final AnalyticsValue analyticsValue : event.getValues())
		{
			if(analyticsValue.value instanceof String)
			{
				bundle.putString(analyticsValue.title.key, (String) analyticsValue.value);
			}
			else if(analyticsValue.value instanceof Integer)
			{
				bundle.putInt(analyticsValue.title.key, (Integer) analyticsValue.value);
			}
			else if(analyticsValue.value instanceof Boolean)
			{
				bundle.putBoolean(analyticsValue.title.key, (Boolean) analyticsValue.value);
			}
			else if(analyticsValue.value instanceof Double)
			{
				bundle.putDouble(analyticsValue.title.key, (Double) analyticsValue.value);
			}
			else if(analyticsValue.value instanceof Float)
			{
				bundle.putFloat(analyticsValue.title.key, (Float) analyticsValue.value);
			}
			else if(analyticsValue.value instanceof Date)
			{
				// Formats year-month-day and 24-hour time to the second in the device's default
				// time zone; Locale.ROOT keeps digits and separators the same whatever the user's
				// locale.
				final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
				final String formattedDate = dateFormat.format((Date) analyticsValue.value);
				bundle.putString(analyticsValue.title.key, formattedDate);
			}
			else
			{
				return;
			}
		}
		// Reached only after every value has been copied into the bundle.
		firebaseAnalytics.logEvent(event.eventType.eventName, bundle);
	}

	public void subscribeToTopic(String topic)
	{
		try
		{
			// IllegalArgumentException and a null messaging client are both swallowed, so a failed
			// subscription produces no error for the caller.
			messaging.subscribeToTopic(topic);
		}
		catch(IllegalArgumentException e)
		{
			// ignored
		}
		catch(NullPointerException e)
		{
			// messaging was not initialised
		}
	}

	public void setAnalyticsEnabled(boolean enabled){
		// Storing the choice first means the next construction of FirebaseManager, such as after a
		// restart, applies the same setting.
		SharedPreferencesHelper.getInstance().putValue("com.tortenor.headphones.ALLOW_ANALYTICS_PREFERENCE", enabled, Boolean.class);
		firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
	}
}
