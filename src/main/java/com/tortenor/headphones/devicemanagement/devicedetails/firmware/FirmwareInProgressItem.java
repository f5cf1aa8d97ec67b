/*
 * Supplies a fixed in-progress message for the firmware info list. The constructor loads a string
 * and colours everything before its first blank-line break, and getValue hands that styled text to
 * the spannable text layout.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;

public final class FirmwareInProgressItem extends InfoItem {
    private final String message;
    private final SpannableStringBuilder styledMessage;
    private final int highlightColor;

    public FirmwareInProgressItem(Context context) {
        message = context.getString(R.string.HPN_003_10);
        styledMessage = new SpannableStringBuilder(message);
        highlightColor = ContextCompat.getColor(context, R.color.c5);

        // The coloured span runs from 0 to the first "\n\n". For "Wait\n\nMore" only "Wait" (0..4)
        // is coloured. If there is no blank-line break, no span is added and the text keeps its
        // plain colour.
        int releaseNotesStart = message.indexOf("\n\n");
        if (releaseNotesStart >= 0) {
            styledMessage.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    0,
                    releaseNotesStart,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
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
        return R.dimen.info_item_firmware_in_progress_top_padding;
    }

    @Override
    public final Object getValue() {
        return styledMessage;
    }

}
