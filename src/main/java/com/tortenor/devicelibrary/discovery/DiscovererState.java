/*
 * Lifecycle states; BleDiscoverer reports STARTED, STOPPED and ERROR.
 */
package com.tortenor.devicelibrary.discovery;

public enum DiscovererState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    ERROR;

}
