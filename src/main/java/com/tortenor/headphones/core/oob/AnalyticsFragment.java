/*
 * Shows the analytics consent page of the first-launch flow. Agreeing or declining stores the
 * choice through the shared FirebaseManager, and only agreeing also starts Crashlytics. Either
 * choice then asks the host listener to move on. The underlined footer text opens the privacy
 * policy from the hosting activity.
 */
package com.tortenor.headphones.core.oob;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.AnalyticsFragmentBinding;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.content2.PrivacyPolicyLinks;

public final class AnalyticsFragment extends BaseOOBFragment {

    public static AnalyticsFragment newInstance() {
        return new AnalyticsFragment();
    }

    private void onDeclineClicked(View view) {
        setAnalyticsEnabled(false);
    }

    private void onAgreeClicked(View view) {
        setAnalyticsEnabled(true);
    }

    /**
     * The choice is stored before navigating, and the activity then replaces this page with the
     * permissions page.
     */
    private void setAnalyticsEnabled(final boolean enabled) {
        analyticsTracker.setAnalyticsEnabled(enabled);

        if (enabled) {
            FirebaseManager.initCrashlytics(requireContext());
        }

        listener.navigate(this);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AnalyticsFragmentBinding binding =
                (AnalyticsFragmentBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_analytics, container, false);

        //noinspection Convert2MethodRef
        binding.negativeButton.setOnClickListener(v -> onDeclineClicked(v));
        binding.positiveButton.setOnClickListener(v -> onAgreeClicked(v));
        // The underline flag is OR-ed into the existing paint flags, so other text styling is kept
        // while the footer is marked as a link.
        binding.footerText.setPaintFlags(
                binding.footerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //noinspection Convert2MethodRef
        binding.footerText.setOnClickListener(v -> openPrivacyPolicy(v));

        return binding.getRoot();
    }

    private void openPrivacyPolicy(View view) {
        final FragmentActivity activity = getActivity();

        // Without an attached activity the tap does nothing, since the policy is opened from that
        // activity.
        if (activity == null) {
			// No activity to open the policy from
		} else {
			PrivacyPolicyLinks.openPrivacyPolicy(
					activity, PrivacyPolicyLinks.privacyPolicyUri());
		}
	}
}
