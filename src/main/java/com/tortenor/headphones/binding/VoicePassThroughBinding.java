/*
 * Binds a SelectableItem<Integer> seekValue (variable id 15) to a SteppedSeekBarView inside a
 * linear layout. setSeekValue, or a field-0 change from the item, sets bit 0x1 and requests a
 * rebind. executeBindings() then reads the current value, the selected index, the label values and
 * the top padding, and pushes them into the seek bar along with a formatted content description.
 * The initial bit 0x2 and the item bit trigger the same work, because both checks use the mask
 * 0x3.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;

public final class VoicePassThroughBinding extends SteppedSeekBarBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout container;
    // 0x1: seekValue, 0x2: initial bind
    private long mDirtyFlags = -1L;

    public VoicePassThroughBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private VoicePassThroughBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.tortenor.headphones.devicemanagement.customviews.SteppedSeekBarView) bindings[1]
            );
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.seekBar.setTag(null);
        setRootTag(root);
        // invalidateAll() leaves only 0x2, which 0x3 covers, so the first pass applies every seek bar
        // property.
        invalidateAll();
    }

    /**
     * Only field id 0 marks the seek value dirty. Other field ids return false.
     */
    private boolean onSeekChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setSeekValue(@androidx.annotation.Nullable SelectableItem<Integer> SeekValue) {
        updateRegistration(0, SeekValue);
        this.seekValue = SeekValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSeekChange(fieldId);
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only id 15 is handled. A non-null value that is not a SelectableItem throws
        // ClassCastException, and other ids return false.
        if (15 == variableId) {
            setSeekValue((SelectableItem<Integer>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SelectableItem<java.lang.Integer> seekValue = this.seekValue;
        java.lang.String seekBarDescription = null;
        int topPaddingRes;
        int progress;
        int[] textLabels;
        int defaultValue;
        java.lang.Integer currentValue = null;

        if ((dirtyFlags & 0x3L) != 0) {
                if (seekValue != null) {
                    currentValue = seekValue.getValue();
                    // The selected index, not a value, becomes the seek bar's default value and
                    // the second format argument.
                    defaultValue = seekValue.getSelectedIndex();
                    textLabels = seekValue.getValues();
                    topPaddingRes = seekValue.getTopPaddingRes();
                } else {
                    // A null seekValue gives progress 0 through safeUnbox, a default value of 0,
                    // no labels and padding 0. The description is then formatted with null and 0.
                    textLabels = null;
                    defaultValue = 0;
                    topPaddingRes = 0;
                }

                // For a current value of 3 and a selected index of 2, the description is the
                // format filled with 3 and 2.
                seekBarDescription = seekBar.getResources().getString(R.string.cd_device_management_voice_pass_through_progress_default_value_format, currentValue, defaultValue);

                progress = androidx.databinding.ViewDataBinding.safeUnbox(currentValue);
        } else {
            textLabels = null;
            defaultValue = 0;
            topPaddingRes = 0;
            progress = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                if (ViewDataBinding.getBuildSdkInt() >= 4) {
                    this.seekBar.setContentDescription(seekBarDescription);
                }
                // setProgress is called only when the bar's current progress differs from the new
                // value.
                if (progress != this.seekBar.getProgress()) {
                this.seekBar.setProgress(progress);
                }
                this.seekBar.setDefaultValue(defaultValue);
                // Labels are replaced only when the array is non-null and non-empty. A null or
                // empty array keeps the labels the bar already has.
                if (textLabels != null && textLabels.length > 0) {
                this.seekBar.setTextLabels(textLabels);
                }
                com.tortenor.headphones.sharedutilities.ViewUtils.setPaddingFromDimen(this.seekBar, topPaddingRes);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // A pending 0x1 is overwritten, but 0x2 alone passes both 0x3 checks, so the full seek
            // bar update still runs.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // This returns true while any bit is set, including the -1 start value that exists
            // before the constructor calls invalidateAll().
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
