/*
 * Holds the email and loading state behind the forgot-password screen, plus the view, account
 * wrapper and analytics that ResetPasswordTask and PasswordResetHandler reach through package
 * access. setLoading stores the flag and raises binding change id 3.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.account.Validator;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class PasswordResetPresenter extends RegistrationErrors
{
    public interface PasswordResetView
    {
        void onResetSuccess();
        void onValidation(final boolean pValid, final boolean pDelayed);
        void onError(final int pTitleId, final int pMessageId);
    }

    final FirebaseManager analytics;
    final AccountServiceWrapper accountManager;
    public final PasswordResetView view;

    public boolean loading;
    public final Validator validator;

    public String email;

    PasswordResetPresenter(final AccountServiceWrapper pAccountManager, final PasswordResetView pPasswordResetView, final FirebaseManager pAnalytics)
    {
        accountManager = pAccountManager;
        view = pPasswordResetView;
        analytics = pAnalytics;

        validator = new Validator();
    }

    final void setLoading(final boolean pLoading)
    {
        loading = pLoading;
        notifyPropertyChanged(3);
    }
}
