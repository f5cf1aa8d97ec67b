/*
 * Asks for coarse location on the permissions page of the first-launch flow. It moves on once the
 * permission is granted, or once the user has been refused and taps again. The button handler, the
 * permission result callback and onResume share two flags: permissionRequested, kept across
 * recreation in saved state, and permissionPending, which blocks taps while the system dialog is
 * open. A TextSwitcher fades between the explanatory message and the message shown after a refusal
 * or rationale. Advancing is always posted to the main looper.
 */
package com.tortenor.headphones.core.oob;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.TextSwitcherButtonBinding;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.preferences.SharedPreferencesHelper;

public final class PermissionsFragment extends BaseOOBFragment {
	private static final int REQUEST_PERMISSION = 101;

	private TextSwitcher textSwitcher;
	/**
	 * Set after a request or after the rationale text is shown. Once set, if the permission is
	 * still missing, the next tap advances without asking again.
	 */
	private boolean permissionRequested;
	private boolean permissionPending;

	public static PermissionsFragment newInstance() {
		return new PermissionsFragment();
	}

	@Override
	public final View onCreateView(
					LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final TextSwitcherButtonBinding binding =
				(TextSwitcherButtonBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_permissions, container, false);

		binding.button.setOnClickListener(
				v -> {
					// Taps while a request is in flight are ignored until
					// onRequestPermissionsResult clears permissionPending.
					if (!permissionPending) {
						final boolean hasLocationPermission = hasLocationPermission();

						if (hasLocationPermission || !permissionRequested) {
							final boolean shouldShowRationale =
									shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

							// Example: on a first tap when the system wants a rationale, only the
							// text changes to OOB_008_03 and the flag is set. A second tap with
							// the permission still missing then takes the else branch and
							// advances.
							if (shouldShowRationale) {
								textSwitcher.setText(getString(R.string.OOB_008_03));

								permissionRequested = true;
							} else {
								final String[] permissionsArray =
										new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};

								if (getHost() == null) {
									throw new IllegalStateException(
											"Fragment " + this + " not attached to Activity");
								}
								requestPermissions(permissionsArray, REQUEST_PERMISSION);
								// The request is also recorded in shared preferences under its own
								// key, separate from the saved-state flag.
								SharedPreferencesHelper.getInstance().putValue("com.tortenor.headphones.LOCATION_PERMISSION_REQUESTED_PREFERENCE", true, Boolean.class);
								permissionRequested = true;
								permissionPending = true;
							}
						} else {
							postAdvance();
						}
					}
				});

		textSwitcher = binding.switcher;

		final int duration =
				requireContext()
						.getResources()
						.getInteger(R.integer.animation_visibility_duration_text_switcher);

		// A ViewSwitcher takes at most two children and setFactory adds two, so any children the
		// inflated layout already holds are removed first.
		textSwitcher.removeAllViews();

		final AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
		inAnimation.setDuration(duration);

		final AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
		outAnimation.setDuration(duration);

		textSwitcher.setInAnimation(inAnimation);
		textSwitcher.setOutAnimation(outAnimation);
		textSwitcher.setFactory(this::createTextView);

		return binding.getRoot();
	}

	@Override
	public final void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionPending = false;

		if (requestCode == REQUEST_PERMISSION) {
			final AnalyticsValue analyticsValue;

			// An empty result array, which the platform delivers when the request is cancelled,
			// counts as a refusal.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				analyticsValue =
						new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.GRANTED, Boolean.TRUE);

				postAdvance();
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					analyticsValue =
							new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.GRANTED, Boolean.FALSE);
				} else {
					analyticsValue =
							new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.GRANTED, Boolean.FALSE);
				}

				textSwitcher.setText(getString(R.string.OOB_008_03));
			}

			// Every result for this request code logs one LOCATION_PERMISSION event carrying
			// whether the permission was granted.
			analyticsTracker.logEvent(
					new AnalyticsEvent(
							AnalyticsEvent.AnalyticsComponent.OOB,
							AnalyticsEvent.AnalyticsEventType.LOCATION_PERMISSION,
							analyticsValue));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			permissionRequested = savedInstanceState.getBoolean("hasPermissionRequestKey");
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("hasPermissionRequestKey", permissionRequested);
	}

	@Override
	public final void onResume() {
		super.onResume();

		analyticsTracker.trackScreen(getActivity(), FirebaseManager.AnalyticsScreen.PERMISSIONS);

		// A restored or returning page shows the refusal message only while the permission is
		// still missing after a request. setCurrentText swaps the text without animation.
		final int messageId = permissionRequested && !hasLocationPermission()
				? R.string.OOB_008_03
				: R.string.OOB_008_02;

		textSwitcher.setCurrentText(getString(messageId));
	}

	private View createTextView() {
		final Context contextThemeWrapper =
				new ContextThemeWrapper(requireContext(), R.style.AppOutOfBoxBodyText);

		final AppCompatTextView textView = new AppCompatTextView(contextThemeWrapper);
		ViewUtils.setTextViewFont(textView, "Helvetica");
		textView.setLayoutParams(
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setPadding(0, 0, 0, 0);

		return textView;
	}

	private void advance() {
		listener.navigate(this);
	}

	private boolean hasLocationPermission() {
		final FragmentActivity activity = getActivity();

		if (activity == null) {
			return false;
		} else {
			return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Posting to the main looper runs the navigation as a later message instead of inside the
	 * current click or permission callback.
	 */
	private void postAdvance() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(this::advance);
	}
}
