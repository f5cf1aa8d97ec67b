/*
 * Supplies DiffUtil with an old and a new list of ListItem, so a RecyclerView adapter can compute
 * the changes between them. The constructor snapshots the old list by copying each item, so later
 * changes to the live items do not alter that baseline. newItems must be assigned before DiffUtil
 * asks for sizes or comparisons. Two items count as the same row when their spans match, and as
 * unchanged when equals holds and any shared Collapsible, SelectableItem or Checkable state
 * agrees.
 */
package com.tortenor.headphones.sharedutilities;

import androidx.recyclerview.widget.DiffUtil;

import com.tortenor.headphones.devicemanagement.info.Checkable;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.ListItem;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DeviceDiffCallback extends DiffUtil.Callback {
    public List<ListItem> oldItems;
    public List<ListItem> newItems;

    public DeviceDiffCallback(final List<ListItem> items) {
        oldItems = copyItems(items);
    }

    /**
     * Every element must be an InfoItem, or the cast throws ClassCastException. An empty list
     * yields an empty copy.
     */
    public static List<ListItem> copyItems(final List<ListItem> items) {
        List<ListItem> copies = new ArrayList<>(items.size());
        for (ListItem listItem : items) {
            copies.add(((InfoItem) listItem).copy());
        }
        return copies;
    }

    @Override
    public final int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public final int getNewListSize() {
        return newItems.size();
    }

    @Override
    public final boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        ListItem oldListItem = oldItems.get(oldItemPosition);
        ListItem newListItem = newItems.get(newItemPosition);
        // Identity rests on the span alone, so two different items with equal spans are matched as
        // the same row.
        return oldListItem.getSpan() == newListItem.getSpan();
    }

    @Override
    public final boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        ListItem oldListItem = oldItems.get(oldItemPosition);
        ListItem newListItem = newItems.get(newItemPosition);
        boolean sameExpandedState = true;
        boolean sameValue = true;
        boolean sameActive = true;
        // check for all extra states, e.g. Collapsible, Checkable, etc.
        if (oldListItem instanceof Collapsible && newListItem instanceof Collapsible) {
            boolean oldExpanded = ((Collapsible) oldListItem).isExpanded();
            boolean newExpanded = ((Collapsible) newListItem).isExpanded();
            sameExpandedState = oldExpanded == newExpanded;
        }
        if (oldListItem instanceof SelectableItem && newListItem instanceof SelectableItem) {
            SelectableItem oldSelectable = (SelectableItem) oldListItem;
            SelectableItem newSelectable = (SelectableItem) newListItem;
            // deepEquals compares the option arrays element by element, nested arrays included, so
            // a fresh array with equal contents still counts as the same value.
            if (!Arrays.deepEquals(oldSelectable.getOptions(), newSelectable.getOptions())) {
                sameValue = false;
            }
        }
        if (oldListItem instanceof Checkable && newListItem instanceof Checkable) {
            Checkable oldActivatable = (Checkable) oldListItem;
            Checkable newActivatable = (Checkable) newListItem;
            if (oldActivatable.isChecked() != newActivatable.isChecked()) {
                sameActive = false;
            }
        }
        return oldListItem.equals(newListItem) && sameExpandedState && sameValue && sameActive;
    }
}
