/*
 * Builds the styled firmware description shown in one info-list row. The constructor does all of
 * the work once. It loads a string resource, colours the part between its first two blank-line
 * breaks, and turns the tagged part into a link whose address comes from the device language and
 * the model metadata. The InfoItem overrides have the list render that text with the spannable
 * layout, no title and a fixed top padding. startListening and stopListening do nothing.
 */
package com.tortenor.headphones.devicemanagement.devicedetails.firmware;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import androidx.core.content.ContextCompat;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.InfoItem;
import com.tortenor.headphones.sharedutilities.metadata.FirmwareInfo;
import com.tortenor.headphones.sharedutilities.content2.SpannableMarkup;

import java.util.Locale;

public final class FirmwareDescriptionItem extends InfoItem {
    private final String model;
    private final String description;
    private final SpannableStringBuilder styledDescription;
    /**
     * Colour c5 is resolved once and applied only to the highlight span; the URL span below gets
     * no explicit colour.
     */
    private final int linkColor;

    public FirmwareDescriptionItem(Context context, FirmwareInfo firmwareInfo) {
        model = firmwareInfo.device.getMetadata("model");

        description = context.getString(R.string.HPN_003_05);
        styledDescription = new SpannableStringBuilder(description);
        linkColor = ContextCompat.getColor(context, R.color.c5);

        // Highlight the text between the first two blank lines.
        int releaseNotesStart = description.indexOf("\n\n");
        // The second search starts one past the first match. For "A\n\nB\n\nC" the first match is
        // at 1 and the second at 4, so the span [1,4) colours "\n\nB". With fewer than two breaks,
        // one index is -1 and nothing is coloured.
        int releaseNotesEnd = SpannableMarkup.indexOfFrom(description, "\n\n", releaseNotesStart + 1);
        if (releaseNotesStart >= 0 && releaseNotesEnd >= 0) {
            styledDescription.setSpan(
                    new ForegroundColorSpan(linkColor),
                    releaseNotesStart,
                    releaseNotesEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // Turn the text between the [l:%s] and [/l] tags into a link.
        int linkStartTag = description.indexOf("[l:%s]");
        // The span runs from the start tag up to the start of the end tag, so it covers the start
        // tag plus the link text, and the tags are then cut out.
        int linkEndTag = SpannableMarkup.indexOfFrom(description, "[/l]", linkStartTag + 1);
        if (linkStartTag >= 0 && linkEndTag >= 0) {
            styledDescription.setSpan(
                    new URLSpan(String.format(
                            "http://legal.vendor.example/%s?model=%s",
                            Locale.getDefault().getLanguage(),
                            this.model)
                    ),
                    linkStartTag,
                    linkEndTag,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Remove tags.
            styledDescription.replace(linkEndTag, linkEndTag + 4, "");
            // The 4-character end tag is removed before the 6-character start tag. Removing the
            // start tag first would shift the end tag six places left and make linkEndTag point at
            // the wrong text. The builder moves the existing spans to match the shortened text.
            styledDescription.replace(linkStartTag, linkStartTag + 6, "");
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
        return R.dimen.info_item_firmware_description_top_padding;
    }

    @Override
    public final Object getValue() {
        // Returns the builder itself, so the highlight and link spans reach the layout.
        return styledDescription;
    }
}
