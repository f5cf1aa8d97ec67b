/*
 * A spannable text row that shows the release-notes title underlined along its whole length. It
 * has a content-description string, no title and no listening behaviour.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.devicemanagement.info.Labeled;

public final class ReleaseNotesLinkItem extends InfoItem implements Labeled {
    private final SpannableStringBuilder linkText;

    public ReleaseNotesLinkItem(Context context) {
        linkText = new SpannableStringBuilder(context.getString(R.string.HPN_003_260));
        // The underline covers 0 to the full length with flags 0. The same string resource is the
        // toolbar title of the release-notes fragment.
        linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
    }

    @Override
    public final int getDescriptionRes() {
        return R.string.cd_device_management_firmware_release_notes_link;
    }

    @Override
    public final int getTitleRes() {
        return 0;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_info_text_spannable;
    }

    @Override
    public final void startListening() {

    }

    @Override
    public final void stopListening() {

    }

    @Override
    public final int getTopPaddingRes() {
        return R.dimen.info_item_release_notes_top_padding;
    }

    @Override
    public final Object getValue() {
        // Returns the builder itself, so the underline span reaches the spannable layout.
        return linkText;
    }

}
