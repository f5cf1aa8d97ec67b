/*
 * Gives every first-launch page its navigation listener, taken from the host activity on attach
 * and cleared on detach. It also gives each page the shared FirebaseManager instance, fetched in
 * onCreate.
 */
package com.tortenor.headphones.core.oob;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public abstract class BaseOOBFragment extends Fragment {

	AppOOBListener listener;
	FirebaseManager analyticsTracker;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof AppOOBListener) {
			listener = (AppOOBListener) context;
		} else {
			// Hosts that do not implement the listener fail at attach time rather than on the
			// first navigation.
			throw new ClassCastException(
					context.toString() + " must implement AppOOBListener");
		}
	}

	@Override
	public final void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		analyticsTracker = FirebaseManager.getInstance();
	}
}
