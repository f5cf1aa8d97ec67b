/*
 * Base type for every event a Discoverer reports, such as DiscoveredDevice.
 */
package com.tortenor.devicelibrary.discovery;

public abstract class DiscoveryEvent {
}
