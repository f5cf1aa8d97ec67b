/*
 * A LinearLayoutManager whose layout pass catches and drops any IndexOutOfBoundsException thrown
 * by the base onLayoutChildren. Such an error leaves that pass unfinished instead of propagating.
 */
package com.tortenor.headphones.sharedutilities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InfoItemLinearLayoutManager extends LinearLayoutManager {

    public InfoItemLinearLayoutManager(final Context context) {
        super(context);
    }

    @Override
    public final void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Index errors thrown during layout are ignored
        }
    }
}
