/*
 * Binds the registration success layout. The constructor maps five views, passes the title,
 * message, icon and done button up, keeps the scroll view and invalidates once. There are no
 * variables or observed fields, so each pass either applies Helvetica to the three text views,
 * when invalidateAll() set 0x1, or does nothing.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class RegistrationSuccessBindingImpl extends RegistrationSuccessBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The success image goes to slot 4 by view id.
    sViewsWithIds.put(R.id.registration_success_imageview, 4);
  }

  /**
   * The constructor's invalidateAll() replaces this with 0x1.
   */
  private long mDirtyFlags = -1L;

  private final ScrollView scrollView;

  public RegistrationSuccessBindingImpl(DataBindingComponent _bindingComponent, View root) {
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private RegistrationSuccessBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 2 is the title, 1 the message, 4 the icon, 3 the done button and 0 the scroll view.
    super(_bindingComponent, _root, (TextView) bindings[2], (TextView) bindings[1], (ImageView) bindings[4], (Button) bindings[3]);
    // The icon, found by id, is the only mapped view whose tag is left as is.
    this.titleText.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.messageText.setTag(null);
    this.doneButton.setTag(null);
    setRootTag(_root);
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
   * Only invalidateAll() sets 0x1, so the fonts are applied once per invalidateAll() call.
   */
  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so a concurrent invalidateAll() survives to the next
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {

      ViewUtils.setTextViewFont(this.titleText, "Helvetica");
      ViewUtils.setTextViewFont(this.messageText, "Helvetica");
      ViewUtils.setTextViewFont(this.doneButton, "Helvetica");
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules the pass that reads the bit just set.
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
