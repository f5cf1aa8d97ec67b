/*
 * Holds the sign-in form state and its dependencies for SignInFragment. The fragment pushes the
 * typed email and password in, data binding is told of changes through notifyPropertyChanged, and
 * SignInTask reads the package-private fields to call the account API, store devices and report
 * back through view.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.account.Validator;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

/**
 * Presentation logic for the sign in screen.
 */
public final class SignInPresenter extends RegistrationErrors {

    final String clientId;
    final FirebaseManager analytics;
    final AccountServiceWrapper api;
    final SharedPreferencesHelper settingsStore;
    public final SignInView view;
    public final Validator validator = new Validator();

    public String email;
    public String password;
    public boolean signingIn;

    SignInPresenter(final SignInView view, final AccountServiceWrapper api,
                    final SharedPreferencesHelper settingsStore, final FirebaseManager analytics,
                    final String clientId) {
        this.view = view;
        this.settingsStore = settingsStore;
        this.clientId = clientId;
        this.api = api;
        this.analytics = analytics;
    }

    /**
     * Skips only the very first call when nothing has been stored and both inputs are empty, so an
     * untouched form sends no change notice. Once a value is stored, every call overwrites both
     * fields and notifies.
     */
    final void setCredentials(final String email, final String password) {
        if (this.email == null && this.password == null && email.isEmpty() && password.isEmpty()) {
            return;
        }
        this.email = email;
        this.password = password;
        notifyPropertyChanged(9);
    }

    final void setSigningIn(final boolean signingIn) {
        this.signingIn = signingIn;
        notifyPropertyChanged(3);
    }

    /**
     * Requires a non-null email that Validator accepts and a non-empty password. The null checks
     * cover the state before setCredentials has stored anything.
     */
    public final boolean isCredentialsValid() {
        return email != null && validator.isValidEmail(email)
                && password != null && !password.isEmpty();
    }

    public interface SignInView {

        /**
         * When validatorWillAlsoFire is true, SignInFragment shows an invalid-email error only
         * after a delay.
         */
        void showEmailValidity(boolean validEmail, boolean validatorWillAlsoFire);

        void showSignInError(int title, int message);

        void onSignInSucceeded();

        void onDeviceNotRegistered();
    }
}
