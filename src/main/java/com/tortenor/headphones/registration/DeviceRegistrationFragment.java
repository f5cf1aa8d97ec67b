/*
 * Shows the device-registration screen and sends the registration request for the device described
 * by registrationInfoProvider. onCreateView builds a DeviceRegistrationPresenter, binds it to the
 * layout and wires the continue button to RegisterDeviceTask. That task splits the serial number
 * into an id and a short code and calls registerDevice off the main thread.
 * DeviceRegistrationHandler then calls back onRegistered, which replaces this screen with
 * RegistrationSuccessFragment, or onError, which shows a dialog on the main looper.
 */
package com.tortenor.headphones.registration;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.account.AccountRequest;
import com.tortenor.devicelibrary.DeviceSettingsParcel;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ScrollRegistrationBinding;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

import java.util.Locale;

public final class DeviceRegistrationFragment extends RegistrationFragment implements DeviceRegistrationPresenter.DeviceRegistrationView
{
    /**
     * Packs the device identifier parcel and the username into the arguments; onCreateView reads
     * "username" back, and the identifier key matches the one onRegistered writes for the next
     * screen.
     */
    public static DeviceRegistrationFragment newInstance(final DeviceSettingsParcel pDeviceIdentifier, final String pUsername)
    {
        final DeviceRegistrationFragment fragment = new DeviceRegistrationFragment();

        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",pDeviceIdentifier);
        args.putString("username",pUsername);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onError(final int pTitleId, final int pMessageId)
    {
        final FragmentActivity activity = getActivity();

        if(activity == null)
        {
            // no host activity to show the dialog in
        }
        else
        {
            // Posting to the main looper puts the dialog on the UI thread whichever thread calls
            // onError; the activity is captured now, while the fragment is attached.
            new Handler(Looper.getMainLooper()).post(() -> showDialog(activity, pTitleId, pMessageId));
        }
    }

    @Override
    public final void onRegistered()
    {
        final FragmentActivity activity = getActivity();

        if(activity == null)
        {
            // no host activity to navigate from
        }
        else
        {
            final Bundle args = new Bundle();
            // The next screen gets the same device identifier under the shared key, and
            // addToBackStack lets Back return here with the reverse slide animations.
            args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",deviceIdentifier);
            final RegistrationSuccessFragment fragment = new RegistrationSuccessFragment();
            fragment.setArguments(args);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left,
                            R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right)
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater pLayoutInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState)
    {
        final ScrollRegistrationBinding binding = (ScrollRegistrationBinding) DataBindingUtil.inflate(pLayoutInflater, R.layout.fragment_register_device, pContainer, false);

        toolbarListener.onBooleanChanged(true);
        toolbarListener.onStringChanged(getString(R.string.CTA_008));

        final Bundle args = getArguments();
        // Without arguments the username is empty, so the message is formatted with an empty name.
        final String username = args == null ? "" : args.getString("username");

        binding.messageText.setText(String.format(Locale.getDefault(),getString(R.string.REG_001_04),username));

        // The serial number becomes the presenter's device code. AccountManagerHelper.getInstance
        // throws unless init has already run.
        final DeviceRegistrationPresenter presenter = new DeviceRegistrationPresenter(registrationInfoProvider.getModelName(),registrationInfoProvider.getSerialNumber(),registrationInfoProvider.getMacAddress(),DeviceRegistrationFragment.this, AccountManagerHelper.getInstance(), SharedPreferencesHelper.getInstance(), firebase);

        binding.setState(presenter);

        binding.titleText.setText(String.format(Locale.getDefault(),getString(R.string.REG_001_03),registrationInfoProvider.getModelName()));
        binding.continueButton.setOnClickListener(pView -> onRegisterClicked(presenter,pView));

        firebase.trackScreen(getActivity(),FirebaseManager.AnalyticsScreen.REGISTER_DEVICE);

        return binding.getRoot();
    }

    private void showDialog(final FragmentActivity pActivity,final int pTitleId,final int pMessageId)
    {
        final AlertDialog dialog = new AlertDialog.Builder(pActivity,R.style.HeadphonesDialogDark).setTitle(pTitleId).setMessage(pMessageId).setPositiveButton(R.string.CTA_003, null).create();
        dialog.show();
        // getButton returns the button only after show(), so the colour is applied last; the
        // button just closes the dialog since it has no listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c8, null));
    }

    /**
     * pView is not read. The thread-pool executor keeps the task from queuing behind other
     * AsyncTasks on the default serial executor.
     */
    private static void onRegisterClicked(final DeviceRegistrationPresenter pPresenter, final View pView)
    {
        new RegisterDeviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pPresenter);
    }

    static final class RegisterDeviceTask extends AsyncTask<DeviceRegistrationPresenter,Void,Void>
    {
        @Override
        protected Void doInBackground(final DeviceRegistrationPresenter... pPresenters)
        {
            // Loading is raised before the request and cleared by DeviceRegistrationHandler when
            // the response arrives.
            pPresenters[0].setLoading(true);

            // The device code is split at its first '-': for ABC-12345 the id is ABC and the short
            // code 12345. A code without '-' makes indexOf return -1, and substring then throws.
            final int separator = pPresenters[0].deviceCode.indexOf('-');

            final String id = pPresenters[0].deviceCode.substring(0,separator);
            final String shortcode = pPresenters[0].deviceCode.substring(separator + 1);


            // The request takes the short code, the id and the MAC address in that order; the
            // handler gets id and short code so a success can be stored locally.
            final AccountRequest payload = new AccountRequest(shortcode, id, pPresenters[0].macAddress);

            pPresenters[0].accountManager.registerDevice(payload,new DeviceRegistrationHandler(pPresenters[0],id,shortcode));

            return null;
        }
    }
}
