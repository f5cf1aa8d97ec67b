/*
 * Runs the sign-in screen as the view half of SignInPresenter. The layout is bound to the
 * presenter, the typed credentials are pushed into it with setCredentials on restore and resume,
 * and the submit button hands it to a background task that calls the account API. The presenter is
 * created in onActivityCreated, after onCreateView, so code that reads presenter must not run
 * before then. Results come back through the SignInView callbacks, which finish the activity, move
 * to device registration or show an error dialog. A main-looper Handler delays the email error,
 * and onDetach clears its pending callbacks.
 */
package com.tortenor.headphones.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tortenor.account.AccountRequest;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.RegistrationFormBinding;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

/**
 * Onboarding sign in screen fragment.
 */
public final class SignInFragment extends RegistrationFragment implements SignInPresenter.SignInView {

    /**
     * The last scheduled showEmailError callback, kept so that a later validity report can cancel
     * it before it fires.
     */
    private Runnable pendingErrorCheck;
    private RegistrationFormBinding binding;
    private SignInPresenter presenter;
    private Handler handler;
    /**
     * The latest email validity reported by the presenter. It is saved under "validEmail" so the
     * error state survives recreation.
     */
    private boolean emailValid;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        // The cast assumes the generated binding for fragment_sign_in is RegistrationFormBinding.
        // The error text opens forgot-password, and the password field's editor action can trigger
        // submit.
        binding = (RegistrationFormBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sign_in, container, false);
        binding.errorText.setOnClickListener(this::openForgotPassword);
        binding.submitButton.setOnClickListener(this::startSignIn);
        binding.passwordInput.setOnEditorActionListener(this::onEditorAction);
        // A main-looper handler for the delayed email error. It must exist before
        // showEmailValidity runs, because that method posts to it.
        handler = new Handler(Looper.getMainLooper());
        toolbarListener.onStringChanged(getString(R.string.CTA_011));
        toolbarListener.onBooleanChanged(true);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.SIGN_IN);
        return binding.getRoot();
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is null on first creation. On recreation the restored field text is
        // pushed into the presenter, which onActivityCreated has already built.
        if (savedInstanceState != null) {
            String email = binding.emailInput.getText().toString();
            presenter.setCredentials(email, binding.passwordInput.getText().toString());
            // Saved validity is applied only when an email was restored, and with no delay, so an
            // empty field never shows a stale error.
            if (!email.isEmpty()) {
                emailValid = savedInstanceState.getBoolean("validEmail");
                showEmailValidity(emailValid, false);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onViewStateRestored.
        outState.putBoolean("validEmail", emailValid);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is built here with the account helper, settings store, analytics and the
        // device serial number, which is its clientId. The binding receives it as its view model,
        // so bound views read its fields.
        presenter = new SignInPresenter(this, AccountManagerHelper.getInstance(),
                SharedPreferencesHelper.getInstance(), firebase,
                registrationInfoProvider.getSerialNumber());
        binding.setViewModel(presenter);
    }

    @Override
    public final void onPause() {
        // Hides the keyboard before the screen leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-syncs the presenter with the field contents, which may have changed while the
        // fragment was paused.
        if (presenter != null) {
            presenter.setCredentials(binding.emailInput.getText().toString(),
                    binding.passwordInput.getText().toString());
        }
    }

    @Override
    public final void onDetach() {
        // Removes every pending callback, including a delayed email error, so none of them touches
        // the binding after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Each call first cancels the previous pending error, so only the latest validity counts. A
     * valid email clears the error at once. An invalid one shows it after 2000 ms when delayed is
     * true, otherwise on the next pass of the main loop.
     */
    @Override
    public final void showEmailValidity(final boolean valid, final boolean delayed) {
        emailValid = valid;
        handler.removeCallbacks(pendingErrorCheck);
        if (valid) {
            binding.emailLayout.setErrorEnabled(false);
        } else {
            pendingErrorCheck = this::showEmailError;
            handler.postDelayed(pendingErrorCheck, delayed ? 2000L : 0L);
        }
    }

    private void showEmailError() {
        binding.emailLayout.setError(getString(R.string.REG_002_04));
        binding.emailLayout.setErrorEnabled(true);
    }

    /**
     * The sign-in task's callback calls this, and dialogs must be shown on the main thread, so the
     * work is posted there.
     */
    @Override
    public final void showSignInError(final int title, final int message) {
        new Handler(Looper.getMainLooper()).post(() -> showErrorDialog(title, message));
    }

    /**
     * Called when sign-in succeeds but the serial number is not among the account's stored
     * devices. It replaces this screen with device registration, passing the typed email, and
     * keeps sign-in on the back stack. It returns quietly if the fragment is detached.
     */
    @Override
    public final void onDeviceNotRegistered() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragment_container, DeviceRegistrationFragment.newInstance(deviceIdentifier,
                        binding.emailInput.getText().toString()))
                .addToBackStack(null).commit();
    }

    /**
     * Reports RESULT_OK with an empty Intent and closes the activity. Nothing happens if the
     * fragment is already detached.
     */
    @Override
    public final void onSignInSucceeded() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    /**
     * Done submits only when the presenter reports a valid email and a non-empty password.
     * Returning false lets the default editor handling for the action go on.
     */
    private boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && presenter.isCredentialsValid()) {
            binding.submitButton.callOnClick();
        }
        return false;
    }

    private void startSignIn(final View v) {
        // Each tap starts a new task on the shared thread-pool executor, with the presenter as its
        // only parameter.
        new SignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presenter);
    }

    private void openForgotPassword(final View v) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle arguments = new Bundle();
        // The device identifier is passed under this key for ForgotPasswordFragment to read from
        // its arguments.
        arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Skipped when the fragment has no context. The positive button has no listener, so it only
     * dismisses the dialog. Its colour is set after show() because AlertDialog buttons do not
     * exist until the dialog is shown.
     */
    private void showErrorDialog(final int title, final int message) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.HeadphonesDialogDark)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.CTA_003, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null)
        );
    }

    /**
     * The class is static, so it holds no reference to the fragment and reaches the view only
     * through presenter.view. doInBackground only starts the API call and returns; the outcome is
     * handled in the callback, which may run after the task has finished.
     */
    private static final class SignInTask extends AsyncTask<SignInPresenter, Void, Void> {

        @Override
        protected Void doInBackground(final SignInPresenter... params) {
            SignInPresenter presenter = params[0];
            // signingIn is raised before the call and lowered first thing in the callback,
            // whatever the result.
            presenter.setSigningIn(true);
            presenter.api.signIn(presenter.email, presenter.password, new com.common.core.callback.ErrorHandler() {
                @Override
                public final void onResult(final Object error, final Object result) {
                    // A null error object means success, and result is then treated as the
                    // account's list of devices.
                    com.common.core.error.AccountResponse signInResponse = (com.common.core.error.AccountResponse) error;
                    List<AccountRequest> data = (List<AccountRequest>) result;
                    presenter.setSigningIn(false);
                    if (signInResponse == null) {
                        // Every returned device is stored before the check below, so the lookup
                        // for this headset's serial number sees the account's devices.
                        for (AccountRequest account : data) {
                            presenter.settingsStore.addRegisteredDevice(account.deviceId, account.deviceName);
                        }
                        if (presenter.settingsStore.isRegisteredDevice(presenter.clientId)) {
                            presenter.view.onSignInSucceeded();
                        } else {
                            presenter.view.onDeviceNotRegistered();
                        }
                        // Logs a successful sign-in with its provider value and the current time.
                        presenter.analytics.logEvent(new AnalyticsEvent(
                                AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                                AnalyticsEvent.AnalyticsEventType.SIGN_IN,
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.PROVIDER, "RED"),
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP, new Date())
                        ));
                    } else {
                        // The response code selects both the dialog title resource and the message
                        // resource.
                        presenter.view.showSignInError(SignInPresenter.getLoginErrorMessage(signInResponse.code),
                                SignInPresenter.getCreateAccountErrorMessage(signInResponse.code));
                        // Logs the failure with its error code and the current time.
                        presenter.analytics.logEvent(new AnalyticsEvent(
                                AnalyticsEvent.AnalyticsComponent.REGISTRATION,
                                AnalyticsEvent.AnalyticsEventType.SIGN_IN_FAILED,
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.ERROR, signInResponse.code),
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.TIMESTAMP, new Date())
                        ));
                    }
                }
            });
            return null;
        }
    }
}
