/*
 * Connects a sign-in form to a SignInPresenter in both directions. setViewModel registers the
 * presenter as observed slot 0. Presenter notifications for fields 0, 9 and 3 come back through
 * onFieldChange as dirty bits, and executeBindings turns those bits into the progress and submit
 * visibility, the submit button's enabled state and styling, and the text watchers on the two
 * inputs. The watchers write what the user types back into the presenter and raise field 9, which
 * loops back as bit 0x2 and restyles the submit button on each edit. Every update runs only on the
 * pass after a rebind request.
 */
package com.tortenor.headphones.binding;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.tortenor.headphones.R;
import com.tortenor.headphones.registration.SignInPresenter;
import com.tortenor.headphones.sharedutilities.ViewUtils;

/**
 * Binds the sign-in form to a SignInPresenter. Dirty bits: 0x1 means the presenter was set or its
 * field 0 changed, 0x2 means field 9, 0x4 means field 3, and 0x8 is the full rebind requested by
 * invalidateAll().
 */
public final class RegistrationFormBindingImpl extends RegistrationFormBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Two views are found by id rather than by binding tag: the ones mapped to indices 6 and 7,
     * which reach the base class as its text input layouts.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.email_sign_in_field, 6);
        sViewsWithIds.put(R.id.password_field, 7);
    }


    private final ScrollView scrollView;
    private final ProgressBar progressBar;
    /**
     * Both watchers are created on the first pass that needs them and reused afterwards. Each pass
     * under mask 9 only repoints their viewModel field.
     */
    private RegistrationFormBindingImpl.EmailWatcher emailWatcher;
    private RegistrationFormBindingImpl.PasswordWatcher passwordWatcher;
    /**
     * Starts with every bit set, so hasPendingBindings() is true before the first pass. The
     * constructor's call to invalidateAll() then replaces this with 8.
     */
    private long dirtyFlags = -1;

    public RegistrationFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The bindings array holds 8 entries, indices 0 to 7: the scroll view at 0, the inputs at
        // 1 and 2, the error text at 3, the submit button at 4, the progress bar at 5, and the two
        // id-mapped layouts at 6 and 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private RegistrationFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (com.google.android.material.textfield.TextInputEditText) bindings[1]
                , (com.google.android.material.textfield.TextInputLayout) bindings[6]
                , (android.widget.TextView) bindings[3]
                , (com.google.android.material.textfield.TextInputEditText) bindings[2]
                , (com.google.android.material.textfield.TextInputLayout) bindings[7]
                , (androidx.appcompat.widget.AppCompatButton) bindings[4]
        );
        // Tags are cleared only on the views found by tag; the two layouts found through
        // sViewsWithIds keep theirs.
        this.emailInput.setTag(null);
        this.errorText.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[5];
        this.progressBar.setTag(null);
        this.passwordInput.setTag(null);
        this.submitButton.setTag(null);
        // invalidateAll() comes last, so every view field is assigned before the first full rebind is
        // requested.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so pending presenter bits are dropped. Bit 0x8
            // still makes executeBindings() rerun every branch, because 8 is inside masks 0xd, 0xb and 9.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (15 == variableId) {
            // Setting variable 15 goes through setViewModel, so it follows the same path as a
            // direct call.
            setViewModel((com.tortenor.headphones.registration.SignInPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setViewModel(com.tortenor.headphones.registration.SignInPresenter ViewModel) {
        // The observer in slot 0 is moved to the new presenter first, so its later notifications
        // reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // This notifies observers of the binding itself, not the presenter, that variable 15
        // changed.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the presenter, is the only observed slot.
        switch (localFieldId) {
            case 0 :
                return onViewModelFieldChanged(fieldId);
        }
        return false;
    }

    // Marks the bindings that depend on the changed presenter property as dirty.
    private boolean onViewModelFieldChanged(int fieldId) {
        // Each field maps to one bit, and that bit limits which views are touched. For example, a
        // typed character makes a watcher raise field 9, which gives flags of 2. Then 2 & 0xd is 0
        // and 2 & 9 is 0, so visibility and watchers are skipped, while 2 & 0xb is not 0, so the
        // submit button is restyled.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
                return true;
            }
        }
        if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 2L;
                return true;
            }
        }
        if (fieldId == 3) {
            synchronized (this) {
                dirtyFlags |= 4L;
                return true;
            }
        }
        // Any other presenter field returns false and marks nothing dirty.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are copied and zeroed under the lock, so a notification that arrives
            // mid-pass adds to the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SignInPresenter viewModel = this.viewModel;
        int progressVisibility;
        EmailWatcher emailWatcher;
        int emailMaxLength;
        boolean submitEnabled;
        int submitTextColor;
        int passwordMaxLength;
        Drawable submitBackground;
        int submitVisibility;
        PasswordWatcher passwordWatcher;
        // Every apply check below uses a mask inside 0xf, so when none of these bits is set
        // nothing is written. The zero defaults in the else branch are never applied.
        if ((0xfL & dirtyFlags) != 0L) {
            // 0xd is 0x1, 0x4 and 0x8: a new presenter, field 3, or a full rebind.
            long loadingFlags = dirtyFlags & 0xdL;
            if (loadingFlags != 0L) {
                boolean loading;
                // A null presenter counts as not signing in.
                if (viewModel != null) {
                    loading = viewModel.signingIn;
                } else {
                    loading = false;
                }
                if (loadingFlags != 0L) {
                    if (loading) {
                        dirtyFlags = dirtyFlags | 0x20L | 0x800L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x10L | 0x400L;
                    }
                }
                // While signing in, the submit button is made invisible and the progress bar
                // visible. Otherwise the button is visible and the bar is gone.
                if (loading) {
                    submitVisibility = View.INVISIBLE;
                } else {
                    submitVisibility = View.VISIBLE;
                }
                if (!loading) {
                    progressVisibility = View.GONE;
                } else {
                    progressVisibility = View.VISIBLE;
                }
            } else {
                submitVisibility = 0;
                progressVisibility = 0;
            }
            // Mask 9 covers a new presenter or a full rebind, so watchers and length limits are
            // rebuilt only then and never on field changes. With a null presenter the else values
            // are applied instead: no watchers and a max length of 0 on both inputs.
            if ((dirtyFlags & 9L) != 0L && viewModel != null) {
                if (this.emailWatcher == null) {
                    emailWatcher = new EmailWatcher();
                    this.emailWatcher = emailWatcher;
                } else {
                    emailWatcher = this.emailWatcher;
                }
                emailWatcher.viewModel = viewModel;
                if (viewModel == null) {
                    emailWatcher = null;
                }
                // The password input is limited to 64 characters and the email input to 128.
                passwordMaxLength = 64;
                PasswordWatcher currentPasswordWatcher;
                if (this.passwordWatcher == null) {
                    currentPasswordWatcher = new PasswordWatcher();
                    this.passwordWatcher = currentPasswordWatcher;
                } else {
                    currentPasswordWatcher = this.passwordWatcher;
                }
                currentPasswordWatcher.viewModel = viewModel;
                passwordWatcher = viewModel == null ? null : currentPasswordWatcher;
                emailMaxLength = 128;
            } else {
                emailWatcher = null;
                emailMaxLength = 0;
                passwordWatcher = null;
                passwordMaxLength = 0;
            }
            // 0xb is 0x1|0x2|0x8. Both watchers raise field 9 on every edit, so isCredentialsValid() is
            // re-checked as the user types.
            long formFlags = dirtyFlags & 0xbL;
            if (formFlags != 0L) {
                // A null presenter leaves the submit button disabled.
                if (viewModel != null) {
                    submitEnabled = viewModel.isCredentialsValid();
                } else {
                    submitEnabled = false;
                }
                if (formFlags != 0L) {
                    if (submitEnabled) {
                        dirtyFlags = dirtyFlags | 0x80L | 0x200L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40L | 0x100L;
                    }
                }
                AppCompatButton backgroundTarget;
                int backgroundRes;
                // An enabled button gets button_rounded and colour c8, and a disabled one gets
                // button_rounded_disabled and c3. Both resources are resolved through the submit
                // button's own context.
                if (submitEnabled) {
                    backgroundTarget = this.submitButton;
                    backgroundRes = R.drawable.button_rounded;
                } else {
                    backgroundTarget = this.submitButton;
                    backgroundRes = R.drawable.button_rounded_disabled;
                }
                submitBackground = getDrawableFromResource(backgroundTarget, backgroundRes);
                AppCompatButton colorTarget;
                int colorRes;
                if (submitEnabled) {
                    colorTarget = this.submitButton;
                    colorRes = R.color.c8;
                } else {
                    colorTarget = this.submitButton;
                    colorRes = R.color.c3;
                }
                submitTextColor = getColorFromResource(colorTarget, colorRes);
            } else {
                submitBackground = null;
                submitEnabled = false;
                submitTextColor = 0;
            }
        } else {
            passwordMaxLength = 0;
            passwordWatcher = null;
            progressVisibility = 0;
            submitVisibility = 0;
            submitBackground = null;
            submitEnabled = false;
            submitTextColor = 0;
            emailWatcher = null;
            emailMaxLength = 0;
        }
        if ((9L & dirtyFlags) != 0L) {
            // setTextWatcher attaches only the after-text-changed callback and takes the place of
            // the watcher this adapter attached before, so repeated passes do not stack watchers.
            TextViewBindingAdapter.setMaxLength(this.emailInput, emailMaxLength);
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, emailWatcher, null);
            TextViewBindingAdapter.setMaxLength(this.passwordInput, passwordMaxLength);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, passwordWatcher, null);
        }
        if ((8L & dirtyFlags) != 0L) {
            // Fonts are applied only on a full rebind, to all four text views.
            ViewUtils.setTextViewFont(this.emailInput, "Helvetica");
            ViewUtils.setTextViewFont(this.errorText, "Helvetica");
            ViewUtils.setTextViewFont(this.passwordInput, "Helvetica");
            ViewUtils.setTextViewFont(this.submitButton, "Helvetica");
        }
        if ((0xdL & dirtyFlags) != 0L) {
            // Both views change together under one mask, so the button and the progress bar never
            // show conflicting states after a pass.
            this.progressBar.setVisibility(progressVisibility);
            this.submitButton.setVisibility(submitVisibility);
        }
        if ((dirtyFlags & 0xbL) != 0L) {
            // Background, enabled state and text colour always move together, using the values
            // chosen from one isCredentialsValid() result.
            ViewBindingAdapter.setBackground(this.submitButton, submitBackground);
            this.submitButton.setEnabled(submitEnabled);
            this.submitButton.setTextColor(submitTextColor);
        }
    }

    /**
     * Stores the password text and raises field 9 so the submit state is recomputed. executeBindings() sets
     * viewModel before attaching this watcher.
     */
    public static final class PasswordWatcher implements TextViewBindingAdapter.AfterTextChanged {
        SignInPresenter viewModel;

        @Override
        public final void afterTextChanged(Editable editable) {
            SignInPresenter presenter = viewModel;
            // The whole field text replaces the stored password on every edit.
            presenter.password = editable.toString();
            // Raising field 9 returns through onViewModelFieldChanged as bit 0x2, so only the
            // submit styling is recomputed.
            presenter.notifyPropertyChanged(9);
        }
    }

    /**
     * Stores the email, re-validates it and shows the result through showEmailValidity, then raises field
     * 9.
     */
    public static final class EmailWatcher implements TextViewBindingAdapter.AfterTextChanged {
        SignInPresenter viewModel;

        @Override
        public final void afterTextChanged(Editable editable) {
            SignInPresenter presenter = viewModel;
            // The email is stored before it is validated, so the validator and the later
            // isCredentialsValid() check both see the current text.
            presenter.email = editable.toString();
            boolean valid = presenter.validator.isValidEmail(presenter.email);
            presenter.view.showEmailValidity(valid, true);
            // This notification comes after the validity display, so the submit state is
            // recomputed only once per edit.
            presenter.notifyPropertyChanged(9);
        }
    }

}
