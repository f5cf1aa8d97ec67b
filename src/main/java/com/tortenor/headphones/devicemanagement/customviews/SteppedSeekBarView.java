/*
 * Draws a seek bar as a straight track with evenly spaced ticks, text labels under them and the
 * standard thumb on top, plus an optional ring-shaped marker with a caption above. Progress and
 * marker changes are not applied at once: a runnable on each one's own main-thread Handler steps
 * it one unit per message and redraws. The labels come from setTextLabels() as string resource ids
 * and must be set before measuring, since the measured height adds room for them, the caption and
 * the thumb. getYCoordinate() gives the track's y, which onDraw() shares with the ticks, labels,
 * marker and thumb bounds.
 */
package com.tortenor.headphones.devicemanagement.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.display.DisplayUtils;
import com.tortenor.headphones.sharedutilities.display.FontManager;

import java.util.Arrays;

public class SteppedSeekBarView extends AppCompatSeekBar {

    private final Paint circlePaint;
    private final Paint progressPaint;
    private final Paint indicatorPaint;
    private final Paint valuePaint;
    private final Paint labelPaint;
    /**
     * Full height of each tick, drawn half above and half below the track.
     */
    private final float tickHeight;
    private final float strokeWidth;
    /**
     * Separate handlers let the marker and progress moves be cancelled independently, since each
     * clears every callback on its own handler.
     */
    private final Handler defaultValueHandler;
    private final Handler progressHandler;
    private final String indicatorText;
    /**
     * Marker position in progress units; onDraw() maps it onto the track through getMax().
     */
    private int indicatorPosition;
    private boolean showIndicator;
    /**
     * String resource ids, one per label; null until setTextLabels() is called.
     */
    private int[] stepValues;
    /**
     * Last value this view passed to the superclass's setProgress(); the stepping runnable moves
     * it one unit at a time toward the target.
     */
    private int currentProgress;
    private int stepCount;

    public SteppedSeekBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attributeSet, R.styleable.SteppedSeekBarView, 0, 0);

        try {
            // Attributes are read by index in the SteppedSeekBarView styleable: 3 ticks by
            // default, the marker at position 0, and the marker hidden unless enabled.
            stepCount = typedArray.getInteger(2, 3);
            indicatorPosition = typedArray.getInteger(0, 0);
            showIndicator = typedArray.getBoolean(1, false);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }

        Resources resources = context.getResources();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_progress_colour));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_indicator));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.c7));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(DisplayUtils.spToPx(resources, 13));
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.c7));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(DisplayUtils.spToPx(resources, 15));
        strokeWidth = DisplayUtils.dpToPx(resources, 2.0f);
        progressPaint.setStrokeWidth(strokeWidth);
        indicatorPaint.setStrokeWidth(strokeWidth);
        circlePaint.setStrokeWidth(DisplayUtils.dpToPx(resources, 4.0f));
        tickHeight = DisplayUtils.dpToPx(resources, 10.0f);
        indicatorText = context.getString(R.string.HPN_002_17);
        // Both handlers use the main looper, so the stepping runnables change the view on the main
        // thread.
        defaultValueHandler = new Handler(Looper.getMainLooper());
        progressHandler = new Handler(Looper.getMainLooper());
    }

    public void setDefaultValue(final Integer defaultValue) {
        // A new value ends any earlier move, so only one runnable steps the indicator.
        defaultValueHandler.removeCallbacksAndMessages(null);
        // defaultValue is unboxed for these comparisons, so it must not be null; an equal value
        // leaves the marker where any cancelled move stopped.
        if (indicatorPosition != defaultValue) {
            // Moves the indicator one step at a time until it reaches the new value.
            defaultValueHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Each run moves one step, redraws and reposts itself, and once the target is
                    // reached it clears the handler, which drops the repost just made. From 0 to
                    // 2, the marker shows 1 after the 450 ms delay, then 2 on the next message,
                    // then stops.
                    if (indicatorPosition > defaultValue) {
                        indicatorPosition--;
                    } else if (indicatorPosition < defaultValue) {
                        indicatorPosition++;
                    }
                    invalidate();
                    defaultValueHandler.post(this);
                    if (defaultValue == indicatorPosition) {
                        defaultValueHandler.removeCallbacksAndMessages(null);
                    }
                }
            }, 450L);
        }
    }

    @Override
    public void setProgress(final int progress) {
        // Only a different target cancels the running move and starts a new one.
        if (currentProgress != progress) {
            // A new value ends any earlier move, so only one runnable steps the progress.
            progressHandler.removeCallbacksAndMessages(null);
            // Moves the progress one step at a time until it reaches the new value.
            progressHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Unlike setDefaultValue() there is no start delay, and each step goes through
                    // the superclass's setProgress(), so the seek bar gets every value in between:
                    // 1, 2, 3 on the way from 0 to 3.
                    if (currentProgress > progress) {
                        SteppedSeekBarView.super.setProgress(--currentProgress);
                    } else if (currentProgress < progress) {
                        SteppedSeekBarView.super.setProgress(++currentProgress);
                    }
                    invalidate();
                    progressHandler.post(this);
                    if (currentProgress == progress) {
                        progressHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (SteppedSeekBarView.class) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // stepValues is iterated without a null check, so setTextLabels() must be called
            // before the first measure pass.
            int[] valueArray = stepValues;
            int max = 0;
            for (int value : valueArray) {
                int valueHeight = measureTextHeight(valuePaint, getResources().getString(value));
                if (valueHeight > max) {
                    max = valueHeight;
                }
            }
            int labelHeight = measureTextHeight(labelPaint, indicatorText);
            Drawable thumb = getThumb();
            // Room for the step labels, the indicator text and the thumb.
            int height = getMeasuredHeight() + getPaddingTop() + getPaddingBottom() + max + labelHeight
                    + thumb.getIntrinsicHeight() + (int) strokeWidth;
            // resolveSizeAndState() keeps the computed height unless the parent's spec limits it.
            // For example, 48 px from the superclass, 8 px of padding on each side, 20 px of
            // labels, a 17 px caption, a 32 px thumb and a 5 px stroke ask for 138 px.
            setMeasuredDimension(resolveSizeAndState(getMeasuredWidth(), widthMeasureSpec, 0),
                    resolveSizeAndState(height, heightMeasureSpec, 0));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Resources resources = getContext().getResources();

        int yCoordinate = getYCoordinate();

        float paddingStart = getPaddingStart();
        float paddingEnd = getPaddingEnd();

        float x = paddingStart;
        float startX = x;
        float startY = yCoordinate;
        float stopX = getWidth() - paddingEnd;

        // The track spans the whole padded width, not just the progress part.
        canvas.drawLine(startX, startY, stopX, yCoordinate, progressPaint);
        float width = getWidth() - getPaddingStart() - getPaddingEnd();
        // stepCount ticks leave stepCount - 1 gaps: a 300 px track with 3 steps puts ticks 0, 150
        // and 300 px past the start padding.
        float increment = width / (stepCount - 1.0f);
        float drawPositionX = getPaddingStart();

        for (int i = 0; i < stepCount; i++) {
            canvas.drawLine(drawPositionX, yCoordinate - tickHeight / 2.0f, drawPositionX,
                    yCoordinate + tickHeight / 2.0f, indicatorPaint);
            drawPositionX += increment;
        }

        if (stepValues != null && stepValues.length > 0) {
            float labelTrackWidth = getWidth() - getPaddingStart() - getPaddingEnd();

            // Labels are spaced by their own count and centred on each x by valuePaint, so they
            // sit on the ticks when there are as many labels as steps.
            float labelIncrement = labelTrackWidth / (stepValues.length - 1.0f);

            float labelX = getPaddingStart();

            // The label baseline sits 14 dp plus the 13 sp label size below the track.
            float yCoord = yCoordinate + DisplayUtils.dpToPx(resources, 14.0f) +
                    DisplayUtils.spToPx(resources, 13);

            for (int i : stepValues) {
                canvas.drawText(getContext().getString(i), labelX, yCoord, valuePaint);
                labelX += labelIncrement;
            }
        }

        if (showIndicator) {
            float indicatorTrackWidth = getWidth() - getPaddingStart() - getPaddingEnd();

            // The marker is scaled by getMax(): a 300 px track with max 2 and position 1 puts it
            // 150 px past the start padding.
            float offset = (indicatorTrackWidth / getMax()) * indicatorPosition;
            float indicatorX = paddingStart + offset;
            circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_indicator));
            circlePaint.setStyle(Paint.Style.STROKE);
            // The filled circle has the same radius, so it covers the inner half of the 4 dp
            // stroke and only the outer part of the ring shows around the fill.
            canvas.drawCircle(indicatorX, startY, DisplayUtils.dpToPx(resources, 8.0f), circlePaint);
            circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.c1));
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(indicatorX, startY, DisplayUtils.dpToPx(resources, 8.0f), circlePaint);

            labelPaint.setTypeface(
                    FontManager
                            .getInstance(getContext())
                            .getTypeface("Helvetica", getContext()));

            // The caption is centred over the marker, 16 dp above the track.
            canvas.drawText(indicatorText, indicatorX, startY - DisplayUtils.dpToPx(resources, 8.0f) -
                    DisplayUtils.dpToPx(resources, 8.0f), labelPaint);
        }

        Drawable d = getThumb();
        int paddingTop = getPaddingTop();
        Rect bounds = d.getBounds();
        // halfHeight is negative (top minus centre), so the new bounds keep the thumb's height and
        // centre it on yCoordinate less the top padding.
        int halfHeight = bounds.top - bounds.centerY();
        bounds.top = (yCoordinate + halfHeight) - paddingTop;
        bounds.bottom = (yCoordinate - halfHeight) - paddingTop;
        d.setBounds(bounds);

        // Called last so the superclass's drawing, thumb included, lands over the custom track,
        // ticks and labels.
        super.onDraw(canvas);
    }

    public void setTextLabels(int[] labels) {
        // Copies the array so the caller's later changes don't alter the labels; this only
        // requests a redraw, not a new measure.
        stepValues = Arrays.copyOf(labels, labels.length);
        invalidate();
    }

    private int getYCoordinate() {
        Drawable trackDrawable = getThumb();
        Rect bounds = trackDrawable.getBounds();
        int diff = bounds.top - bounds.centerY();
        // diff is minus half the thumb's bounds height, so with bounds as tall as the intrinsic
        // height this is getHeight()/2 - paddingTop: a 200 px view with 12 px of top padding gives
        // 88.
        return (getHeight() / 2) - (trackDrawable.getIntrinsicHeight() / 2) -
                diff - getPaddingTop();
    }

    /**
     * Returns 0 for null text; otherwise the height of the text's tight bounding box in that
     * paint, not the font's line height.
     */
    private static int measureTextHeight(Paint paint, String text) {
        if (text == null) {
            return 0;
        }
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
}
