/*
 * Renders a ReleaseNotesBinding into a version line and styled release notes. The setter and
 * property-0 changes set bit 0x1 and request a rebind. executeBindings() takes the bits, builds
 * the notes text once and caches it on the details object, reads the latest title from the
 * firmware metadata, and writes both into their text views. Fonts are set only on the full pass.
 */
package com.tortenor.headphones.binding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.tortenor.cache.PackageNode;
import com.tortenor.headphones.devicemanagement.devicedetails.firmware.ReleaseNotesBinding;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.content2.SpannableMarkup;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;

import java.util.Locale;

public final class DeviceDetailsBindingImpl extends DeviceDetailsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Bits: 0x1 means the details were replaced or changed as a whole, and 0x2 is the full pass
     * from invalidateAll(). Starting at -1 keeps everything dirty until the constructor narrows it
     * to 0x2.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout container;
    private final TextView releaseNotesText;
    private final TextView titleText;
    private final TextView versionText;

    public DeviceDetailsBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 4, sIncludes, sViewsWithIds));
    }

    
    private DeviceDetailsBindingImpl(androidx.databinding.DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root);
        // Slots come from binding tags: 0 is the root, 1 the title, 2 the version and 3 the
        // release notes. Each tag is cleared once it has been read.
        this.container = (LinearLayout) _bindings[0];
        this.container.setTag(null);
        this.titleText = (TextView) _bindings[1];
        this.titleText.setTag(null);
        this.versionText = (TextView) _bindings[2];
        this.versionText.setTag(null);
        this.releaseNotesText = (TextView) _bindings[3];
        this.releaseNotesText.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    /**
     * Only property 0 of the details counts, and it sets the same bit as replacing the object. Any
     * other id is ignored and causes no rebind.
     */
    private boolean onChangeDeviceDetails(int id) {
        if (id == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setDeviceDetails(ReleaseNotesBinding deviceDetails) {
        updateRegistration(0, deviceDetails);
        this.mDeviceDetails = deviceDetails;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
        
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeDeviceDetails(fieldId);
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (15 == variableId) {
            setDeviceDetails((ReleaseNotesBinding) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        String latestTitle;
        CharSequence releaseNotes = null;

        ReleaseNotesBinding deviceDetails = this.mDeviceDetails;

        long changedFlags = dirtyFlags & 0x3L;
        // Either a new details object or the full pass recomputes the text. With null details,
        // both values stay null and are written as null below.
        if (changedFlags != 0 && deviceDetails != null) {
                // The styled release notes are built once, in the device language with English as fallback.
                if (deviceDetails.releaseNotesText == null) {
                    FirmwareInfo metadata = deviceDetails.metadata;
                    float padding = deviceDetails.padding;
                    // Example: a German device locale looks up the child de. If it is missing, en
                    // is tried, and if that is missing too the notes start as an empty builder.
                    String language = Locale.getDefault().getLanguage();
                    PackageNode notes = metadata.device.findChild(language);
                    if (notes == null) {
                        notes = metadata.device.findChild("en");
                    }
                    if (notes != null) {
                        releaseNotes = notes.getMetadata("firmwareReleaseNotes");
                    }
                    deviceDetails.releaseNotesText = new SpannableStringBuilder(releaseNotes == null ? "" : releaseNotes);
                    // Styles the builder in place with the fixed argument 32 and the details'
                    // padding before it is cached.
                    SpannableMarkup.apply(deviceDetails.releaseNotesText, 32, padding);
                }
                // The cached builder is reused on every later pass, so a locale change does not
                // rebuild the notes for the same details object.
                releaseNotes = deviceDetails.releaseNotesText;
                latestTitle = deviceDetails.metadata.getLatestTitle();
        }
        else {
            latestTitle = null;
        }
        // Fonts are set only on the full pass. The title view gets a font but never any text from
        // this binding.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTextViewFont(this.titleText, "Helvetica-Light");
            ViewUtils.setTextViewFont(this.versionText, "Helvetica");
            ViewUtils.setTextViewFont(this.releaseNotesText, "Helvetica");
        }
        if (changedFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, latestTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseNotesText, releaseNotes);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces all bits with 0x2, which lies inside the 0x3 mask, so a full pass both sets
            // fonts and recomputes the text.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }



    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

}
