/*
 * Lets the user rename the current device in a text field and submits the name when the keyboard's
 * Done action is pressed. onCreateView() binds a RenameViewModel to the layout, pre-fills the
 * current name if it is accepted and opens the keyboard. The view model checks each edit and
 * reports validity back through onValidityChanged(), which tints the field. onResume() registers
 * the view model as a device name listener and this fragment as its validity listener, and
 * onPause() removes both. A successful rename logs analytics and returns to the previous screen on
 * the main thread.
 */
package com.tortenor.headphones.devicemanagement.rename;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.tortenor.devicelibrary.capability.Described;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.RenameBindingBase;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;
import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;

import java.nio.charset.Charset;

public final class RenameFragment extends BaseDeviceFragment
        implements RenameViewModel.ValidityListener {

    /**
     * Null when there is no device; onResume() and onPause() check for it, and the editor and
     * clear-button listeners that use it are set only when it was created.
     */
    RenameViewModel viewModel;
    private InputMethodManager inputMethodManager;
    private EditText nameEditText;

    public RenameFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        RenameBindingBase binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_headphones_rename, container, false);

        // The input manager and the field are set before the device check because onPause() uses both on
        // every path, including when there is no device.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        nameEditText = binding.nameInput;

        // With no device the view model stays null, so onResume() and onPause() skip listener registration and
        // the Done key does nothing.
        if (device == null) {
            toolbarListener.onStringChanged(getString(R.string.HPN_003_01));
        } else {
            viewModel = new RenameViewModel(device);
            binding.setViewModel(viewModel);

            binding.nameInput.setOnEditorActionListener(this::onEditorAction);

            // SHOW_FORCED opens the keyboard at once; onPause() hides it again.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            // Only pre-fill the field with the current name if the device accepts it.
            String deviceName = viewModel.getDeviceName();
            if (viewModel.isValidName(deviceName)) {
                // Sets the name that onNameTextChanged() puts back when later input is rejected.
                viewModel.lastValidName = deviceName;
            } else {
                deviceName = "";
            }

            nameEditText.requestFocus();
            nameEditText.setText(deviceName);
            // Puts the cursor at the end of the pre-filled name.
            nameEditText.setSelection(deviceName.length());

            // The toolbar shows the device's current name even when the field was left empty.
            toolbarListener.onStringChanged(viewModel.getDeviceName());

            binding.clearButton.setOnClickListener(view -> onClearClicked(binding, view));
        }

        toolbarListener.onBooleanChanged(true);

        // Needed for onCreateOptionsMenu() to be called.
        setHasOptionsMenu(true);

        return binding.getRoot();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only Done is consumed; other actions return false so the field handles them as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            RenameViewModel viewModel = this.viewModel;
            ResponseHandler<AccountResponse> resultCallback = new ResponseHandler<AccountResponse>() {
                @Override
                public final void onResponse(AccountResponse result) {
                    // A null result means the rename succeeded.
                    if (result == null) {

                        // Logs the text now in the field, measured in bytes with the default
                        // charset and in chars: "Café" is 4 chars and 5 bytes in UTF-8.
                        String deviceName = RenameFragment.this.nameEditText.getText().toString();
                        String deviceModel = DeviceMetadata.getInstance()
                                .getFirmwareInfo(RenameFragment.this.device)
                                .device
                                .getMetadata("model");
                        RenameFragment.this.firebase.logEvent(
                                new AnalyticsEvent(
                                        AnalyticsEvent.AnalyticsComponent.DEVICE_MANAGEMENT,
                                        AnalyticsEvent.AnalyticsEventType.RENAME,
                                        new AnalyticsValue<>(
                                                AnalyticsValue.AnalyticsValueTitle.BYTE_LENGTH,
                                                deviceName
                                                        .getBytes(Charset.defaultCharset()).length),
                                        new AnalyticsValue<>(
                                                AnalyticsValue.AnalyticsValueTitle.CHARACTER_LENGTH,
                                                deviceName.length()),
                                        new AnalyticsValue<>(
                                                AnalyticsValue.AnalyticsValueTitle.MODEL, deviceModel)));
                        // Posting to the main looper runs onBackPressed() on the main thread
                        // whichever thread delivers the response.
                        new Handler(Looper.getMainLooper()).post(this::goBack);

                    } else {
                        Object[] logArgs = new Object[1];
                        logArgs[0] = result.toString();
                    }
                }

                private void goBack() {
                    Activity activity = RenameFragment.this.getActivity();
                    // Does nothing when getActivity() yields null.
                    if (activity == null) {
                        return;
                    }
                    activity.onBackPressed();
                }
            };
            // No text change since the screen opened counts as success: nothing is sent, and the
            // screen logs and closes.
            if (viewModel.pendingName == null) {
                resultCallback.onResponse(null);
            } else if (viewModel.pendingName.length() == 0) {
                // An emptied field is only marked invalid; nothing is sent.
                viewModel.notifyValidity(false);
            } else {
                // The last accepted name is sent only if the latest input was accepted; after
                // rejected input, Done does nothing.
                if (viewModel.lastValidName != null && !viewModel.editing) {

                    if (viewModel.renameFeature == null) {
                        Object[] logArgs = new Object[2];
                        logArgs[0] = viewModel.lastValidName;
                        logArgs[1] = viewModel.device;
                    } else {
                        // The outcome of the request arrives through onResponse() above.
                        viewModel.renameFeature.subscribe(viewModel.lastValidName, resultCallback);
                    }

                }
            }
            return true;
        }
        return false;
    }

    private void onClearClicked(RenameBindingBase binding, View view) {
        binding.nameInput.setText("");
        // Calling the view model directly leaves pendingName empty and editing true, so a
        // following Done marks the field invalid instead of submitting.
        viewModel.onNameTextChanged(new SpannableStringBuilder(""));
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items added by other menus first, so only the rename menu's items show.
        menu.clear();

        inflater.inflate(R.menu.dashboard_rename_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.dashboard_rename_cancel) {
            // Cancel leaves without submitting.
            requireActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Listeners registered here are removed in onPause(); both steps are skipped when there is no
        // device.
        if (this.viewModel != null) {
            RenameViewModel viewModel = this.viewModel;
            // The view model hears device name changes only between onResume() and onPause(),
            // which removes the same listener.
            Described described = viewModel.device.getFeature(Described.class);
            if (described != null) {
                described.addNamedListener("name", viewModel);
            }
            this.viewModel.listener = this;
            firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.RENAME);
        }
    }

    @Override
    public final void onValidityChanged(boolean validity) {
        // requireContext() throws when the fragment is not attached, so the tint is changed only
        // while it is added.
        if (!isDetached() && isAdded()) {
            // Valid input tints the field's background c4; invalid input tints it with the error
            // colour.
            if (validity) {
                nameEditText.setBackgroundTintList(ColorStateList
                        .valueOf(androidx.core.content.res.ResourcesCompat.getColor(requireContext().getResources(), R.color.c4, null)));
            } else {
                ColorStateList colorState =
                        ColorStateList.valueOf(androidx.core.content.res.ResourcesCompat
                                .getColor(requireContext().getResources(), R.color.edit_text_error, null));
                nameEditText.setBackgroundTintList(colorState);
            }
        }
    }

    @Override
    public final void onPause() {
        if (this.viewModel != null) {
            // Clearing the listener first stops validity updates from reaching a paused fragment.
            this.viewModel.listener = null;
            RenameViewModel viewModel = this.viewModel;
            Described described = viewModel.device.getFeature(Described.class);
            if (described != null) {
                described.removeNamedListener("name", viewModel);
            }
        }

        // Hides the keyboard opened in onCreateView(), using the field's window token.
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);

        super.onPause();
    }
}
