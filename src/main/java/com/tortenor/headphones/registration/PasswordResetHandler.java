/*
 * Handles the response to a password-reset request. A null response, or one whose code equals the
 * INVALID_USER ordinal, leads to onResetSuccess; any other code shows a dialog with title and
 * message ids taken from it. A PASSWORD_RESET event is logged on every outcome with VALID true
 * only for a null response, so an unknown user sees success but is logged as VALID false.
 */
package com.tortenor.headphones.registration;

import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.account.ResultCode;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;

import java.util.Date;

final class PasswordResetHandler extends ResponseHandler
{
    final PasswordResetPresenter presenter;

    PasswordResetHandler(final PasswordResetPresenter pPresenter)
    {
        super();
        presenter = pPresenter;
    }

    @Override
    public final void onResponse(final Object pResponse)
    {
        final AccountResponse response = (AccountResponse) pResponse;

        presenter.setLoading(false);

        // an unknown user is reported as success as well
        if(response == null || response.code == ResultCode.INVALID_USER.ordinal())
        {
            presenter.view.onResetSuccess();
        }
        else
        {
            presenter.view.onError(PasswordResetPresenter.getLoginErrorMessage(response.code),PasswordResetPresenter.getCreateAccountErrorMessage(response.code));
        }

        presenter.analytics.logEvent(new AnalyticsEvent(
                    AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                    AnalyticsEvent.AnalyticsEventType.PASSWORD_RESET,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.VALID,Boolean.valueOf(response == null)),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP,new Date()))
            );
    }
}
