/*
 * Handles the response to a device-registration request. A null response is success: the id and
 * short code split from the device code are stored as a registered device. A DEVICE_REGISTERED
 * event with model and timestamp is logged, and the view is told to move on. Any other response
 * logs REGISTRATION_FAILED with its code and the model, then shows a dialog whose title and
 * message ids both come from that code.
 */
package com.tortenor.headphones.registration;

import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;

import java.util.Date;

final class DeviceRegistrationHandler extends ResponseHandler
{
    final DeviceRegistrationPresenter presenter;
    /**
     * prefix is the id before the '-' in the device code and suffix the short code after it, as
     * RegisterDeviceTask passes them.
     */
    final String prefix;
    final String suffix;

    DeviceRegistrationHandler(final DeviceRegistrationPresenter pPresenter, final String pPrefix, final String pSuffix)
    {
        super();
        presenter = pPresenter;
        prefix = pPrefix;
        suffix = pSuffix;
    }

    @Override
    public final void onResponse(final Object pResponse)
    {
        final AccountResponse response = (AccountResponse) pResponse;

        presenter.setLoading(false);

        if(response == null)
        {
            // The device is stored before the view is told, so the record exists by the time
            // onRegistered runs.
            presenter.sharedUtilities.addRegisteredDevice(prefix,suffix);

            presenter.analytics.logEvent(new AnalyticsEvent(
                        AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                        AnalyticsEvent.AnalyticsEventType.DEVICE_REGISTERED,
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL,presenter.model),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP,new Date()))
            );

            presenter.view.onRegistered();
        }
        else
        {
            presenter.analytics.logEvent(new AnalyticsEvent(
                        AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                        AnalyticsEvent.AnalyticsEventType.REGISTRATION_FAILED,
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ERROR,Integer.valueOf(response.code)),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL,presenter.model),
                        new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP,new Date()))
            );

            presenter.view.onError(DeviceRegistrationPresenter.getLoginErrorMessage(response.code),DeviceRegistrationPresenter.getCreateAccountErrorMessage(response.code));
        }
    }
}
