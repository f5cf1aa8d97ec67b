/*
 * Holds what a device-registration request needs, namely model, device code and MAC address. It
 * also holds the view, account wrapper, preferences helper and analytics that RegisterDeviceTask
 * and DeviceRegistrationHandler read through package access. setLoading stores the flag and raises
 * binding change id 3.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

public final class DeviceRegistrationPresenter extends RegistrationErrors
{
    interface DeviceRegistrationView
    {
        void onRegistered();
        void onError(final int pTitleID, final int pDescriptionID);
    }

    final DeviceRegistrationView view;
    final AccountServiceWrapper accountManager;
    final SharedPreferencesHelper sharedUtilities;
    final String model;
    final String deviceCode;
    final String macAddress;
    final FirebaseManager analytics;

    public boolean loading;

    DeviceRegistrationPresenter(final String pModel, final String pDeviceCode, final String pMacAddress, final DeviceRegistrationView pView, final AccountServiceWrapper pAccountManager, final SharedPreferencesHelper pSharedUtilities, final FirebaseManager pAnalytics)
    {
        view = pView;
        accountManager = pAccountManager;
        sharedUtilities = pSharedUtilities;
        analytics = pAnalytics;
        model = pModel;
        // NUL characters are removed so they do not reach the '-' split or the short code;
        // "AB-12\0\0" becomes "AB-12".
        deviceCode = pDeviceCode.replace("\0","");
        macAddress = pMacAddress;
    }

    final void setLoading(final boolean pLoading)
    {
        loading = pLoading;
        notifyPropertyChanged(3);
    }
}
