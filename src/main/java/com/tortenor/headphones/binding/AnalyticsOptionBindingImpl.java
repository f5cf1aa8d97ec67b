/*
 * Binds the analytics option layout. The constructor maps five views into slots, hands three to
 * the base class and keeps the root layout and a description text itself. There are no variables
 * or observed fields, so the only work is setting the Helvetica font on the three text views. That
 * happens once invalidateAll() has set the dirty bit and the framework then runs
 * executeBindings().
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class AnalyticsOptionBindingImpl extends AnalyticsOptionBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Maps the toggle's view id to slot 4 of the array that mapBindings returns.
    sViewsWithIds.put(R.id.analyticsOptionToggle, 4);
  }

  private long mDirtyFlags = -1L;

  private final LinearLayout rootLayout;

  private final TextView descriptionText;

  public AnalyticsOptionBindingImpl(DataBindingComponent _bindingComponent, View root) {
    // mapBindings fills a five-slot array, indexes 0 to 4, which the private constructor then
    // unpacks.
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private AnalyticsOptionBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 3 is the title, 4 the toggle and 2 the subtitle, while 0 is the root layout and 1 the
    // description.
    super(_bindingComponent, _root, (AppCompatTextView) bindings[3], (SwitchCompat) bindings[4], (AppCompatTextView) bindings[2]);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.descriptionText = (TextView) bindings[1];
    this.descriptionText.setTag(null);
    setRootTag(_root);
    // Replaces the initial -1 flags with the one bit executeBindings() checks, so the first pass
    // sets the fonts.
    invalidateAll();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  /**
   * Only invalidateAll() sets 0x1, so all three fonts are applied once per invalidateAll() call.
   */
  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock, so a bit set during the pass is kept for the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {

      ViewUtils.setTextViewFont(this.titleText, "Helvetica");
      ViewUtils.setTextViewFont(this.subtitleText, "Helvetica");
      ViewUtils.setTextViewFont(this.descriptionText, "Helvetica");
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
