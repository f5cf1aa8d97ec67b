/*
 * Turns an article's title, header image name and tagged body into adapter rows. The constructor
 * appends the title and header image rows right away. filterTags then rewrites the body, and
 * splitImages cuts it into text and image rows appended after them, so filterTags must be called
 * first. Image names become drawable resource ids looked up in the app's own package.
 */
package com.tortenor.headphones.sharedutilities.content.articledetail;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.display.DisplayUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ArticleDetailModel extends BaseObservable {

    private int textSize;
    private int textColor;
    private Resources resources;
    private String packageName;
    private String text;
    private ArticleDetailAdapter adapter;

    ArticleDetailModel(String title, String body, String headingImage, Context context, ArticleDetailAdapter adapter) {

        this.adapter = adapter;
        this.text = body;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();

        TitleItem titleItem = new TitleItem(title);
        adapter.addItem(titleItem);

        // getIdentifier returns 0 when no drawable has that name, and the header row then carries
        // id 0.
        int resId = this.resources.getIdentifier(headingImage, "drawable", context.getPackageName());
        HeaderImageItem headingItem = new HeaderImageItem(resId);
        adapter.addItem(headingItem);

        // The heading size is 22 sp converted to pixels; it is passed with the color into every
        // TextItem.
        textSize = DisplayUtils.spToPx(context.getResources(), 22);
        textColor = ContextCompat.getColor(context, R.color.c4);
    }

    // Removes [t:tag]...[/t] blocks; for tags in the list only the markers are removed and the content is kept
    final void filterTags(List<String> enabledTags) {
        StringBuilder textBuilder = new StringBuilder(this.text);
        Pattern tRegex = Pattern.compile("(\\[t:(\\w+?)])(.|\n)+?(\\[/t])");
        while (true) {
            // A fresh matcher is made on each pass because the deletions below change the text.
            // Each pass shortens the text, so the loop ends.
            Matcher matcher = tRegex.matcher(textBuilder);
            if (!matcher.find()) {
                break;
            }
            if (enabledTags.contains(matcher.group(2))) {
                // The closing marker goes first, so its deletion doesn't shift the start index
                // used next. Example: "a[t:x]b[/t]c" with "x" enabled loses "[/t]" to give
                // "a[t:x]bc", then the 5-character opening marker to give "abc". With an empty
                // list the whole block is deleted instead, leaving "ac".
                textBuilder.delete(matcher.end() - 4, matcher.end());
                textBuilder.delete(matcher.start(), matcher.start() + matcher.group(1).length());
            } else {
                textBuilder.delete(matcher.start(), matcher.end());
            }
        }
        this.text = textBuilder.toString();
    }


    // Splits the text at [i:name] markers into text and drawable image items
    final void splitImages() {
        Matcher imageRegex = Pattern.compile("\\[i:(.+?)]").matcher(this.text);
        int startIndex = 0;
        // Example: "Hi[i:pic]Bye" gives a text row "Hi", an image row for drawable "pic", then the
        // closing text row "Bye".
        while (imageRegex.find()) {
            String textBody = this.text.substring(startIndex, imageRegex.start());
            // Back-to-back markers, or a marker at the very start, give an empty slice, which is
            // skipped.
            if (!textBody.isEmpty()) {
                TextItem textItem = new TextItem(this.text.substring(startIndex, imageRegex.start()), this.textSize, this.textColor);
                adapter.addItem(textItem);
            }
            String imageName = imageRegex.group(1);
            int resourceId = resources.getIdentifier(imageName, "drawable", this.packageName);
            ImageItem imageModel = new ImageItem(resourceId);
            adapter.addItem(imageModel);
            startIndex = imageRegex.end();
        }

        // The trailing text row is added even when empty, for example when the body ends in an
        // image marker.
        TextItem textItem = new TextItem(this.text.substring(startIndex, this.text.length()), this.textSize, this.textColor);
        adapter.addItem(textItem);
    }
}
