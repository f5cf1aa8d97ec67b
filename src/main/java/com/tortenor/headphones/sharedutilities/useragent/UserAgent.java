/*
 * Prefixes the system http.agent string with the client identifier and app version.
 */
package com.tortenor.headphones.sharedutilities.useragent;

public final class UserAgent {

    public static String build(String clientIdentifier) {
        return String.format("%s/%s %s", clientIdentifier, "1.3.4.61", System.getProperty("http.agent"));
    }
}
