/*
 * Drives the device-searching screen from a DiscoveredDeviceList. setState registers the list as
 * observed field 0, and changes to it set dirty bits through onFieldChange and onChangeState.
 * executeBindings() turns those bits into the switcher's message and the status text's visibility.
 * Whether the address list is empty picks the message and decides whether the status text shows,
 * and the text fades when that visibility changes.
 */
package com.tortenor.headphones.binding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveredDeviceList;
import com.tortenor.headphones.sharedutilities.ViewUtils;

public final class ConnectingBindingImpl extends ConnectingBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Puts the image, barrier and animation views in slots 3, 4 and 5.
    sViewsWithIds.put(R.id.not_connected_image_view, 3);
    sViewsWithIds.put(R.id.barrier_image_animation, 4);
    sViewsWithIds.put(R.id.searching_animation, 5);
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll() replaces it with 0x8 alone.
   */
  private long mDirtyFlags = -1L;

  private final ScrollView scrollView;

  public ConnectingBindingImpl(DataBindingComponent _bindingComponent, View root) {
    this(_bindingComponent, root, mapBindings(_bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ConnectingBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
    // Slot 4 is the barrier, 2 the status text, 3 the icon, 5 the animation and 1 the switcher,
    // while 0 is the scroll view.
    super(_bindingComponent, _root, (Barrier) bindings[4], (AppCompatTextView) bindings[2], (AppCompatImageView) bindings[3], (LottieAnimationView) bindings[5], (TextSwitcher) bindings[1]);
    this.statusText.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.switcher.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  // Marks the dirty bit that belongs to the changed property of the state.
  private boolean onChangeState(int fieldId) {
    // Bits: 0x1 is the whole state, 0x2 is property 5, 0x4 is property 12. Only invalidateAll() sets 0x8.
    switch (fieldId) {
      case 0 :
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      case 5 :
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      case 12 :
        synchronized(this) {
          mDirtyFlags |= 0x4L;
        }
        return true;
    }
    return false;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the state registered in setState().
        return onChangeState(fieldId);
    }
    return false;
  }

  /**
   * Sets 0x1 so every state-derived view recomputes on the next executeBindings() pass.
   */
  @Override
  public final void setState(DiscoveredDeviceList State) {
    // Moves the observer onto the new state, so changes to the old one stop marking this binding
    // dirty.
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
    // 15 is the only variable id this binding takes; any other id returns false.
    if (15 == variableId) {
      setState((DiscoveredDeviceList) variable);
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // For example, setState with two addresses sets only 0x1. The switcher then gets HPN_001_08
    // and the status text fades out to INVISIBLE, while the font step is skipped.
    DiscoveredDeviceList state = this.state;
    int statusTextVisibility = 0;
    int switcherTextRes;

    if ((dirtyFlags & 0xfL) != 0) {
      // 0xb is 0x1, 0x2 and 0x8, so the message is chosen after a new state, a property-5 change
      // or invalidateAll(). An empty address list gives HPN_001_06 and any address gives
      // HPN_001_08.
      if ((dirtyFlags & 0xbL) != 0 && state != null) {
        if (state.addresses.isEmpty()) {
          switcherTextRes = R.string.HPN_001_06;
        } else {
          switcherTextRes = R.string.HPN_001_08;
        }
      } else {
        // A null state leaves 0, which makes the switcher update below skip.
        switcherTextRes = 0;
      }

      // 0xd is 0x1, 0x4 and 0x8. With one or more addresses the status text becomes INVISIBLE;
      // otherwise it stays at 0, which is View.VISIBLE.
      if ((dirtyFlags & 0xdL) != 0 && state != null && !state.addresses.isEmpty()) {
        statusTextVisibility = View.INVISIBLE;
      }
    } else {
      switcherTextRes = 0;
    }
    if ((dirtyFlags & 0xdL) != 0) {
      // Fade the status text in or out when its visibility changes.
      View statusTextView = this.statusText;
      // Only a real change animates, so repeated passes with the same list do not restart the
      // fade.
      if (statusTextView.getVisibility() != statusTextVisibility) {
        Animation animation;
        // From VISIBLE the text fades out; from any other visibility it fades in.
        if (statusTextView.getVisibility() == View.VISIBLE) {
          animation = new AlphaAnimation(1.0F, 0.0F);
        } else {
          animation = new AlphaAnimation(0.0F, 1.0F);
        }
        animation.setDuration(statusTextView.getContext().getResources()
            .getInteger(R.integer.animation_visibility_duration_text_switcher));
        statusTextView.setAnimation(animation);
        statusTextView.setVisibility(statusTextVisibility);
      }
    }
    // Reached only after invalidateAll(), so a setState() pass leaves the font alone.
    if ((dirtyFlags & 0x8L) != 0) {
      ViewUtils.setTextViewFont(this.statusText, "Helvetica");
    }
    if ((dirtyFlags & 0xbL) != 0 && switcherTextRes != 0) {
      TextSwitcher switcher = this.switcher;
      Context context = switcher.getContext();
      // TextSwitcher.setText moves to the other child with its animation, so it is called only
      // when the shown text differs.
      if (!context.getString(switcherTextRes).equals(((TextView) switcher.getCurrentView()).getText().toString())) {
        switcher.setText(context.getString(switcherTextRes));
      }
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x8L;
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
