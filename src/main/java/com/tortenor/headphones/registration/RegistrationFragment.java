/*
 * Base for the registration screens. On attach it requires the host context to implement
 * DeviceInfoSource and keeps it as registrationInfoProvider until detach. It also offers
 * hideKeyboard for whichever view has focus.
 */
package com.tortenor.headphones.registration;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;

/**
 * Base fragment from which all registration fragments should extend
 * Ensures that the activity implements the required Activity Interface
 */
public class RegistrationFragment extends BaseDeviceFragment {
    /**
     * Package-private so that subclasses can read device details from it. It is null before
     * onAttach and after onDetach.
     */
    DeviceInfoSource registrationInfoProvider;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        // A host of the wrong type fails here with ClassCastException, not later at its first use.
        if (context instanceof DeviceInfoSource) {
            registrationInfoProvider = (DeviceInfoSource) context;
        } else {
            throw new ClassCastException(
                    context.toString() + " must implement RegistrationInformationProvider");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        registrationInfoProvider = null;
    }

    /**
     * Does nothing when the fragment is detached, when the input service is unavailable or when no
     * view has focus.
     */
    final void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                final View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }
}
