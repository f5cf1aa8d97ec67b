package com.tortenor.host;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code. Robolectric's ShadowViewAnimator keeps the shown child in a
 * field of its own while ViewSwitcher.getNextView reads the real one, so a TextSwitcher's second
 * setText writes the text into the view it then hides: the searching screen would go blank.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
