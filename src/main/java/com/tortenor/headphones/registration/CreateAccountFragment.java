/*
 * Collects sign-up details and starts account creation in the background. onCreateView binds the
 * form to an AccountCreationPresenter, which reports back through the AccountCreationView methods:
 * onValidation and onPasswordValidation schedule error styling on a main-thread Handler, onError
 * posts a dialog, and onAccountCreated replaces this screen with AccountSuccessFragment. The
 * country is picked from a dialog of display names, preset from the device locale. Submitting runs
 * CreateAccountTask on the thread pool; it maps the chosen display name back to a country code and
 * asks the presenter's account manager to create the account. The two validity flags survive
 * recreation through the saved state.
 */
package com.tortenor.headphones.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.tortenor.account.RegistrationData;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.RegistrationBinding;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * Fragment for performing account creation functionality
 */
public final class CreateAccountFragment extends RegistrationFragment
        implements AccountCreationPresenter.AccountCreationView {
    private EditText passwordField;
    private TextInputLayout emailLayout;
    private AutoCompleteTextView countryField;
    private EditText emailField;
    private EditText firstNameField;
    private EditText lastNameField;
    /**
     * Main-looper handler for the delayed error styling. onDetach clears every pending callback on
     * it, so none runs after the fragment leaves its activity.
     */
    private Handler handler;
    private CheckBox marketingCheckBox;
    /**
     * Kept so that a newer password validation result can cancel this runnable with
     * removeCallbacks before it fires.
     */
    private Runnable passwordErrorRunnable;
    /**
     * Same role as passwordErrorRunnable, for the email error.
     */
    private Runnable emailErrorRunnable;
    private ConstraintLayout rootLayout;
    private TextView passwordErrorText;
    private ArrayAdapter<String> countryAdapter;
    private AlertDialog countryDialog;
    /**
     * A mutated copy of the password field's first background, restored when a valid password
     * changes focus. It is null if that drawable has no constant state.
     */
    private Drawable defaultPasswordBackground;
    /**
     * Last validation results. onSaveInstanceState saves them and onViewStateRestored reapplies
     * them.
     */
    private boolean validEmail;
    private boolean validPassword;
    private AccountCreationPresenter presenter;

    private void showEmailError() {
        // Runs from emailErrorRunnable, either at once or 2000 ms after a failing animated result.
        emailLayout.setError(getString(R.string.REG_002_04));
        emailLayout.setErrorEnabled(true);
    }

    /**
     * This is the delayed half of onPasswordValidation. It colours both the field tint and the hint text
     * red.
     */
    private void showPasswordError() {
        final int colorRed = androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color
                .edit_text_error, null);
        final ColorStateList csl = ColorStateList.valueOf(colorRed);
        passwordField.setBackgroundTintList(csl);
        passwordErrorText.setTextColor(colorRed);
    }

    /**
     * The presenter gets the display name, not a country code. CreateAccountTask turns it into a
     * code later.
     */
    private void onCountrySelected(final DialogInterface dialog, final int which) {
        // which indexes countryAdapter, the same list that fills the dialog rows.
        final String country = countryAdapter.getItem(which);
        setCountry(country);
        presenter.setCountry(country);
        countryDialog.dismiss();
        // Moving focus to the root layout takes it off the country field.
        rootLayout.requestFocus();
    }

    /**
     * Runs on both gaining and losing focus. A valid password gets the saved default background
     * back, or a c7 tint if none was saved. An empty, invalid field is left alone. A non-empty,
     * invalid one gets the error styling at once (delay 0) plus the red tint.
     */
    private void onPasswordFocusChanged(final View view, final boolean b) {
        if (validPassword || passwordField.getText().toString().isEmpty()) {
            if (!validPassword) {
                return;
            } else if (defaultPasswordBackground != null) {

                view.setBackground(defaultPasswordBackground);
                return;
            }
            setPasswordTint(R.color.c7);
        } else {
            onPasswordValidation(validPassword, false);
            setPasswordTint(R.color.edit_text_error);
        }
    }

    /**
     * Uses the country field's window token. A null manager is skipped.
     */
    private void hideKeyboard(final InputMethodManager imm) {
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(countryField.getWindowToken(),
                0);
    }

    private void onMarketingOptInChanged(final CompoundButton compoundButton, final boolean checked) {
        // CreateAccountTask reads this flag from the presenter when it builds RegistrationData.
        presenter.marketingOptIn = checked;
    }

    private void showErrorDialog(final FragmentActivity activity, final int titleId, final int messageId) {
        final AlertDialog dialog =
                new AlertDialog.Builder(
                        activity,
                        R.style.HeadphonesDialogDark)
                        .setTitle(titleId)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.CTA_003, null)
                        .create();
        dialog.show();

        // The button colour is set after show(), because the dialog builds its buttons when it is
        // shown.
        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
    }

    /**
     * Hides the keyboard, then shows the country dialog. The dialog is built once and reused on
     * later touches. Returning false leaves the touch unconsumed, so the field still handles it.
     */
    private boolean onCountryTouched(final View view, final MotionEvent motionEvent) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
        } else {
            final InputMethodManager imm =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            hideKeyboard(imm);
            if (countryDialog == null) {
                countryDialog =
                        new AlertDialog.Builder(
                                activity,
                                R.style.HeadphonesDialogDark)
                                .setPositiveButton(R.string.CTA_014,
                                        (dialog, which) -> onCountryDialogCancelled(dialog, which))
                                .setAdapter(countryAdapter,
                                        (dialog, which) -> onCountrySelected(dialog, which))
                                .create();
            }
            countryDialog.show();
            final Button okButton = countryDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
            okButton.setContentDescription(getString(R.string.CTA_014));
        }
        return false;
    }

    private void onCountryDialogCancelled(final DialogInterface dialog, final int which) {
        rootLayout.requestFocus();
    }

    /**
     * The presenter is the single task parameter. THREAD_POOL_EXECUTOR runs the task without
     * waiting behind other AsyncTasks on the default serial executor.
     */
    private void onCreateAccountClicked(final View view) {
        new CreateAccountTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presenter);
    }

    /**
     * Also hides the keyboard when focus reaches the country field without a touch.
     */
    private void onCountryFocusChanged(final View view, final boolean hasFocus) {
        if (hasFocus && getActivity() != null) {
            hideKeyboard((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        }
    }

    private void setCountry(final String country) {
        countryField.setText(country);
        countryField.setContentDescription(country);
    }

    /**
     * Tints the background drawable itself, not the view's tint list. It uses a one-entry
     * ColorStateList keyed on the drawable's current state set.
     */
    private void setPasswordTint(final int colorRes) {
        final int color = androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), colorRes, null);
        final int[][] states = new int[][]{passwordField.getBackground().getState()};
        final int[] colors = new int[]{color};
        final ColorStateList csl = new ColorStateList(states, colors);
        passwordField.getBackground().setTintList(csl);
    }

    /**
     * If the fragment is detached, nothing happens. Otherwise the device identifier goes under the
     * same key that RegistrationActivity reads. The entered email becomes the "username" argument
     * that AccountSuccessFragment reads.
     */
    @Override
    public final void onAccountCreated() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
        } else {
            final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            final String username = emailField.getText().toString();
            final AccountSuccessFragment fragment = new AccountSuccessFragment();
            final Bundle arguments = new Bundle();
            arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
            arguments.putString("username", username);
            fragment.setArguments(arguments);

            transaction.replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final RegistrationBinding binding =
                (RegistrationBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_create_account,
                        container, false);
        // A new presenter is made for each view creation. onViewStateRestored later copies the
        // restored field text into it.
        presenter = new AccountCreationPresenter(this, AccountManagerHelper.getInstance(), FirebaseManager.getInstance());

        binding.setViewModel(presenter);
        countryField = binding.countryField;
        passwordField = binding.passwordField;
        emailLayout = binding.emailLayout;
        passwordErrorText = binding.messageText;
        emailField = binding.emailField;
        rootLayout = binding.createAccountLayout;
        firstNameField = binding.firstNameField;
        lastNameField = binding.lastNameField;
        marketingCheckBox = binding.marketingCheckBox;
        handler = new Handler(Looper.getMainLooper());

        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(getString(R.string.CTA_012));

        // getView is overridden to put each name into the row's country_picker_country text view
        // and to use the name as that view's content description.
        countryAdapter =
                new ArrayAdapter<String>(getContext(),
                        R.layout.item_country_picker,
                        AccountCreationPresenter.getCountryNames()) {
                    @Override
                    public View getView(final int position, final View convertView, final ViewGroup parent) {
                        final String country = getItem(position);

                        View view;
                        if (convertView == null) {
                            view = LayoutInflater.from(getContext()).inflate(
                                    R.layout.item_country_picker, parent, false);
                        } else {
                            view = convertView;
                        }

                        final TextView textView = view.findViewById(R.id.country_picker_country);
                        textView.setText(country);
                        textView.setContentDescription(country);

                        return view;
                    }
                };

        // Input type 0 keeps the field from taking typed text, so the country comes only from the
        // dialog.
        countryField.setInputType(0);

        // Preset to the default locale's country display name. CreateAccountTask matches names in
        // this same display form back to a code.
        final String country = Locale.getDefault().getDisplayCountry();
        setCountry(country);
        presenter.setCountry(country);
        countryField.setOnTouchListener((view, motionEvent) -> onCountryTouched(view, motionEvent));

        countryField.setOnFocusChangeListener((view, hasFocus) -> onCountryFocusChanged(view, hasFocus));

        final Drawable.ConstantState constantState = passwordField
                .getBackground().getConstantState();

        // mutate() keeps later tint changes from reaching this copy, so it stays usable as the
        // untouched default.
        defaultPasswordBackground = constantState == null ? null : constantState.newDrawable().mutate();

        passwordField.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view, hasFocus));

        binding.marketingCheckBox.setOnCheckedChangeListener((button, checked) -> onMarketingOptInChanged(button, checked));
        binding.submitButton.setOnClickListener(view -> onCreateAccountClicked(view));

        return binding.getRoot();
    }

    @Override
    public final void onPasswordValidation(final boolean valid, final boolean animate) {
        // The result is recorded and any pending error styling is cancelled first, so a quick
        // valid result stops a queued error. A valid result sets the c4 tint and the c7 hint
        // colour at once. An invalid one runs showPasswordError after 2000 ms when animate is
        // true, otherwise with delay 0.
        validPassword = valid;
        handler.removeCallbacks(passwordErrorRunnable);
        if (valid) {
            final int colorBlack =
                    androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c4, null);
            passwordField.setBackgroundTintList(ColorStateList.valueOf(colorBlack));
            passwordErrorText.setTextColor(
                    androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c7, null));
        } else {
            passwordErrorRunnable = () -> showPasswordError();
            handler.postDelayed(passwordErrorRunnable,
                    animate ? 2000 : 0);
        }
    }

    /**
     * Same scheduling as onPasswordValidation: the newest result replaces any pending email error, and an
     * animated failure waits 2000 ms.
     */
    @Override
    public final void onValidation(final boolean valid, final boolean animate) {
        validEmail = valid;
        handler.removeCallbacks(emailErrorRunnable);
        if (valid) {
            // A valid result removes the email error immediately.
            emailLayout.setErrorEnabled(false);
        } else {
            emailErrorRunnable = () -> showEmailError();
            handler.postDelayed(emailErrorRunnable, animate ? 2000 : 0);
        }
    }

    @Override
    public final void onDetach() {
        // A null token removes every callback and message on this handler. super.onDetach then
        // clears registrationInfoProvider.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public final void onError(final int title, final int message) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
        } else {
            // Posting to the main looper lets this be called from any thread. The activity is
            // captured when onError is called. title and message are string resource ids.
            new Handler(Looper.getMainLooper()).post(() -> showErrorDialog(activity, title, message));
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.CREATE_ACCOUNT);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved. Field text is read back from the restored views in
        // onViewStateRestored.
        outState.putBoolean("validEmail", validEmail);
        outState.putBoolean("validPassword", validPassword);
    }

    @Override
    public final void onPause() {
        // Inherited helper that hides the keyboard for whichever view has focus.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public final void onStop() {
        if (countryDialog != null) {
            // Dismissed on stop but kept, so onCountryTouched can show the same instance again.
            countryDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the views restore their own text, so the values are copied into the new
        // presenter and notifyChange refreshes the bindings. Validity is reapplied without
        // animation and only for non-empty fields, so an empty field shows no error.
        if (savedInstanceState != null) {
            final String firstName = firstNameField.getText().toString();
            final String lastName = lastNameField.getText().toString();
            final String email = emailField.getText().toString();
            final String password = passwordField.getText().toString();
            final String country = countryField.getText().toString();
            final boolean marketingOptIn = marketingCheckBox.isChecked();
            presenter.email = email;
            presenter.password = password;
            presenter.firstName = firstName;
            presenter.lastName = lastName;
            presenter.country = country;
            presenter.marketingOptIn = marketingOptIn;
            presenter.notifyChange();
            if (!email.isEmpty()) {
                validEmail = savedInstanceState.getBoolean("validEmail");
                onValidation(validEmail, false);
            }
            if (!password.isEmpty()) {
                validPassword = savedInstanceState.getBoolean("validPassword");
                onPasswordValidation(validPassword, false);
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment; everything it needs comes through the
     * presenter.
     */
    static final class CreateAccountTask extends AsyncTask<AccountCreationPresenter, Void, Void> {

        @Override
        protected Void doInBackground(final AccountCreationPresenter... presenter) {
            final AccountCreationPresenter presenterBg = presenter[0];
            presenterBg.setLoading(true);
            final String displayCountry = presenterBg.country;
            // Scans every available locale for one whose display country equals the chosen name
            // and takes that locale's code; the first match wins. If nothing matches, country
            // stays null and goes into RegistrationData as null. Example: under an English default
            // locale, United Kingdom matches en_GB and gives GB.
            final Locale[] locales = Locale.getAvailableLocales();
            String country = null;
            for (final Locale localeCountry : locales) {
                if (localeCountry.getDisplayCountry().equals(displayCountry)) {
                    country = localeCountry.getCountry();
                    break;
                }
            }

            final RegistrationData registrationData = new RegistrationData(
                    presenterBg.email,
                    presenterBg.password, presenterBg.firstName, presenterBg.lastName, presenterBg
                    .marketingOptIn, country);

            // The result comes back through AccountCreationHandler, which is built around the same
            // presenter.
            presenterBg.accountManager
                    .createAccount(registrationData, new AccountCreationHandler(presenterBg));

            return null;
        }
    }
}
