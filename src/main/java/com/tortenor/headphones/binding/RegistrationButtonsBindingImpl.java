/*
 * Binds the registration buttons layout. The constructor maps five views into slots, passes four
 * to the base class, keeps the scroll view and invalidates once. Without variables or observed
 * fields, executeBindings() does one thing: it applies Helvetica to the primary button, the
 * message and the secondary button when invalidateAll() has set bit 0x1.
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class RegistrationButtonsBindingImpl extends RegistrationButtonsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The button container goes to slot 4 by its view id.
    sViewsWithIds.put(R.id.registration_buttons, 4);
  }

  /**
   * The constructor's invalidateAll() replaces this with 0x1.
   */
  private long mDirtyFlags = -1L;

  private final ScrollView scrollView;

  public RegistrationButtonsBindingImpl(DataBindingComponent _bindingComponent, View root) {
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private RegistrationButtonsBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 3 is the primary button, 4 the container, 1 the message, 2 the secondary button and 0
    // the scroll view.
    super(_bindingComponent, _root, (AppCompatButton) bindings[3], (LinearLayout) bindings[4], (TextView) bindings[1], (AppCompatButton) bindings[2]);
    // The container, found by id, is the only mapped view whose tag is not cleared.
    this.primaryButton.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.messageText.setTag(null);
    this.secondaryButton.setTag(null);
    setRootTag(_root);
    // Sets 0x1 so the first pass applies the fonts.
    invalidateAll();
  }

  /**
   * Observes no fields, so only invalidateAll() ever marks this binding dirty.
   */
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
      // Snapshot and clear under the lock, so a later invalidateAll() is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {

      ViewUtils.setTextViewFont(this.primaryButton, "Helvetica");
      ViewUtils.setTextViewFont(this.messageText, "Helvetica");
      ViewUtils.setTextViewFont(this.secondaryButton, "Helvetica");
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
      // True while any bit waits for executeBindings(), which zeroes the flags.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
