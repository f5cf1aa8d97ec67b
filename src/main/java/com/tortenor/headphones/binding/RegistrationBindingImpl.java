/*
 * Keeps the account-creation form and an AccountCreationPresenter in step in both directions.
 * Presenter changes arrive through setViewModel or onFieldChange as dirty bits. executeBindings()
 * takes and clears them under the lock and recomputes, per mask, the message, the loading swap
 * between submit button and progress bar, the input watchers and length limits, and the submit
 * button's look. The nested watchers copy each edit into the presenter and notify property 9,
 * which returns as bit 0x4 and re-runs the submit-button check.
 */
package com.tortenor.headphones.binding;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.registration.AccountCreationPresenter;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class RegistrationBindingImpl extends RegistrationBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 16 are found by view id. Slots 0 to 8 come from binding tags and are the only
     * views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    /**
     * Dirty bits: 0x1 means the presenter was replaced or changed as a whole, and 0x2, 0x4 and 0x8
     * mean its properties 19, 9 and 3 changed. 0x10 is the full initial pass. All bits stay set
     * until the constructor's invalidateAll() call replaces them with 0x10.
     */
    private long mDirtyFlags = -1L;
    
    /**
     * One watcher per input. Each is created on the first bind that has a presenter and reused
     * after that, and each holds the presenter that its edits are written into.
     */
    private NameTextWatcher nameWatcher;
    
    private PasswordTextWatcher passwordWatcher;
    
    private EmailTextWatcher emailWatcher;
    
    private SurnameTextWatcher surnameWatcher;
    
    static {
        sViewsWithIds.put(R.id.create_account_layout, 9);
        sViewsWithIds.put(R.id.textInputLayout2, 10);
        sViewsWithIds.put(R.id.textInputLayout, 11);
        sViewsWithIds.put(R.id.email_field, 12);
        sViewsWithIds.put(R.id.password_field, 13);
        sViewsWithIds.put(R.id.country_field, 14);
        sViewsWithIds.put(R.id.marketing_layout_submit, 15);
        sViewsWithIds.put(R.id.marketing_checkbox, 16);
    }

    
    public RegistrationBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root) {
        // 17 slots: the nine tagged views plus the eight found by id.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 17, sIncludes, sViewsWithIds));
    }

    
    private RegistrationBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // Arguments follow the superclass constructor's order, not slot order; for example, slot 7
        // is the submit button and slot 0 the root scroll view.
        super(_bindingComponent, _root, (AppCompatButton) _bindings[7], (AutoCompleteTextView) _bindings[14], (ConstraintLayout) _bindings[9], (TextInputEditText) _bindings[3], (TextInputLayout) _bindings[12], (TextInputEditText) _bindings[1], (TextInputEditText) _bindings[2], (CheckBox) _bindings[16], (ConstraintLayout) _bindings[15], (TextView) _bindings[6], (TextInputEditText) _bindings[4], (TextInputLayout) _bindings[13], (TextView) _bindings[5], (ProgressBar) _bindings[8], (ScrollView) _bindings[0], (TextInputLayout) _bindings[11], (TextInputLayout) _bindings[10]);
        this.submitButton.setTag(null);
        this.emailField.setTag(null);
        this.firstNameField.setTag(null);
        this.lastNameField.setTag(null);
        this.statusText.setTag(null);
        this.passwordField.setTag(null);
        this.messageText.setTag(null);
        this.progressBar.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    /**
     * Returns true only for ids 0, 19, 9 and 3, which makes the library schedule a rebind. Changes
     * to any other presenter property are dropped without a redraw.
     */
    private boolean onChangeViewModelState(int id) {
        if (id == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (id == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (id == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (id == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(AccountCreationPresenter viewModel) {
        // Moves the slot-0 observer onto the new presenter, so its property notifications reach
        // onChangeViewModelState and the previous presenter's no longer do.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask that executeBindings() tests, so a new presenter, even null, recomputes
            // every bound value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
        
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelState(fieldId);
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 15 is applied; any other id is left unset and reported as false.
        if (15 == variableId) {
            setViewModel((AccountCreationPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Bits are copied and cleared under the same lock the setters use. A change that arrives
        // during this pass therefore sets fresh bits and leads to another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AccountCreationPresenter viewModel = this.mViewModel;
        boolean viewModelValid = false;
        int submitButtonVisibility;
        int progressBarVisibility;
        EmailTextWatcher emailTextWatcher;
        NameTextWatcher nameTextWatcher;
        int submitButtonTextColor;
        int messageTextRes;
        PasswordTextWatcher passwordTextWatcher;
        Drawable submitButtonBackground;
        int emailMaxLength;
        int passwordMaxLength;
        SurnameTextWatcher surnameTextWatcher;
        int nameMaxLength;

        // 0x1f is the union of all five bits. If none is set, the else branch zeroes every value,
        // and no view below is touched because each write checks its own mask.
        if ((dirtyFlags & 0x1fL) != 0) {
                // 0x13 covers a new presenter, property 19 and the full pass. The message follows
                // the presenter's stored valid flag, not the field check computed further down.
                // Without a presenter it stays 0 and the text is left unchanged.
                if ((dirtyFlags & 0x13L) != 0 && viewModel != null) {
                    if (viewModel.valid) {
                        messageTextRes = R.string.REG_004_07;
                    }
                    else {
                        messageTextRes = R.string.REG_004_03;
                    }
                }
                else {
                    messageTextRes = 0;
                }
                // 0x19 adds property 3. Example: loading true gives an INVISIBLE submit button and
                // a VISIBLE progress bar; false, or no presenter, gives VISIBLE and GONE.
                // INVISIBLE keeps the button's space in the layout.
                long loadingFlags = dirtyFlags & 0x19L;
                if (loadingFlags != 0) {
                        boolean viewModelLoading;
                        if (viewModel != null) {
                            viewModelLoading = viewModel.loading;
                        }
                        else {
                            viewModelLoading = false;
                        }
                    if(loadingFlags != 0) {
                        if(viewModelLoading) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x800L;
                        }
                    }
                    submitButtonVisibility = viewModelLoading ? View.INVISIBLE : View.VISIBLE;
                    progressBarVisibility = viewModelLoading ? View.VISIBLE : View.GONE;
                }
                else {
                    submitButtonVisibility = 0;
                    progressBarVisibility = 0;
                }
                // Watchers and limits depend only on which presenter is bound. So only 0x11, a new
                // presenter or the full pass, rebuilds them; typing never does.
                if ((dirtyFlags & 0x11L) != 0 && viewModel != null) {
                        if (emailWatcher == null) {
                            emailWatcher = new EmailTextWatcher();
                        }
                        emailTextWatcher = emailWatcher;
                        emailTextWatcher.viewModel = viewModel;
                        if (viewModel == null) {
                            emailTextWatcher = null;
                        }
                        // Limits in characters: 128 for the email, 64 for the password and 50 for
                        // each name field.
                        emailMaxLength = 128;
                        passwordMaxLength = 64;

                        if (surnameWatcher == null) {
                            surnameWatcher = new SurnameTextWatcher();
                        }
                        surnameTextWatcher = surnameWatcher;
                        surnameTextWatcher.viewModel = viewModel;
                        if (viewModel == null) {
                            surnameTextWatcher = null;
                        }

                        if (nameWatcher == null) {
                            nameWatcher = new NameTextWatcher();
                        }
                        nameTextWatcher = nameWatcher;
                        nameTextWatcher.viewModel = viewModel;
                        if (viewModel == null) {
                            nameTextWatcher = null;
                        }

                        if (passwordWatcher == null) {
                            passwordWatcher = new PasswordTextWatcher();
                        }
                        passwordTextWatcher = passwordWatcher;
                        passwordTextWatcher.viewModel = viewModel;
                        if (viewModel == null) {
                            passwordTextWatcher = null;
                        }
                        nameMaxLength = 50;
                }
                else {
                    // Without a presenter, every watcher is null and every limit is 0.
                    surnameTextWatcher = null;
                    nameTextWatcher = null;
                    passwordTextWatcher = null;
                    emailTextWatcher = null;
                    emailMaxLength = 0;
                    passwordMaxLength = 0;
                    nameMaxLength = 0;
                }
                // 0x15 adds property 9, which every watcher sends after an edit, so each keystroke
                // re-runs this check. Example: with all fields filled and valid, the button is
                // enabled with c8 and button_rounded. Clearing the last name disables it with c3
                // and button_rounded_disabled.
                long validFlags = dirtyFlags & 0x15L;
                if (validFlags != 0) {
                        // Submitting needs both names and the country filled in and a valid e-mail and password.
                        if (viewModel != null && viewModel.firstName != null && !viewModel.firstName.isEmpty() && viewModel.lastName != null && !viewModel.lastName.isEmpty() && viewModel.email != null && viewModel.validator.isValidEmail(viewModel.email) && viewModel.password != null && viewModel.validator.isValidPassword(viewModel.password) && viewModel.country != null && !viewModel.country.isEmpty()) {
                            viewModelValid = true;
                        }
                    if(validFlags != 0) {
                        if(viewModelValid) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                        }
                    }
                        submitButtonTextColor = getColorFromResource(this.submitButton, viewModelValid ? R.color.c8 : R.color.c3);
                        submitButtonBackground = getDrawableFromResource(this.submitButton, viewModelValid ? R.drawable.button_rounded : R.drawable.button_rounded_disabled);
                }
                else {
                    submitButtonBackground = null;
                    viewModelValid = false;
                    submitButtonTextColor = 0;
                }
            }
        else {
            submitButtonBackground = null;
            nameTextWatcher = null;
            surnameTextWatcher = null;
            emailTextWatcher = null;
            passwordTextWatcher = null;
            viewModelValid = false;
            submitButtonTextColor = 0;
            emailMaxLength = 0;
            submitButtonVisibility = 0;
            nameMaxLength = 0;
            passwordMaxLength = 0;
            progressBarVisibility = 0;
            messageTextRes = 0;
        }

        // Each block writes only when its mask matches, so placeholder zeros and nulls computed
        // under an unmatched mask never reach the views.
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.submitButton, submitButtonBackground);
            this.submitButton.setEnabled(viewModelValid);
            this.submitButton.setTextColor(submitButtonTextColor);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Both visibilities are written in the same block, so the button and the progress bar
            // always change together.
            this.submitButton.setVisibility(submitButtonVisibility);
            this.progressBar.setVisibility(progressBarVisibility);
        }
        // Fonts need setting only once, so only the full-pass bit triggers them.
        if ((dirtyFlags & 0x10L) != 0) {
            ViewUtils.setTextViewFont(this.submitButton, "Helvetica");
            ViewUtils.setTextViewFont(this.emailField, "Helvetica");
            ViewUtils.setTextViewFont(this.firstNameField, "Helvetica");
            ViewUtils.setTextViewFont(this.lastNameField, "Helvetica");
            ViewUtils.setTextViewFont(this.statusText, "Helvetica");
            ViewUtils.setTextViewFont(this.passwordField, "Helvetica");
        }
        // The adapter removes each field's previous text watcher before adding the new one, so
        // rebinding never stacks listeners. A null watcher leaves the field with none.
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.emailField, emailMaxLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, emailTextWatcher, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.firstNameField, nameMaxLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstNameField, null, null, nameTextWatcher, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.lastNameField, nameMaxLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastNameField, null, null, surnameTextWatcher, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.passwordField, passwordMaxLength);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, passwordTextWatcher, null);
        }
        // Zero means no message was chosen, so the view keeps its current text.
        if ((dirtyFlags & 0x13L) != 0 && messageTextRes != 0) {
            this.messageText.setText(messageTextRes);
        }
    }

    /**
     * Attached to the email field. Each edit ends by notifying property 9, which comes back
     * through slot 0 as bit 0x4.
     */
    public static final class EmailTextWatcher
        implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged
    {
        AccountCreationPresenter viewModel;

        /**
         * viewModel is only ever assigned a non-null presenter, in executeBindings(). The text is stored before
         * validation, so the presenter holds exactly the value that was checked. The second
         * argument is always true here.
         */
        @Override
        public final void afterTextChanged(Editable editable) {
            AccountCreationPresenter presenter = this.viewModel;
            presenter.email = editable.toString();
            boolean valid = presenter.validator.isValidEmail(presenter.email);
            presenter.view.onValidation(valid, true);
            presenter.notifyPropertyChanged(9);
        }
    }public static final class NameTextWatcher
        implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged
    {
        /**
         * Attached to the first-name field. executeBindings() points it at the current presenter.
         */
        AccountCreationPresenter viewModel;

        /**
         * Only the text is stored, with no per-field check as email and password have. Id 9 still
         * leads to the full validity check in executeBindings().
         */
        @Override
        public final void afterTextChanged(Editable editable) {
            AccountCreationPresenter presenter = this.viewModel;
            presenter.firstName = editable.toString();
            presenter.notifyPropertyChanged(9);
        }
    }public static final class PasswordTextWatcher
        implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged
    {
        /**
         * Attached to the password field and pointed at the current presenter by
         * executeBindings(), as the other watchers are.
         */
        AccountCreationPresenter viewModel;

        /**
         * Stores the password and checks it with isValidPassword. It reports the result through
         * onPasswordValidation with true as the second argument, then notifies property 9 so the
         * submit button is re-evaluated.
         */
        @Override
        public final void afterTextChanged(Editable editable) {
            AccountCreationPresenter presenter = this.viewModel;
            presenter.password = editable.toString();
            boolean valid = presenter.validator.isValidPassword(presenter.password);
            presenter.view.onPasswordValidation(valid, true);
            presenter.notifyPropertyChanged(9);
        }
    }public static final class SurnameTextWatcher
        implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged
    {
        /**
         * Attached to the last-name field and pointed at the current presenter by
         * executeBindings().
         */
        AccountCreationPresenter viewModel;

        /**
         * Stores lastName without a per-field check and notifies property 9, so the check in
         * executeBindings() decides whether the form is complete.
         */
        @Override
        public final void afterTextChanged(Editable editable) {
            AccountCreationPresenter presenter = this.viewModel;
            presenter.lastName = editable.toString();
            presenter.notifyPropertyChanged(9);
        }
    }

    /**
     * Sets only the initial-pass bit. 0x10 is in every mask in executeBindings(), so this alone recomputes every
     * value and the fonts.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Called from the constructor, where it replaces the all-ones starting value.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }



    /**
     * True while any dirty bit is still pending, that is, until executeBindings() has taken the snapshot.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

}
