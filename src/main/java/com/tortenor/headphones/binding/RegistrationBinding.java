/*
 * Gives typed access to the views of the account-creation form and holds the
 * AccountCreationPresenter that the subclass binds them to. The views are the text inputs and
 * their layouts, a marketing checkbox, status and message texts, the submit button with a progress
 * bar, and the scroll view around them.
 */
package com.tortenor.headphones.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.registration.AccountCreationPresenter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RegistrationBinding extends ViewDataBinding {
    /**
     * Its enabled state, color, background and visibility are set by the subclass from the
     * presenter's state.
     */
    public final AppCompatButton submitButton;
    public final AutoCompleteTextView countryField;
    public final ConstraintLayout createAccountLayout;
    public final TextInputEditText emailField;
    public final TextInputLayout emailLayout;
    public final TextInputEditText firstNameField;
    public final TextInputEditText lastNameField;
    public final CheckBox marketingCheckBox;
    public final ConstraintLayout marketingLayout;
    public final TextView statusText;
    public final TextInputEditText passwordField;
    public final TextInputLayout passwordLayout;
    /**
     * Shows one of two strings, chosen from the presenter's valid field.
     */
    public final TextView messageText;
    /**
     * Swaps visibility with the submit button while the presenter is loading.
     */
    public final ProgressBar progressBar;
    public final ScrollView scrollView;
    public final TextInputLayout firstNameLayout;
    public final TextInputLayout lastNameLayout;
    /**
     * Read by the subclass's executeBindings() for every bound value and replaced only through
     * setViewModel.
     */
    protected AccountCreationPresenter mViewModel;

    protected RegistrationBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, AppCompatButton submitButton, AutoCompleteTextView countryField, ConstraintLayout createAccountLayout, TextInputEditText emailField, TextInputLayout emailLayout, TextInputEditText firstNameField, TextInputEditText lastNameField, CheckBox marketingCheckBox, ConstraintLayout marketingLayout, TextView statusText, TextInputEditText passwordField, TextInputLayout passwordLayout, TextView messageText, ProgressBar progressBar, ScrollView scrollView, TextInputLayout firstNameLayout, TextInputLayout lastNameLayout) {
        // One observed slot, holding the presenter, which the subclass registers in setViewModel.
        super(_bindingComponent, _root, 1);
        this.submitButton = submitButton;
        this.countryField = countryField;
        this.createAccountLayout = createAccountLayout;
        this.emailField = emailField;
        this.emailLayout = emailLayout;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.marketingCheckBox = marketingCheckBox;
        this.marketingLayout = marketingLayout;
        this.statusText = statusText;
        this.passwordField = passwordField;
        this.passwordLayout = passwordLayout;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.firstNameLayout = firstNameLayout;
        this.lastNameLayout = lastNameLayout;
    }

    /**
     * Implementations register the presenter for change callbacks and request a rebind.
     */
    public abstract void setViewModel(AccountCreationPresenter viewModel);
}
