/*
 * Shows registration progress from a DeviceRegistrationPresenter. setState registers the presenter
 * as observed field 0, and its changes reach onChangeState. executeBindings() reads its loading
 * flag to swap the progress bar and the continue button. The title, message and continue button
 * get Helvetica only on passes after invalidateAll().
 */
package com.tortenor.headphones.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortenor.headphones.registration.DeviceRegistrationPresenter;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class RegistrationProgressBindingImpl extends ScrollRegistrationBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // No views are added by id; mapBindings fills the five slots itself.
    sViewsWithIds = null;
  }

  private long mDirtyFlags = -1L;

  private final ProgressBar progressBar;

  public RegistrationProgressBindingImpl(DataBindingComponent _bindingComponent, View root) {
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private RegistrationProgressBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 3 is the continue button, 0 the scroll view, 1 the title, 2 the message and 4 the
    // progress bar.
    super(_bindingComponent, _root, (AppCompatButton) bindings[3], (ScrollView) bindings[0], (TextView) bindings[1], (TextView) bindings[2]);
    this.progressBar = (ProgressBar) bindings[4];
    this.progressBar.setTag(null);
    this.continueButton.setTag(null);
    this.scrollView.setTag(null);
    this.titleText.setTag(null);
    this.messageText.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  // Marks the dirty bit that belongs to the changed property of the state.
  private boolean onChangeState(int fieldId) {
    // Bits: 0x1 is the whole state and 0x2 is property 3. Only invalidateAll() sets 0x4.
    switch (fieldId) {
      case 0 :
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      case 3 :
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeState(fieldId);
    }
    return false;
  }

  /**
   * Sets 0x1 so both visibilities recompute on the next executeBindings() pass.
   */
  @Override
  public final void setState(DeviceRegistrationPresenter State) {
    // Moves the observer onto the new presenter, so the old one stops marking this binding dirty.
    updateRegistration(0, State);
    this.state = State;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  public final boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // 15 is the only variable id accepted; any other id returns false.
    if (15 == variableId) {
      setState((DeviceRegistrationPresenter) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so a change made during the pass schedules another.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean stateLoading = false;
    // 0 is View.VISIBLE, kept while loading.
    int progressBarVisibility = 0;
    int continueButtonVisibility;
    DeviceRegistrationPresenter state = this.state;

    // 0x7 covers the whole state, property 3 and invalidateAll(), so any of them recomputes both
    // visibilities.
    if ((dirtyFlags & 0x7L) != 0) {
      if (state != null) {
        // A null state reads as not loading.
        stateLoading = state.loading;
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if(stateLoading) {
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
        }
        else {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x20L;
        }
      }
      // While loading the progress bar shows and the continue button hides.
      continueButtonVisibility = stateLoading ? View.INVISIBLE : View.VISIBLE;
      if(!stateLoading) {
        progressBarVisibility = View.GONE;
      }
    }
    else {
      // Unused when no bit in 0x7 is set, since the setVisibility calls below are then skipped.
      continueButtonVisibility = 0;
    }
    // After invalidateAll() alone with no state set, 0x4 passes this check, and the null state
    // gives a GONE progress bar and a VISIBLE continue button.
    if ((dirtyFlags & 0x7L) != 0) {
      this.progressBar.setVisibility(progressBarVisibility);
      this.continueButton.setVisibility(continueButtonVisibility);
    }
    // Only invalidateAll() sets 0x4, so a setState() pass leaves the fonts alone.
    if ((dirtyFlags & 0x4L) != 0) {

      ViewUtils.setTextViewFont(this.continueButton, "Helvetica");
      ViewUtils.setTextViewFont(this.titleText, "Helvetica");
      ViewUtils.setTextViewFont(this.messageText, "Helvetica");
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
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
