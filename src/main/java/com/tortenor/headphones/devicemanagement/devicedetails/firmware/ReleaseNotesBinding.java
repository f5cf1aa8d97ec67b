/*
 * An observable data holder for the release-notes layout. It carries the firmware info and an 8 dp
 * padding converted to pixels with the resources it is given.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.display.DisplayUtils;

public final class ReleaseNotesBinding extends androidx.databinding.BaseObservable {
    public final float padding;
    public final FirmwareInfo metadata;
    /**
     * Not assigned in this class, so it starts as null.
     */
    public SpannableStringBuilder releaseNotesText;

    ReleaseNotesBinding(FirmwareInfo metadata, Resources resources) {
        this.metadata = metadata;
        this.padding = DisplayUtils.dpToPx(resources, 8.0F);
    }
}
