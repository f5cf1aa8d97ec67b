/*
 * RecyclerView adapter that uses each item's layout resource as its view type, inflates that
 * layout and binds the item through that layout's generated binding class. Row clicks go to one
 * ItemClickListener. Rows are read from the list given to the constructor. submitItems diffs a new
 * list on the calling thread and posts the result to the main looper. The diff callback's old list
 * is replaced there too, so each later diff starts from the last dispatched list.
 */
package com.tortenor.headphones.devicemanagement.info;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.BatchingListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenor.devicelibrary.Device;
import com.tortenor.headphones.R;
import com.tortenor.headphones.binding.ButtonBaseBinding;
import com.tortenor.headphones.binding.DetailsBaseBinding;
import com.tortenor.headphones.binding.DeviceStateBinding;
import com.tortenor.headphones.binding.DeviceViewPairBinding;
import com.tortenor.headphones.binding.ItemBaseBinding;
import com.tortenor.headphones.binding.ProgressBarBinding;
import com.tortenor.headphones.binding.SectionBaseBinding;
import com.tortenor.headphones.binding.SpannedTextBinding;
import com.tortenor.headphones.binding.SteppedSeekBarBinding;
import com.tortenor.headphones.binding.TextLabelBinding;
import com.tortenor.headphones.binding.TitleBaseBinding;
import com.tortenor.headphones.binding.ToggleItemBinding;
import com.tortenor.headphones.binding.ValueSetItemBinding;
import com.tortenor.headphones.devicemanagement.dashboard.slider.SliderListener;
import com.tortenor.headphones.sharedutilities.DeviceDiffCallback;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsEvent;
import com.tortenor.headphones.sharedutilities.analytics.AnalyticsValue;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.metadata.DeviceMetadata;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends RecyclerView.Adapter {

    /**
     * Read once from device metadata in the constructor and sent with the seek-bar analytics
     * event.
     */
    final String modelName;
    private final List<ListItem> items;
    private final ItemClickListener itemClickListener;
    /**
     * Holds the old and new lists that DiffUtil compares; it is constructed with the adapter's
     * list, and its old list is reassigned in dispatchDiffUpdates.
     */
    private final DeviceDiffCallback diffCallback;
    /**
     * Main-looper handler used only for diff dispatches, so submitItems can cancel a pending
     * dispatch without touching other main-thread work.
     */
    private final Handler handler;

    public ItemAdapter(List<ListItem> items, Device device, ItemClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        diffCallback = new DeviceDiffCallback(this.items);
        handler = new Handler(Looper.getMainLooper());
        modelName = DeviceMetadata.getInstance().getFirmwareInfo(device).device.getMetadata("model");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        // The view type is the layout resource itself, so it is inflated directly; attachToRoot is
        // false because RecyclerView attaches the row.
        View item = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        int layoutId = getItemViewType(position);
        ListItem item = items.get(position);
        // Variables 11 and 14 are set to null for items that do not match, so a recycled holder
        // never keeps the previous row's item.
        if(item instanceof Collapsible) {
            holder.binding.setVariable(11, item);
        }
        else {
            holder.binding.setVariable(11, null);
        }

        if(item instanceof Labeled) {
            holder.binding.setVariable(14, item);
        }
        else {
            holder.binding.setVariable(14, null);
        }

        // Each case casts the binding to its layout's class; the view type is the same layout id,
        // so the cast matches the layout inflated for this holder.
        switch(layoutId) {
            case R.layout.item_info_device_summary:
                DetailsBaseBinding deviceSummaryBinding = (DetailsBaseBinding)holder.binding;
                deviceSummaryBinding.setItem((DeviceSummaryItem)item);
                deviceSummaryBinding.iconContainer.setOnClickListener(view -> onDeviceClick(item, view));
                // Pivot at the top-left corner, so any scaling of the background is anchored at
                // that corner.
                deviceSummaryBinding.background.setPivotX(0);
                deviceSummaryBinding.background.setPivotY(0);
                break;
            case R.layout.item_info_title:
                DeviceViewPairBinding titleBinding = (DeviceViewPairBinding)holder.binding;
                titleBinding.setDevice((TitleItem)item);
                break;
            case R.layout.item_info_button:
                ButtonBaseBinding buttonBinding = (ButtonBaseBinding)holder.binding;
                buttonBinding.setItem(item);
                buttonBinding.button.setOnClickListener(view -> onButtonClick(item, view));
                break;
            case R.layout.item_info_text_spannable:
                SpannedTextBinding spannedTextBinding = (SpannedTextBinding)holder.binding;
                // LinkMovementMethod lets link spans in the text receive taps.
                spannedTextBinding.textView.setMovementMethod(LinkMovementMethod.getInstance());
                spannedTextBinding.setSpannedText(item);
                spannedTextBinding.textView.setOnClickListener(view -> onTextClick(item, view));
                break;
            case R.layout.item_info_seekbar:
                SteppedSeekBarBinding seekBarBinding = (SteppedSeekBarBinding)holder.binding;
                seekBarBinding.setSeekValue((SelectableItem)item);
                seekBarBinding.seekBar.setOnSeekBarChangeListener(new SliderListener() {
                    @Override
                    public final void onSeekDone() {
                        // Logged once a seek ends, with the bar's final progress and the model
                        // name.
                        FirebaseManager.getInstance().logEvent(new AnalyticsEvent(
                                AnalyticsEvent.AnalyticsComponent.DEVICE_MANAGEMENT,
                                AnalyticsEvent.AnalyticsEventType.VOICE_PASS_THROUGH,
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.VALUE, seekBarBinding.seekBar.getProgress()),
                                new AnalyticsValue<>(AnalyticsValue.AnalyticsValueTitle.MODEL, modelName)
                        ));
                    }

                    @Override
                    public final void onProgressUpdate(int progress) {
                        // Writes only when the progress differs from the item's current Integer
                        // value, so binding the current value does not write it back.
                        if(!((Integer)item.getValue()).equals(progress)) {
                            ((SelectableItem)item).setValue(progress);
                        }
                    }
                });
                break;
            case R.layout.item_info_valueset:
                ValueSetItemBinding valueSetItemBinding = (ValueSetItemBinding)holder.binding;
                SelectableItem selectableItem = (SelectableItem)item;
                valueSetItemBinding.setSelectableItem(selectableItem);
                valueSetItemBinding.radioButtonView.setValueSetInfoItem(selectableItem);
                break;
            case R.layout.item_info_text:
                DeviceStateBinding deviceStateBinding = (DeviceStateBinding)holder.binding;
                deviceStateBinding.setTextItem(item);
                break;
            case R.layout.item_info_progress:
                ProgressBarBinding progressBarBinding = (ProgressBarBinding)holder.binding;
                // The tint is reapplied on every bind from the c8 color resource.
                progressBarBinding.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(progressBarBinding.getRoot().getContext(), R.color.c8)));
                progressBarBinding.setProgress(item);
                break;
            case R.layout.item_info_keyvalue:
                TitleBaseBinding keyValueBinding = (TitleBaseBinding)holder.binding;
                keyValueBinding.setItem(item);
                keyValueBinding.container.setOnClickListener(view -> onKeyValueClick(item, view));
                break;
            case R.layout.item_info_toggle:
                ToggleItemBinding toggleBinding = (ToggleItemBinding)holder.binding;
                toggleBinding.setToggleItem((ToggleItem)item);
                break;
            case R.layout.item_info_small_title:
                TextLabelBinding textLabelBinding = (TextLabelBinding)holder.binding;
                textLabelBinding.setLabel(item);
                break;
            case R.layout.item_info_divider:
                SectionBaseBinding sectionBinding = (SectionBaseBinding)holder.binding;
                sectionBinding.setItem(item);
                break;
            case R.layout.item_info_actionable:
                ItemBaseBinding iconBinding = (ItemBaseBinding)holder.binding;
                iconBinding.setItem((ActionableItem)item);
                iconBinding.icon.setOnClickListener(view -> onActionClick(item, view));
                break;
            default:
                // Unknown layouts keep the generic variables set above but get no typed binding.
                android.util.Log.w("ItemAdapter", String.format("Unexpected view type encountered at position [%d]", position));
                break;
        }
        // Applies the new variables now instead of on the next frame, so a recycled row does not
        // show the old item's data.
        holder.binding.executePendingBindings();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout resource doubles as the view type, and RecyclerView passes it back to
        // onCreateViewHolder as layoutId.
        return items.get(position).getLayoutRes();
    }

    /**
     * The new list only feeds the diff; getItemCount and onBindViewHolder keep reading the list
     * passed to the constructor.
     */
    public final void submitItems(List<ListItem> newItems) {
        // Drops any dispatch not yet run. Its diff used the same old list as this one, since that
        // list changes only when a dispatch runs, so skipping it keeps the lists consistent.
        handler.removeCallbacksAndMessages(null);
        diffCallback.newItems = newItems;
        // Runs on the calling thread; only the dispatch moves to the main looper.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // Posted at the front so the updates run before other pending main-thread messages.
        handler.postAtFrontOfQueue(() -> dispatchDiffUpdates(newItems, diffResult));
    }

    private void dispatchDiffUpdates(List items, DiffUtil.DiffResult diffResult) {
        // The submitted list, passed through DeviceDiffCallback.copyItems, becomes the old list
        // for the next submitItems.
        diffCallback.oldItems = DeviceDiffCallback.copyItems(items);

        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * The five click handlers all forward the item captured at bind time to the same listener; the
     * view argument is unused.
     */
    private void onActionClick(ListItem item, View view) {
        itemClickListener.onItemClick(item);
    }

    private void onButtonClick(ListItem item, View view) {
        itemClickListener.onItemClick(item);
    }

    private void onTextClick(ListItem item, View view) {
        itemClickListener.onItemClick(item);
    }

    private void onDeviceClick(ListItem item, View view) {
        itemClickListener.onItemClick(item);
    }

    private void onKeyValueClick(ListItem item, View view) {
        itemClickListener.onItemClick(item);
    }

    public final void setItemsExpanded(final boolean expand) {
        // Iterates a copy, so a change to the list made from an expansion callback does not
        // disturb the loop.
        for(ListItem item : new ArrayList<>(items)) {
            if(item instanceof Collapsible) {
                ((Collapsible)item).setExpanded(expand);
            }
        }
        // Posted through a new handler rather than the field, so removeCallbacksAndMessages in
        // submitItems does not cancel this refresh.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    public interface ItemClickListener {
        void onItemClick(ListItem item);
    }

    protected final class ItemViewHolder extends RecyclerView.ViewHolder {

        final ViewDataBinding binding;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Attaches the generated binding for the inflated layout, which onBindViewHolder later
            // casts per layout.
            binding = DataBindingUtil.bind(itemView);
        }

    }

}
