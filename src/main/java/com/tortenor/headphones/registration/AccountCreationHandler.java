/*
 * Turns the result of an account-creation request into view callbacks and analytics for the
 * presenter it was built with. A null response counts as success: the view is told the account
 * exists, and an ACCOUNT_CREATED event with a timestamp is logged. Any non-null response carries
 * an error code. That code picks the dialog title and message ids and is logged with
 * ACCOUNT_CREATION_FAILED.
 */
package com.tortenor.headphones.registration;

import com.common.core.callback.ErrorHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;

import java.util.Date;

final class AccountCreationHandler implements ErrorHandler
{
    final AccountCreationPresenter presenter;

    AccountCreationHandler(final AccountCreationPresenter pPresenter)
    {
        super();
        presenter = pPresenter;
    }

    @Override
    public final void onResult(final Object pResponse, final Object pSource)
    {
        // The cast expects the account service to pass an AccountResponse or null; pSource is not
        // read.
        final AccountResponse response = (AccountResponse) pResponse;

        // Loading is cleared before either branch, so it resets after success and after failure
        // alike.
        presenter.setLoading(false);

        if(response == null)
        {
            presenter.view.onAccountCreated();

            presenter.analytics.logEvent(new AnalyticsEvent(
                    AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                    AnalyticsEvent.AnalyticsEventType.ACCOUNT_CREATED,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP,new Date()))
            );
        }
        else
        {
            // Both resource ids come from the same response.code through the presenter's static
            // lookups, the first used as the dialog title and the second as its message.
            presenter.view.onError(AccountCreationPresenter.getLoginErrorMessage(response.code),AccountCreationPresenter.getCreateAccountErrorMessage(response.code));
            presenter.analytics.logEvent(new AnalyticsEvent(
                    AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                    AnalyticsEvent.AnalyticsEventType.ACCOUNT_CREATION_FAILED,
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ERROR,Integer.valueOf(response.code)),
                    new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP,new Date()))
            );
        }
    }
}
