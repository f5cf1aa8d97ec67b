/*
 * Base fragment that holds the host as a ValueListener while attached and fetches the
 * FirebaseManager instance in onCreate. Subclasses use these to update the toolbar and log
 * analytics.
 */
package com.tortenor.headphones.sharedutilities.content;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortenor.headphones.sharedutilities.ValueListener;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

public class ToolbarFragment extends Fragment {
    public FirebaseManager analytics;
    protected ValueListener toolbarListener;


    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);

        // Any host that is not a ValueListener fails attachment with ClassCastException.
        if (activity instanceof ValueListener) {
            toolbarListener = (ValueListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement ToolbarListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseManager.getInstance();
    }

    @Override
    public final void onDetach() {
        // Cleared on detach, so the fragment keeps no reference to the host afterwards.
        toolbarListener = null;
        super.onDetach();
    }
}
