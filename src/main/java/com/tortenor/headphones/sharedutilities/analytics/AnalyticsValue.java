/*
 * Pairs a value of any type with a title whose key becomes the bundle key when
 * FirebaseManager.logEvent copies it into an event. That method picks the Bundle put call from the
 * value's runtime class and handles String, Integer, Boolean, Double, Float and Date, sending a
 * Date as formatted text.
 */
package com.tortenor.headphones.sharedutilities.analytics;

public final class AnalyticsValue<T>
{
    final T value;
    final AnalyticsValueTitle title;

    public AnalyticsValue(final AnalyticsValueTitle valueTitle, final T value)
    {
        this.title = valueTitle;
        this.value = value;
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
        // The type parameter is not checked at run time, so values are compared through equals
        // alone; an Integer 5 and a Long 5 under the same title are unequal.
        final AnalyticsValue that = (AnalyticsValue) another;
        return this.title == that.title
                && this.value.equals(that.value);
    }

    @Override
    public final int hashCode()
    {
        // Uses the same fields as equals, so equal values always hash alike.
        int result = this.title.hashCode();
        result = 31 * result + this.value.hashCode();
        return result;
    }

    @Override
    public final String toString()
    {
        return "AnalyticsValue{"
                + "mValueTitle=" + this.title + ""
                + ", mValue=" + this.value
                + '}';
    }

    public enum AnalyticsValueTitle
    {
        GRANTED("granted"),
        TIME("time"),
        TIMESTAMP("timestamp"),
        ENABLED("enabled"),
        MODE("mode"),
        VALUE("value"),
        BYTE_LENGTH("byte_length"),
        CHARACTER_LENGTH("character_length"),
        VERSION("version"),
        ERROR("error"),
        PROVIDER("provider"),
        MODEL("model"),
        VALID("valid"),
        METADATA_IDENTIFIER("metadata_identifier"),
        RSSI("rssi"),
        NUMBER_OF_PAIRING_CANDIDATES("number_of_pairing_candidates"),
        STAGE("stage"),
        DISCOVERY_STATE("discovery_state"),
        DISCOVERER_ERROR_CODE("discoverer_error"),
		CSR_VERSION("csr_version"),
        HAS_EMPTY_SERVICE("has_empty_service"),
        STATUS_CODE("status_code"),
        RETRY("retry"),
        LAST_STATE("last_state"),
        BOND_STATE("bond_state"),
        TYPE("type"),
        UUID("uuid"),
        RETRY_SUCCESS("retry_success"),
        SERVICE_COUNT("service_count");

        /**
         * Bundle key for the value; keys need not match constant names, for example
         * DISCOVERER_ERROR_CODE uses "discoverer_error".
         */
        final String key;

        AnalyticsValueTitle(final String key)
        {
            this.key = key;
        }
    }
}
