/*
 * Binds the out-of-box permissions layout. The constructor maps five views, passes the label,
 * switcher, icon and button to TextSwitcherButtonBinding and keeps the root layout. There are no
 * variables or observed fields. Its one job is setting Helvetica on the label and button, which
 * executeBindings() does after invalidateAll() marks the single dirty bit.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class OobPermissionsBinding extends TextSwitcherButtonBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.app_oob_permissions_image_view, 3);
    // The image and body views go to slots 3 and 4; the body is the TextSwitcher passed to the
    // base class.
    sViewsWithIds.put(R.id.app_oob_permissions_body, 4);
  }

  /**
   * The constructor's invalidateAll() replaces this with 0x1.
   */
  private long mDirtyFlags = -1L;

  private final RelativeLayout rootLayout;

  public OobPermissionsBinding(DataBindingComponent _bindingComponent, View root) {
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private OobPermissionsBinding(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 1 is the label, 4 the switcher, 3 the icon, 2 the button and 0 the root layout.
    super(_bindingComponent, _root, (AppCompatTextView) bindings[1], (TextSwitcher) bindings[4], (AppCompatImageView) bindings[3], (AppCompatButton) bindings[2]);
    // Only the views indexed by tag, not those listed in sViewsWithIds, have their tags cleared.
    this.label.setTag(null);
    this.button.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields, so no field change ever marks this binding dirty.
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  /**
   * Only invalidateAll() sets 0x1, so the fonts are applied once per invalidateAll() call and never on their own.
   */
  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so a bit set mid-pass waits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    if ((dirtyFlags & 0x1L) != 0) {

      ViewUtils.setTextViewFont(this.label, "Helvetica");
      ViewUtils.setTextViewFont(this.button, "Helvetica");
    }
  }

  /**
   * Replaces the flags with 0x1, the single bit executeBindings() reads.
   */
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
