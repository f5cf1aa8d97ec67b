package com.tortenor.headphones.sharedutilities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InfoItemLinearLayoutManager extends LinearLayoutManager {

    /**
     * The failed layout pass ends without a crash, and nothing here retries it.
     */
    @Override
    public final void c(final RecyclerView.o recycler, final RecyclerView.t state) {
        try {
            super.c(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Index errors thrown during layout are ignored
        }
    }
}
