/*
 * Shows the forgot-password screen, where an email is entered and a reset requested. onCreateView
 * creates a PasswordResetPresenter bound to the layout, wires the submit button and the keyboard
 * Done action to ResetPasswordTask, and creates the main-looper handler used for delayed
 * validation errors. PasswordResetHandler reports back through onResetSuccess, which moves to
 * ForgotPasswordSuccessFragment, or onError, which shows a dialog. The email validity flag
 * survives recreation through the saved-state bundle.
 */
package com.tortenor.headphones.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ForgotPasswordBindingBase;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.google.android.material.textfield.TextInputLayout;

public final class ForgotPasswordFragment extends RegistrationFragment implements PasswordResetPresenter.PasswordResetView
{
    private PasswordResetPresenter presenter;
    private EditText emailField;
    private TextInputLayout emailLayout;
    private Handler handler;
    /**
     * The error runnable currently waiting on handler, kept so the next validation result can
     * cancel it.
     */
    private Runnable pendingEmailError;
    private boolean emailValid;

    @Override
    public final void onValidation(final boolean pValid, final boolean pDelayed)
    {
        emailValid = pValid;

        // An error still waiting from an earlier result is cancelled first, so a valid email
        // entered within the delay never shows the stale error.
        handler.removeCallbacks(pendingEmailError);

        if(pValid)
        {
           emailLayout.setErrorEnabled(false);
        }
        else
        {
            pendingEmailError = ForgotPasswordFragment.this::showEmailError;
            // A delayed result shows the error after 2000 ms, an immediate one on the next loop
            // pass; either way a newer result removes it first.
            handler.postDelayed(pendingEmailError,pDelayed ? 2000L : 0L);
        }
    }

    private void showEmailError()
    {
        emailLayout.setError(getString(R.string.REG_002_04));
        emailLayout.setErrorEnabled(true);
    }

    @Override
    public final void onResetSuccess()
    {
        final FragmentActivity activity = getActivity();

        if(activity != null)
        {
            final ForgotPasswordSuccessFragment fragment = new ForgotPasswordSuccessFragment();

            final Bundle args = new Bundle();
            args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",deviceIdentifier);
            fragment.setArguments(args);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left,
                            R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right)
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater pLayoutInflater, final ViewGroup pViewGroup, final Bundle pBundle)
    {
        final ForgotPasswordBindingBase binding = (ForgotPasswordBindingBase) DataBindingUtil.inflate(pLayoutInflater, R.layout.fragment_forgot_password, pViewGroup, false);

        presenter = new PasswordResetPresenter(AccountManagerHelper.getInstance(),ForgotPasswordFragment.this, firebase);
        binding.setViewModel(presenter);

        emailField = binding.emailInput;

        binding.submitButton.setOnClickListener(this::onResetClicked);
        binding.emailInput.setOnEditorActionListener((pView, pActionId, pKeyEvent) -> onEditorAction(binding,pView, pActionId, pKeyEvent));
        emailLayout = binding.emailInputLayout;

        // The handler must exist before any onValidation call, since that method uses it directly.
        handler = new Handler(Looper.getMainLooper());

        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(getString(R.string.REG_003_01));

        firebase.trackScreen(getActivity(),FirebaseManager.AnalyticsScreen.FORGOT_PASSWORD);

        return binding.getRoot();
    }

    @Override
    public final void onDetach()
    {
        // Drops every pending error runnable so none touches emailLayout after the fragment leaves
        // its activity.
        handler.removeCallbacksAndMessages(null);

        super.onDetach();
    }

    @Override
    public final void onError(final int pTitleId, final int pMessageId)
    {
        final Context context = getContext();

        if(context != null)
        {
            // The context is captured now, and posting to the main looper puts the dialog on the
            // UI thread whichever thread reports the error.
            new Handler(Looper.getMainLooper()).post(() -> showDialog(context, pTitleId, pMessageId));
        }
    }

    private void showDialog(final Context pContext, final int pTitleId, final int pMessageId)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(pContext,R.style.HeadphonesDialogDark).setTitle(pTitleId).setMessage(pMessageId);
        final String buttonText = getString(R.string.CTA_003);
        // positive button label without a click listener
        builder.setPositiveButton(buttonText, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show(), so the colour is applied last.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
    }

    private void onResetClicked(final View pView)
    {
        // The task runs on the thread-pool executor, raises loading and sends presenter.email.
        new ResetPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,presenter);
    }

    @Override
    public final void onSaveInstanceState(final Bundle pBundle)
    {
        super.onSaveInstanceState(pBundle);

        // Only the validity flag is saved here; onViewStateRestored reads the email text back from
        // the EditText itself.
        pBundle.putBoolean("validEmail",emailValid);
    }

    @Override
    public final void onPause()
    {
        hideKeyboard();
        
        super.onPause();
    }

    @Override
    public final void onViewStateRestored(final Bundle pSavedInstanceState)
    {
        super.onViewStateRestored(pSavedInstanceState);

        if(pSavedInstanceState != null)
        {
            // By now the EditText holds its restored text, which is copied into the new presenter,
            // whose email otherwise starts null.
            final String email = emailField.getText().toString();

            presenter.email = email;
            presenter.notifyPropertyChanged(9);

            // With an empty field no validity is restored and no error shown; otherwise the saved
            // flag is replayed with no delay, so a saved false shows the error at once.
            if(!email.isEmpty())
            {
               emailValid = pSavedInstanceState.getBoolean("validEmail");
               onValidation(emailValid,false);
            }
        }

    }

    /**
     * Done submits only while the button is enabled; returning false leaves the event unconsumed
     * so the editor's default Done handling still runs.
     */
    private static boolean onEditorAction(final ForgotPasswordBindingBase pBinding, final TextView pView, final int pActionId, final KeyEvent pKeyEvent)
    {
        if(pActionId == EditorInfo.IME_ACTION_DONE && pBinding.submitButton.isEnabled())
        {
            pBinding.submitButton.callOnClick();
        }

        return false;
    }

    static final class ResetPasswordTask extends AsyncTask<PasswordResetPresenter,Void,Void>
    {
        @Override
        protected Void doInBackground(final PasswordResetPresenter... pPresenters)
        {
            // Loading is set before the request and cleared by PasswordResetHandler when the
            // response arrives.
            pPresenters[0].setLoading(true);

            pPresenters[0].accountManager.forgotPassword(pPresenters[0].email, new PasswordResetHandler(pPresenters[0]));

            return null;
        }
    }
}
