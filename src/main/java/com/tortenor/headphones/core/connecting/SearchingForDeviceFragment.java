/*
 * Shows the searching screen, whose layout is bound to a DiscoveredDeviceList and fades its
 * instruction text through a TextSwitcher. The list is created in onCreate, before onCreateView
 * binds it. It is registered as the connection manager's device listener only between onResume and
 * onPause, so connection changes update the bound views only while the screen is in the
 * foreground. Each resume also clears the toolbar title and flag, and the screen view is recorded
 * once the activity exists.
 */
package com.tortenor.headphones.core.connecting;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.tortenor.devicelibrary.util.DiscoveryHelper;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ConnectingBinding;
import com.tortenor.headphones.devicemanagement.BaseDeviceFragment;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public final class SearchingForDeviceFragment extends BaseDeviceFragment {

    private DiscoveredDeviceList discoveredDevices;

    /**
     * Serves as the TextSwitcher's factory: the switcher calls it to build the text views it swaps
     * between, each styled, filling its frame and without padding.
     */
    private View createInstructionText() {
        AppCompatTextView textView = new AppCompatTextView(
                new ContextThemeWrapper(requireContext(),
                        R.style.DiscoveryInstructionTextNotConnected)
        );
        ViewUtils.setTextViewFont(textView, "Helvetica-Medium");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        textView.setLayoutParams(layoutParams);
        textView.setPadding(0, 0, 0, 0);
        return textView;
    }

    public static SearchingForDeviceFragment newInstance() {
        return new SearchingForDeviceFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ConnectingBinding binding = (ConnectingBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_not_connected, container, false);
        // discoveredDevices is already set here because onCreate runs before onCreateView.
        binding.setState(discoveredDevices);
        TextSwitcher textSwitcher = binding.switcher;
        // Both fades use this one resource duration, alpha 0 to 1 in and 1 to 0 out, so the
        // outgoing and incoming text cross-fade evenly.
        int duration = requireContext().getResources().getInteger(R.integer.animation_visibility_duration_text_switcher);
        Animation inAnimation = new AlphaAnimation(0, 1);
        inAnimation.setDuration(duration);
        Animation outAnimation = new AlphaAnimation(1, 0);
        outAnimation.setDuration(duration);
        textSwitcher.setInAnimation(inAnimation);
        textSwitcher.setOutAnimation(outAnimation);
        // The animations are set before the factory, so every view the switcher builds swaps with
        // the same fades.
        textSwitcher.setFactory(this::createInstructionText);
        return binding.getRoot();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection manager is null when the provider is not a DeviceConnectionManager; status
        // updates are then never wired.
        discoveredDevices = new DiscoveredDeviceList(DiscoveryHelper.getInstance().deviceRepository);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firebase.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.SEARCHING_FOR_DEVICE);
    }

    @Override
    public final void onResume() {
        super.onResume();

        toolbarListener.onStringChanged(null);
        toolbarListener.onBooleanChanged(false);

        // Attached here and cleared in onPause(). The null check covers providers that are not a
        // DeviceConnectionManager.
        if (discoveredDevices.connectionManager != null) {
            discoveredDevices.connectionManager.deviceListener = discoveredDevices;
        }
    }

    @Override
    public final void onPause() {
        // Clearing the listener before super.onPause keeps connection events from reaching a
        // screen that is leaving the foreground.
        if (discoveredDevices.connectionManager != null) {
            discoveredDevices.connectionManager.deviceListener = null;
        }
        super.onPause();
    }
}
