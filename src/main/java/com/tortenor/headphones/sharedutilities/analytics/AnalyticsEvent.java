/*
 * Describes one analytics event as a component, an event type and a list of titled values, which
 * FirebaseManager.logEvent turns into a Firebase event named by the type's eventName, carrying the
 * component's componentName and each value under its title key. Equality and hashing cover all
 * three parts and compare the values element by element, so two events built from equal inputs
 * behave as the same key in maps and sets.
 */
package com.tortenor.headphones.sharedutilities.analytics;

import java.util.Arrays;

public final class AnalyticsEvent
{
    final AnalyticsComponent component;
    final AnalyticsEventType eventType;
    /**
     * Holds the varargs array exactly as the constructor received it; a call with no trailing
     * arguments leaves an empty array.
     */
    private final AnalyticsValue[] values;

    public AnalyticsEvent(final AnalyticsComponent component, final AnalyticsEventType eventType, final AnalyticsValue... analyticsValues)
    {
        this.eventType = eventType;
        this.component = component;
        this.values = analyticsValues;
    }

    /**
     * Returns a shallow copy, so a caller reordering or replacing entries leaves this event
     * unchanged, while the AnalyticsValue objects themselves are shared.
     */
    final AnalyticsValue[] getValues()
    {
        return values.clone();
    }

    @Override
    public final boolean equals(final Object another)
    {
        if(this == another)
        {
            return true;
        }
        if(another == null || getClass() != another.getClass())
        {
            return false;
        }
        final AnalyticsEvent that = (AnalyticsEvent) another;
        // Enums compare by identity; Arrays.equals pairs values by position using
        // AnalyticsValue.equals, so the same values in a different order make two events unequal.
        return this.eventType == that.eventType
                && this.component == that.component
                && Arrays.equals(this.values, that.values);
    }

    @Override
    public final int hashCode()
    {
        // Feeds the same three parts as equals into the usual multiply-by-31 scheme, so equal
        // events always get equal hash codes.
        int result = this.eventType.hashCode();
        result = 31 * result + this.component.hashCode();
        result = 31 * result + Arrays.hashCode(this.values);
        return result;
    }

    @Override
    public final String toString()
    {
        return "AnalyticsEvent{"
                + "mEventType=" + this.eventType + ""
                + ", mComponent=" + this.component + ""
                + ", mAnalyticsValues=" + Arrays.toString(this.values)
                + '}';
    }

    public enum AnalyticsComponent
    {
        OOB("oob"),
        ANDROID_INTERNAL("android_internal"),
        DISCOVERY("discovery"),
        DEVICE_MANAGEMENT("device_management"),
        FIRMWARE("firmware"),
        REGISTRATION("registration"),
        ARTICLES("articles");

        /**
         * Sent as the value of the "component" bundle entry by FirebaseManager.logEvent.
         */
        final String componentName;

        AnalyticsComponent(final String name)
        {
            this.componentName = name;
        }
    }

    public enum AnalyticsEventType
    {
        LOCATION_PERMISSION("location_permission"),
        NEW_DEVICE("new_device"),
        EXISTING_DEVICE("existing_device"),
        PAIRED("paired"),
        CONNECT("connect"),
        ENVIRONMENT_FILTER("environment_filter"),
        ANC("anc"),
        VOICE_PASS_THROUGH("voice_pass_through"),
        WEAR_SENSOR("wear_sensor"),
        SENSITIVITY("sensitivity"),
        AUTOPLAY_ON_WAKE("autoplay_on_wake"),
        FACTORY_RESET("factory_reset"),
        RENAME("rename"),
        FIRMWARE_UPDATE_STARTED("firmware_update_started"),
        FIRMWARE_UPDATE_FINISHED("firmware_update_finished"),
        FIRMWARE_FIRMWARE_UPDATE_FAILED("firmware_update_failed"),
        SIGN_IN("sign_in"),
        SIGN_IN_FAILED("sign_in_failed"),
        ACCOUNT_CREATED("account_created"),
        ACCOUNT_CREATION_FAILED("account_creation_failed"),
        DEVICE_REGISTERED("device_registered"),
        REGISTRATION_FAILED("registration_failed"),
        PASSWORD_RESET("password_reset"),
        ARTICLE_ENTERED("article_entered"),
        ARTICLE_READ("article_read"),
		DISCONNECT_WITH_ERROR("disconnect_with_error"),
        CHARACTERISTIC_FAILURE("characteristic_failure"),
        NO_DISCOVERY("no_discovery"),
        /**
         * The string, not the constant name, becomes the logged event name, and for these service
         * discovery types the two differ.
         */
        SERVICE_DISCOVERY_FAILURE("service_discovery_failure_completing"),
        SERVICE_DISCOVERY_START_FAILURE("service_discovery_failure_starting"),
        SERVICE_DISCOVERY_UNEXPECTED_TABLE("service_discovery_unexpected_table");

        /**
         * Used as the Firebase event name by FirebaseManager.logEvent.
         */
        final String eventName;

        AnalyticsEventType(final String name)
        {
            this.eventName = name;
        }
    }
}
