/*
 * Declares the three device identity strings, model name, serial number and MAC address, that a
 * provider returns.
 */
package com.tortenor.headphones.registration;

interface DeviceInfoSource
{
    String getModelName();
    String getSerialNumber();
    String getMacAddress();
}
