package com.tortenor.account;

/**
 * One device of an account: the shortcode (the part of the serial after the first '-'), the id
 * (the part before it) and the device's MAC address. It is the payload of registerDevice and the
 * element of the device list a sign-in returns.
 */
public final class AccountRequest
{
    public final String deviceName;
    public final String deviceId;
    public final String macAddress;

    public AccountRequest(final String pDeviceName, final String pDeviceId, final String pMacAddress)
    {
        deviceName = pDeviceName;
        deviceId = pDeviceId;
        macAddress = pMacAddress;
    }
}
