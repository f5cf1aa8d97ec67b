/*
 * Shows a row of three tappable options for a SelectableItem<Integer> and keeps them in step with
 * the item's value. Each rebuild reads the item's arrays and options by position and makes each
 * option from an image, an optional selection circle and a text label. A tap writes the matching
 * option into the item. The view redraws only when the item reports a property change, which the
 * callback posts to the main thread while the view is attached. selectedIndex still holds the
 * previous selection during a rebuild, so the tint and the circle can animate from the old option
 * to the new one.
 */
package com.tortenor.headphones.devicemanagement.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;

import com.tortenor.headphones.R;
import com.tortenor.headphones.devicemanagement.info.Collapsible;
import com.tortenor.headphones.devicemanagement.info.SelectableItem;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.tortenor.headphones.sharedutilities.display.DisplayUtils;

public class RadioButtonView extends LinearLayout {

    /**
     * Index of the option selected at the end of the last rebuild, or -1 before any rebuild has
     * found a match; createOption() reads it as the previous selection, and populateOptions()
     * updates it only after all three options are built.
     */
    private int selectedIndex = -1;

    /**
     * Container inside the inflated layout that holds the three option views; if inflation was
     * skipped it stays null and refresh() and populateOptions() return without doing anything.
     */
    private LinearLayout buttonsLayout;

    /**
     * Source of the options, the label, icon and value arrays, the current value and the editable
     * flag; null until setValueSetInfoItem() is called.
     */
    private SelectableItem<Integer> valueSetInfoItem;

    /**
     * Registered on the item only while the view is attached, so a detached view gets no updates.
     */
    private final Observable.OnPropertyChangedCallback propertyCallback =
            new Observable.OnPropertyChangedCallback() {
        private void refreshOnMain() {
            RadioButtonView.this.refresh();
        }

        @Override
        public final void onPropertyChanged(Observable observable, int id) {
            // Posting to the main looper makes the rebuild touch views on the main thread
            // whichever thread reports the change, and runs it after the current call returns
            // rather than inside it.
            new Handler(Looper.getMainLooper()).post(this::refreshOnMain);
        }
    };

    public RadioButtonView(Context context) {
        super(context);
        // Both constructors inflate at once, so buttonsLayout is ready before any item is set.
        inflateLayout();
    }

    public RadioButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateLayout();
    }

    /**
     * Applies the final visibility when a fade finishes, so the circle stays shown or hidden after
     * the animation ends.
     */
    static final class VisibilityAnimationListener
            implements Animation.AnimationListener {

        private final boolean visibleOnEnd;
        private final ImageView imageView;

        VisibilityAnimationListener(ImageView tintedView, boolean visibleOnEnd) {
            this.imageView = tintedView;
            this.visibleOnEnd = visibleOnEnd;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            imageView.setVisibility(visibleOnEnd ? VISIBLE : INVISIBLE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * When a tint animation finishes, swaps in the image for the option's new state and drops the
     * animated color filter, so the option rests on its plain image.
     */
    static final class ColorFilterAnimatorListener extends AnimatorListenerAdapter {

        private final boolean selected;
        private final int unselectedResource;
        private final int selectedResource;
        private final ImageView imageView;

        ColorFilterAnimatorListener(ImageView tintedView, boolean selected, int selectedResource,
                                    int unselectedResource) {
            this.imageView = tintedView;
            this.selected = selected;
            this.selectedResource = selectedResource;
            this.unselectedResource = unselectedResource;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            imageView.setImageResource(selected ? selectedResource : unselectedResource);
            imageView.setColorFilter(null);
        }
    }

    public void setValueSetInfoItem(SelectableItem<Integer> item) {
        // While attached, the callback moves from the old item to the new one.
        if (isAttachedToWindow() && valueSetInfoItem != null) {
            valueSetInfoItem.removeOnPropertyChangedCallback(propertyCallback);
        }
        valueSetInfoItem = item;
        if (isAttachedToWindow() && item != null) {
            item.addOnPropertyChangedCallback(propertyCallback);
        }
        // A new item is drawn at once only if an earlier rebuild found a selection; otherwise
        // drawing waits for onAttachedToWindow() or a property change.
        if (selectedIndex != -1) {
            populateOptions();
        }
    }

    private void inflateLayout() {
        Context context = getContext();
        if (context != null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                // Passing this as the root attaches the inflated views to this view; the buttons
                // container is then looked up inside them.
                buttonsLayout =
                        inflater.inflate(R.layout.view_radio_button, this)
                                .findViewById(R.id.radio_buttons_layout);
            }

        } else {
            Object[] logArgs = {isAttachedToWindow(), isDirty()};
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers and refreshes at once, so changes made to the item while the view was detached
        // show when it returns.
        if (valueSetInfoItem != null) {
            valueSetInfoItem.addOnPropertyChangedCallback(propertyCallback);
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors onAttachedToWindow(), so the item keeps no callback to a detached view.
        if (valueSetInfoItem != null) {
            valueSetInfoItem.removeOnPropertyChangedCallback(propertyCallback);
        }
    }

    private void refresh() {
        if (buttonsLayout == null) {
            return;
        }
        populateOptions();
    }

    private void populateOptions() {
        if (buttonsLayout == null) {
            return;
        }
        Context context = getContext();
        // These arrays and getOptions() are read at indices 0 to 2, so each must have at least
        // three entries.
        int[] labels = valueSetInfoItem.getLabels();
        int[] icons = valueSetInfoItem.getIcons();
        int[] values = valueSetInfoItem.getValues();

        Object[] logArgs = {valueSetInfoItem, labels.length, icons.length, 3};
        // If the container already holds three children, each one is removed and its replacement
        // is inserted at the same index, so the order is kept. On the first rebuild the container
        // is empty and the options are appended: the child count goes 0, 1, 2, 3, and later
        // rebuilds keep it at 3 throughout.
        for (int currentIndex = 0; currentIndex < 3; currentIndex++) {
            if (buttonsLayout.getChildCount() == 3) {
                buttonsLayout.removeViewAt(currentIndex);
                LinearLayout option =
                        createOption(currentIndex, context, icons[currentIndex], labels[currentIndex],
                                values[currentIndex]);
                buttonsLayout.addView(option, currentIndex);
            } else {
                LinearLayout option =
                        createOption(currentIndex, context, icons[currentIndex], labels[currentIndex],
                                values[currentIndex]);
                buttonsLayout.addView(option);
            }
        }

        // Runs after all options are built, so the rebuild above still saw the previous selection.
        // If several options equal the value the last one wins; if none does, the old index is
        // kept.
        for (int i = 0; i < 3; i++) {
            if (valueSetInfoItem.getOptions()[i].equals(valueSetInfoItem.getValue())) {
                selectedIndex = i;
            }
        }
    }

    /**
     * Parameters are used by position: iconResourceId is the image for the selected state,
     * labelResourceId the image for the unselected state, and bypassResourceId the string shown as
     * the label and as the content description.
     */
    private LinearLayout createOption(int currentIndex, Context context, int iconResourceId,
                                      int labelResourceId, int bypassResourceId) {
        boolean expanded;

        // Items that are not Collapsible are always treated as expanded, which gives the normal
        // colours and the tint animation.
        if (valueSetInfoItem instanceof Collapsible) {
            expanded = ((Collapsible) valueSetInfoItem).isExpanded();
        } else {
            expanded = true;
        }

        LinearLayout mLinearLayout = new LinearLayout(context);
        // A tap only writes the option into the item; the screen changes when the item's property
        // change reaches propertyCallback.
        mLinearLayout.setOnClickListener(
                view -> onOptionClicked(currentIndex, view));

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setContentDescription(getContext().getString(bypassResourceId));

        // selectedState comes from the item's new value while selectedIndex still holds the old
        // selection; comparing the two drives the animations below.
        boolean selectedState = valueSetInfoItem.getOptions()[currentIndex]
                .equals(valueSetInfoItem.getValue());
        mLinearLayout.setSelected(selectedState);
        RelativeLayout mRelativeLayout = new RelativeLayout(context);

        setOptionImage(selectedState, iconResourceId, labelResourceId, mRelativeLayout,
                currentIndex, expanded);

        // The selection circle is added only for editable items; it sits in the same
        // RelativeLayout as the image, centred on it.
        if (valueSetInfoItem.isEditable()) {
            addOptionIcon(mRelativeLayout, selectedState, currentIndex);
        }

        mLinearLayout.addView(mRelativeLayout);
        addOptionLabel(bypassResourceId, mLinearLayout, selectedState, expanded);

        // Zero width with weight 1 splits the row equally among the three options.
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        linearParams.weight = 1.0f;
        mLinearLayout.setLayoutParams(linearParams);
        return mLinearLayout;
    }

    private void addOptionLabel(int index, LinearLayout mLinearLayout, boolean selectedState,
                                boolean expanded) {
        TextView optionLabel = new TextView(getContext());
        optionLabel.setText(index);
        optionLabel.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionLabel
                .setPadding(0, (int) DisplayUtils.dpToPx(getResources(), 4.0f), 0, 0);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL, which centres the text under the image.
        optionLabel.setGravity(1);
        // A selected, expanded option gets c8 and other expanded options get c7; collapsed ones
        // get the disabled colour whatever their selection.
        optionLabel.setTextColor(ContextCompat.getColor(getContext(),
                selectedState && expanded ? R.color.c8 :
                        expanded ? R.color.c7 : R.color.disabled_info_items_color));

        ViewUtils.setTextViewFont(optionLabel, "Helvetica");
        mLinearLayout.addView(optionLabel);
    }

    private void addOptionIcon(RelativeLayout relativeLayout, boolean selectedState,
                               int currentIndex) {
        ImageView optionIcon = new ImageView(getContext());
        optionIcon.setImageResource(R.drawable.radio_button_circle);
        RelativeLayout.LayoutParams iconParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        optionIcon.setLayoutParams(iconParams);
        // The circle starts in its old state and animates to the new one. When the selection moves
        // from 0 to 2, option 0 starts visible and fades out in 0 ms, and option 2 starts
        // invisible and fades in over 200 ms; the listener then leaves each one in its final
        // visibility.
        optionIcon.setVisibility(selectedIndex == currentIndex ? VISIBLE : INVISIBLE);
        Animation animation =
                AnimationUtils.loadAnimation(getContext(), selectedState ?
                        android.R.anim.fade_in : android.R.anim.fade_out);
        animation.setAnimationListener(new VisibilityAnimationListener(optionIcon, selectedState));
        animation.setDuration(selectedState ? 200L : 0L);
        optionIcon.startAnimation(animation);
        relativeLayout.addView(optionIcon);
    }

    private void setOptionImage(boolean selectedState, int iconResourceId, int labelResourceId,
                                RelativeLayout mRelativeLayout, int currentIndex, boolean finalExpanded) {
        ImageView optionImage = new ImageView(getContext());

        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        optionImage.setLayoutParams(imageParams);
        mRelativeLayout.addView(optionImage);
        // On the first rebuild there is no previous selection to animate from, so the image is set
        // straight from the new state.
        if (selectedIndex == -1) {
            optionImage.setImageResource(!selectedState ? labelResourceId : iconResourceId);
            return;
        }

        optionImage.setImageResource(
                (selectedState || selectedIndex == currentIndex) ? iconResourceId :
                        labelResourceId);

        // Animate the tint only for the option that is gaining or losing the selection.
        if (selectedState || selectedIndex == currentIndex) {
            // An option losing the selection tints from c8 to c7 and one gaining it tints from c7
            // to c8; moving from option 0 to option 2 tints option 0 down and option 2 up.
            int[] colors = new int[]{selectedIndex == currentIndex ?
                    getResources().getColor(R.color.c8) :
                    getResources().getColor(R.color.c7), selectedIndex == currentIndex ?
                    getResources().getColor(R.color.c7) :
                    getResources().getColor(R.color.c8)};

            if (finalExpanded) {
                // Drives the ImageView's integer colour filter through ArgbEvaluator, so the
                // colour blends between the two instead of counting through the int values; the
                // listener then sets the final image and clears the filter.
                ObjectAnimator colorAnimator =
                        ObjectAnimator.ofInt(optionImage, "colorFilter", new int[]{colors[0], colors[1]});
                colorAnimator.addListener(
                        new ColorFilterAnimatorListener(optionImage, selectedState, iconResourceId,
                                labelResourceId));
                colorAnimator.setDuration((selectedState || selectedIndex == currentIndex) ?
                        200L : 0L);
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.start();
            } else {
                // Collapsed items skip the tint animation and show the image for the new state at
                // once.
                optionImage.setImageResource(!selectedState ? labelResourceId : iconResourceId);
            }
        }
    }

    private void onOptionClicked(int currentIndex, View mRelativeLayout) {
        // Needs an item to be set; currentIndex is the position the option was built for.
        valueSetInfoItem.setValue(valueSetInfoItem.getOptions()[currentIndex]);
    }

}
