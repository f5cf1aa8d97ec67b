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
    private Handler handler;
    private CheckBox termsCheckBox;
    private Runnable passwordErrorRunnable;
    private Runnable emailErrorRunnable;
    private ConstraintLayout rootLayout;
    private TextView passwordErrorText;
    private ArrayAdapter<String> countryAdapter;
    private AlertDialog countryDialog;
    private Drawable defaultPasswordBackground;
    private boolean validEmail;
    private boolean validPassword;
    private AccountCreationPresenter presenter;

    private void showEmailError() {
        emailLayout.setError(a(R.string.REG_002_04));
        emailLayout.setErrorEnabled(true);
    }

    /**
     * This is the delayed half of onProgress. It colours both the field tint and the hint text
     * red.
     */
    private void showPasswordError() {
        final int colorRed = androidx.core.a.a.f.a(j().getResources(), R.color
                .edit_text_error);
        final ColorStateList csl = ColorStateList.valueOf(colorRed);
        passwordField.setBackgroundTintList(csl);
        passwordErrorText.setTextColor(colorRed);
    }

    /**
     * The presenter gets the display name, not a country code. CountryLoadTask turns it into a
     * code later.
     */
    private void onCountrySelected(final DialogInterface dialog, final int which) {
        final String country = countryAdapter.getItem(which);
        setCountry(country);
        presenter.setCountry(country);
        countryDialog.dismiss();
        rootLayout.requestFocus();
    }

    /**
     * Valid: restores the untouched background copy, or uses the c7 tint if no copy could be made.
     * Invalid and empty: left as it is. Invalid and non-empty: error styling is applied with no
     * delay.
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
            onProgress(validPassword, false);
            setPasswordTint(R.color.edit_text_error);
        }
    }

    private void hideKeyboard(final InputMethodManager imm) {
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(countryField.getWindowToken(),
                0);
    }

    private void onTermsChecked(final CompoundButton compoundButton, final boolean b) {
        presenter.termsAccepted = b;
    }

    private void showErrorDialog(final FragmentActivity activity, final int iconId, final int messageId) {
        final AlertDialog dialog =
                new AlertDialog.Builder(
                        activity,
                        R.style.HeadphonesDialogDark)
                        .a(iconId)
                        .b(messageId)
                        .a(R.string.CTA_003, null)
                        .a()
                        .b();
        dialog.show();

        final Button okButton = dialog.a(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(androidx.core.a.a.f.a(j().getResources(), R.color.c8));
    }

    /**
     * Returns false so the touch still reaches the field's default handling. The dialog is built
     * on the first touch and reused afterwards.
     */
    private boolean onCountryTouched(final View view, final MotionEvent motionEvent) {
        final FragmentActivity activity = k();
        if (activity == null) {
            (new Object[1])[0] = n();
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
                                .a(R.string.CTA_014,
                                        (dialog, which) -> onCountryDialogCancelled(dialog, which))
                                .a(countryAdapter,
                                        (dialog, which) -> onCountrySelected(dialog, which))
                                .b();
            }
            countryDialog.show();
            final Button okButton = countryDialog.a(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(androidx.core.a.a.f.a(j().getResources(), R.color.c8));
            okButton.setContentDescription(a(R.string.CTA_014));
        }
        return false;
    }

    private void onCountryDialogCancelled(final DialogInterface dialog, final int which) {
        rootLayout.requestFocus();
    }

    /**
     * Runs off the main thread because the locale scan and account creation happen there.
     */
    private void onCreateAccountClicked(final View view) {
        new CountryLoadTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presenter);
    }

    private void onCountryFocusChanged(final View view, final boolean hasFocus) {
        if (hasFocus && k() != null) {
            hideKeyboard((InputMethodManager) k().getSystemService(Context.INPUT_METHOD_SERVICE));
        }
    }

    private void setCountry(final String country) {
        countryField.setText(country);
        countryField.setContentDescription(country);
    }

    /**
     * Builds a one-entry tint list keyed to the background's current state.
     */
    private void setPasswordTint(final int colorRes) {
        final int color = androidx.core.a.a.f.a(j().getResources(), colorRes);
        final int[][] states = new int[][]{passwordField.getBackground().getState()};
        final int[] colors = new int[]{color};
        final ColorStateList csl = new ColorStateList(states, colors);
        passwordField.getBackground().setTintList(csl);
    }

    /**
     * The email field text is passed on as the username. The step is added to the back stack.
     */
    @Override
    public final void onAccountCreated() {
        final FragmentActivity activity = k();
        if (activity == null) {
            (new Object[1])[0] = n();
        } else {
            final FragmentTransaction transaction = activity.g().a();

            transaction.a(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            final String username = emailField.getText().toString();
            final AccountSuccessFragment fragment = new AccountSuccessFragment();
            final Bundle arguments = new Bundle();
            arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", deviceIdentifier);
            arguments.putString("username", username);
            fragment.f(arguments);

            transaction.b(fragment).a((String) null).b();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final RegistrationBinding binding =
                (RegistrationBinding) androidx.databinding.f.a(inflater, R.layout.fragment_create_account,
                        container);
        final AccountManagerHelper accountManager = AccountManagerHelper.getInstance();
        final FirebaseManager
                firebaseManager = FirebaseManager.getInstance();
        presenter = new AccountCreationPresenter(this, accountManager, firebaseManager);

        binding.setViewModel(presenter);
        countryField = binding.countryInput;
        passwordField = binding.passwordInput;
        emailLayout = binding.emailInputLayout;
        passwordErrorText = binding.passwordHint;
        emailField = binding.emailInput;
        rootLayout = binding.formContainer;
        firstNameField = binding.firstNameInput;
        lastNameField = binding.lastNameInput;
        termsCheckBox = binding.termsCheckbox;
        // Tied to the main looper so delayed error runnables touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(a(R.string.CTA_012));

        countryAdapter =
                new ArrayAdapter<String>(i(),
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

        // Input type 0 stops typing into the field. Countries are chosen only through the picker
        // dialog.
        countryField.setInputType(0);

        // Defaults to the device locale's country name. That name is resolved back to a code at
        // submit time.
        final String country = Locale.getDefault().getDisplayCountry();
        setCountry(country);
        presenter.setCountry(country);
        countryField.setOnTouchListener((view, motionEvent) -> onCountryTouched(view, motionEvent));

        countryField.setOnFocusChangeListener((view, hasFocus) -> onCountryFocusChanged(view, hasFocus));

        final Drawable.ConstantState constantState = passwordField
                .getBackground().getConstantState();

        // A separate, mutated copy is kept so later tinting of the live background doesn't alter
        // the saved original. It is null if the background offers no constant state.
        defaultPasswordBackground = constantState == null ? null : constantState.newDrawable().mutate();

        passwordField.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view, hasFocus));

        binding.termsCheckbox.setOnCheckedChangeListener((button, checked) -> onTermsChecked(button, checked));
        binding.createAccountButton.setOnClickListener(view -> onCreateAccountClicked(view));

        return binding.b;
    }

    /**
     * Any pending error runnable is cancelled first so only the latest result is shown. For an
     * invalid result with animate set, the red styling waits 2000 ms. Without animate it is posted
     * with no delay.
     */
    @Override
    public final void onProgress(final boolean valid, final boolean animate) {
        validPassword = valid;
        handler.removeCallbacks(passwordErrorRunnable);
        if (valid) {
            final int colorBlack =
                    androidx.core.a.a.f.a(j().getResources(), R.color.c4);
            passwordField.setBackgroundTintList(ColorStateList.valueOf(colorBlack));
            passwordErrorText.setTextColor(
                    androidx.core.a.a.f.a(j().getResources(), R.color.c7));
        } else {
            passwordErrorRunnable = () -> showPasswordError();
            handler.postDelayed(passwordErrorRunnable,
                    animate ? 2000 : 0);
        }
    }

    /**
     * Same scheduling as onProgress: the newest result replaces any pending email error, and an
     * animated failure waits 2000 ms.
     */
    @Override
    public final void onValidation(final boolean valid, final boolean animate) {
        validEmail = valid;
        handler.removeCallbacks(emailErrorRunnable);
        if (valid) {
            emailLayout.setErrorEnabled(false);
        } else {
            emailErrorRunnable = () -> showEmailError();
            handler.postDelayed(emailErrorRunnable, animate ? 2000 : 0);
        }
    }

    /**
     * Clears every pending runnable before the superclass runs, so no delayed error touches views
     * afterwards.
     */
    @Override
    public final void c() {
        handler.removeCallbacksAndMessages(null);
        super.c();
    }

    /**
     * Posted to the main looper so the dialog is built on the UI thread, whichever thread reports
     * the error.
     */
    @Override
    public final void onError(final int title, final int message) {
        final FragmentActivity activity = k();
        if (activity == null) {
            (new Object[1])[0] = n();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showErrorDialog(activity, title, message));
        }
    }

    @Override
    public final void c(final Bundle savedInstanceState) {
        super.c(savedInstanceState);
        preferences.logScreenView(k(), FirebaseManager.AnalyticsScreen.CREATE_ACCOUNT);
    }

    /**
     * Only the validity flags are saved. The field text itself is read back from the views when
     * state is restored.
     */
    @Override
    public final void d(final Bundle outState) {
        super.d(outState);
        outState.putBoolean("validEmail", validEmail);
        outState.putBoolean("validPassword", validPassword);
    }

    @Override
    public final void f() {
        hideKeyboard();
        super.f();
    }

    @Override
    public final void g() {
        // The picker exists only after the country field has been touched.
        if (countryDialog != null) {
            countryDialog.dismiss();
        }
        super.g();
    }

    /**
     * Runs only when restoring. The presenter is refilled from the current widget text, then the
     * saved validity flags are replayed without delay so error styling reappears at once.
     */
    @Override
    public final void i(final Bundle savedInstanceState) {
        super.i(savedInstanceState);
        if (savedInstanceState != null) {
            final String firstName = emailField.getText().toString();
            final String lastName = passwordField.getText().toString();
            final String email = firstNameField.getText().toString();
            final String password = lastNameField.getText().toString();
            final String country = countryField.getText().toString();
            final boolean terms = termsCheckBox.isChecked();
            presenter.email = email;
            presenter.password = password;
            presenter.firstName = firstName;
            presenter.lastName = lastName;
            presenter.country = country;
            presenter.termsAccepted = terms;
            presenter.i_();
            if (!firstName.isEmpty()) {
                validEmail = savedInstanceState.getBoolean("validEmail");
                onValidation(validEmail, false);
            }
            if (!lastName.isEmpty()) {
                validPassword = savedInstanceState.getBoolean("validPassword");
                onProgress(validPassword, false);
            }
        }
    }

    /**
     * Static, so it holds only the presenter passed in and not the fragment.
     */
    static final class CountryLoadTask extends AsyncTask<AccountCreationPresenter, Void, Void> {

        @Override
        protected Void doInBackground(final AccountCreationPresenter... presenter) {
            final AccountCreationPresenter presenterBg = presenter[0];
            presenterBg.setMarketingOptIn(true);
            final String displayCountry = presenterBg.country;
            // Maps the display name back to a code by scanning the available locales. The first
            // locale whose display country matches wins, for example "Germany" becomes "DE". Both
            // names use the default locale, so they match only while it stays the same. With no
            // match, the country is sent as null.
            final Locale[] locales = Locale.getAvailableLocales();
            String country = null;
            for (final Locale localeCountry : locales) {
                if (localeCountry.getDisplayCountry().equals(displayCountry)) {
                    country = localeCountry.getCountry();
                    final Object[] logArgs = {country, localeCountry.getDisplayCountry()};
                    break;
                }
            }

            final RegistrationData registrationData = new RegistrationData(
                    presenterBg.email,
                    presenterBg.password, presenterBg.firstName, presenterBg.lastName, presenterBg
                    .termsAccepted, country);

            presenterBg.accountManager
                    .createAccount(registrationData, new AccountCreationPresenter.RegistrationResultHandler(presenterBg));

            return null;
        }
    }
}
