/*
 * Binds the forgot-password screen (title, email field, submit button and progress bar in a scroll
 * view) to a PasswordResetPresenter. setViewModel() or setVariable(15, ...) registers the
 * presenter as observed local field 0 and marks bit 1; presenter property changes 0, 9 and 3 come
 * back through onFieldChange() as bits 1, 2 and 4, and invalidateAll() sets bit 8.
 * executeBindings() turns those bits into the submit button's style, enabled state and visibility,
 * the progress bar's visibility, and the email field's max length and watcher. Typing closes the
 * loop: EmailWatcher writes the email into the presenter and fires property 9, which restyles the
 * button on the next pass.
 */
package com.tortenor.headphones.binding;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.registration.PasswordResetPresenter;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ForgotPasswordBinding extends ForgotPasswordBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Created on the first pass that has a presenter and reused afterwards, retargeted at the
     * current presenter each time.
     */
    private EmailWatcher emailWatcher;
    /**
     * Bit 1 means the view model was replaced or field 0 changed. Bit 2 means field 9 changed, bit
     * 4 means field 3 changed, and bit 8 means a full rebind from invalidateAll(). The constructor calls invalidateAll(),
     * which replaces the -1 with 8.
     */
    private long mDirtyFlags = -1;
    private final ProgressBar progressBar;
    private final ScrollView scrollView;

    /** Stores the typed email, revalidates it and notifies observers. */
    public static final class EmailWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged {
        PasswordResetPresenter viewModel;

        @Override
        public final void afterTextChanged(Editable editable) {
            // executeBindings() assigns viewModel only when the presenter is non-null, and it attaches this
            // watcher only in that case.
            PasswordResetPresenter presenter = this.viewModel;
            presenter.email = editable.toString();
            // Validity is recomputed here and pushed to the presenter's view at once, before the
            // binding pass that restyles the button.
            boolean valid = presenter.validator.isValidEmail(presenter.email);
            presenter.view.onValidation(valid, true);
            // Property 9 comes back through the registration made in setViewModel() as local field
            // 0, id 9, so onFieldChanged() sets bit 2 and the next pass recomputes the button's
            // enabled state, colour and background.
            presenter.notifyPropertyChanged(9);
        }
    }

    static {
        // The input layout is found by resource id and lands in slot 5; the constructor clears no
        // tag on it.
        sViewsWithIds.put(R.id.forgot_password_input_layout, 5);
    }

    public ForgotPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private ForgotPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the scroll view root, 1 the title, 2 the email field, 3 the submit button and
        // 4 the progress bar.
        super(bindingComponent, view, (AppCompatTextView) bindings[1], (AppCompatButton) bindings[3], (TextInputEditText) bindings[2], (TextInputLayout) bindings[5]);
        this.titleText.setTag(null);
        this.submitButton.setTag(null);
        this.emailInput.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * A true return asks ViewDataBinding for a rebind; any property id other than 0, 9 or 3
     * returns false and leaves the flags alone.
     */
    private boolean onFieldChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 3) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    public final void setViewModel(PasswordResetPresenter passwordResetPresenter) {
        // Registering under local field 0 is what routes this presenter's property changes to
        // onFieldChange().
        updateRegistration(0, passwordResetPresenter);
        this.viewModel = passwordResetPresenter;
        synchronized (this) {
            // Bit 1 falls inside the loading, email and watcher masks, so every section of executeBindings()
            // runs except the fonts.
            this.mDirtyFlags |= 1;
        }
        // 15 is the same variable id that setVariable() accepts.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onFieldChanged(fieldId);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (15 != variableId) {
            return false;
        }
        setViewModel((PasswordResetPresenter) variable);
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // A null presenter yields not loading, an invalid email, no watcher and max length 0.
        PasswordResetPresenter passwordResetPresenter = this.viewModel;
        int buttonVisibility;
        int progressVisibility;
        EmailWatcher watcher;
        boolean enabled;
        int textColor;
        Drawable background;
        int emailMaxLength;
        // 0xf covers bits 1, 2, 4 and 8, and each section below tests its own sub-mask: 0xd (bits
        // 1, 4, 8) for loading, 9 (bits 1, 8) for the watcher and 0xb (bits 1, 2, 8) for validity.
        // For example, a lone bit 2 skips the visibility and watcher sections and recomputes only
        // the button style.
        if ((0xfL & dirtyFlags) != 0) {
            long loadingFlags = dirtyFlags & 0xdL;
            if (loadingFlags != 0) {
                boolean loading;
                if (passwordResetPresenter != null) {
                    loading = passwordResetPresenter.loading;
                } else {
                    loading = false;
                }
                if (loadingFlags != 0) {
                    long flags;
                    long branchFlag;
                    if (loading) {
                        // The branch bits ORed in here and below lie above 0xf and are not read
                        // again in this method, so they do not change what is applied.
                        flags = dirtyFlags | 0x20L;
                        branchFlag = 2048L;
                    } else {
                        flags = dirtyFlags | 0x10L;
                        branchFlag = 1024L;
                    }
                    dirtyFlags = flags | branchFlag;
                }
                // Loading hides the button with INVISIBLE, which keeps its layout space, and shows
                // the progress bar; otherwise the bar is GONE and the button VISIBLE.
                buttonVisibility = loading ? View.INVISIBLE : View.VISIBLE;
                if (!loading) {
                    progressVisibility = View.GONE;
                } else {
                    progressVisibility = View.VISIBLE;
                }
            } else {
                buttonVisibility = 0;
                progressVisibility = 0;
            }
            if ((dirtyFlags & 9) != 0 && passwordResetPresenter != null) {
                if (this.emailWatcher == null) {
                    watcher = new EmailWatcher();
                    this.emailWatcher = watcher;
                } else {
                    watcher = this.emailWatcher;
                }
                watcher.viewModel = passwordResetPresenter;
                if (passwordResetPresenter == null) {
                    watcher = null;
                }
                // With a presenter, the email field is capped at 128 characters.
                emailMaxLength = 128;
            } else {
                watcher = null;
                emailMaxLength = 0;
            }
            long validFlags = dirtyFlags & 0xbL;
            if (validFlags != 0) {
                // Enabled requires a presenter, a non-null email and a pass from the presenter's
                // validator; any of these missing leaves the button disabled.
                if (passwordResetPresenter != null && passwordResetPresenter.email != null
                        && passwordResetPresenter.validator.isValidEmail(passwordResetPresenter.email)) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (validFlags != 0) {
                    long flags;
                    long branchFlag;
                    if (enabled) {
                        flags = dirtyFlags | 0x80L;
                        branchFlag = 512L;
                    } else {
                        flags = dirtyFlags | 0x40L;
                        branchFlag = 256L;
                    }
                    dirtyFlags = flags | branchFlag;
                }
                AppCompatButton colorButton;
                int colorRes;
                if (enabled) {
                    colorButton = this.submitButton;
                    colorRes = R.color.c8;
                } else {
                    colorButton = this.submitButton;
                    colorRes = R.color.c3;
                }
                // Enabled picks colour c8 and the button_rounded drawable; disabled picks c3 and
                // button_rounded_disabled.
                textColor = getColorFromResource(colorButton, colorRes);
                AppCompatButton drawableButton;
                int drawableRes;
                if (enabled) {
                    drawableButton = this.submitButton;
                    drawableRes = R.drawable.button_rounded;
                } else {
                    drawableButton = this.submitButton;
                    drawableRes = R.drawable.button_rounded_disabled;
                }
                background = getDrawableFromResource(drawableButton, drawableRes);
            } else {
                textColor = 0;
                background = null;
                enabled = false;
            }
        } else {
            textColor = 0;
            buttonVisibility = 0;
            progressVisibility = 0;
            background = null;
            emailMaxLength = 0;
            watcher = null;
            enabled = false;
        }
        // Fonts are set only on the full rebind from invalidateAll().
        if ((dirtyFlags & 8) != 0) {
            ViewUtils.setTextViewFont(this.titleText, "Helvetica");
            ViewUtils.setTextViewFont(this.submitButton, "Helvetica");
            ViewUtils.setTextViewFont(this.emailInput, "Helvetica");
        }
        // Each value is applied under the same mask it was computed under, so a pass never writes
        // the zero defaults of a skipped section.
        if ((0xbL & dirtyFlags) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.submitButton, background);
            this.submitButton.setEnabled(enabled);
            this.submitButton.setTextColor(textColor);
        }
        if ((0xdL & dirtyFlags) != 0) {
            this.submitButton.setVisibility(buttonVisibility);
            this.progressBar.setVisibility(progressVisibility);
        }
        // With no view model, emailMaxLength 0 and a null watcher are applied.
        if ((dirtyFlags & 9) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.emailInput, emailMaxLength);
            // Only the after-text-changed slot is used; the before, on and attribute-changed slots
            // get null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, watcher, null);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so pending bits 1, 2 and 4 are dropped; bit 8
            // alone still enters every section because each mask includes it.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, and again after any flagged change.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
