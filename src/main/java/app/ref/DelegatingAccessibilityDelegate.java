/*
 * Wraps an optional AccessibilityDelegateCompat and forwards each accessibility callback to it.
 * The base AccessibilityDelegateCompat behaviour runs only when no delegate is set, or when the
 * delegate returns a null node provider. Methods that return a value use the delegate's answer
 * whenever it is non-null. Void methods record that the delegate ran with UnitValue.INSTANCE and
 * skip the super call in that case. onInitializeAccessibilityNodeInfo also runs the supplied
 * two-argument callback after the node info has been filled.
 */
package app.ref;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import app.parcel.UnitValue;
import kotlin.jvm.functions.Function2;

public final class DelegatingAccessibilityDelegate extends AccessibilityDelegateCompat {

  /**
   * Optional wrapped delegate; when it is null, every callback goes to the base class
   * implementation instead.
   */
  private final AccessibilityDelegateCompat delegate;

  /**
   * Called with the host view and the node info at the end of every
   * onInitializeAccessibilityNodeInfo call, whether or not a delegate is set.
   */
  private final Function2 nodeInfoCallback;

  public DelegatingAccessibilityDelegate(
          AccessibilityDelegateCompat delegate, Function2 initializeAccessibilityNodeInfoCallback) {
    this.delegate = delegate;
    this.nodeInfoCallback = initializeAccessibilityNodeInfoCallback;
  }

  @Override
  public final boolean dispatchPopulateAccessibilityEvent(
          View host, AccessibilityEvent event) {
    AccessibilityDelegateCompat delegate = this.delegate;
    Boolean result;
    if (delegate == null) {
      result = null;
    } else {
      // The delegate's primitive boolean boxes to a non-null Boolean, so once a delegate exists
      // the super call below never runs.
      result = delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    return result != null
            ? result
            : super.dispatchPopulateAccessibilityEvent(host, event);
  }

  @Override
  public final AccessibilityNodeProviderCompat getAccessibilityNodeProvider(
          View host) {
    AccessibilityDelegateCompat delegate = this.delegate;
    AccessibilityNodeProviderCompat nodeProvider;
    if (delegate == null) {
      nodeProvider = null;
    } else {
      // The delegate may return null here, and only then is the base class provider used instead.
      nodeProvider = delegate.getAccessibilityNodeProvider(host);
    }

    return nodeProvider != null
            ? nodeProvider
            : super.getAccessibilityNodeProvider(host);
  }

  @Override
  public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    AccessibilityDelegateCompat delegate = this.delegate;
    UnitValue unit;
    if (delegate == null) {
      unit = null;
    } else {
      delegate.onInitializeAccessibilityEvent(host, event);
      // UnitValue only marks that the delegate handled the call; a null unit means the super call
      // below is still needed.
      unit = UnitValue.INSTANCE;
    }

    if (unit == null) {
      super.onInitializeAccessibilityEvent(host, event);
    }
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(
          View host, AccessibilityNodeInfoCompat info) {
    AccessibilityDelegateCompat delegate = this.delegate;
    UnitValue unit;
    if (delegate == null) {
      unit = null;
    } else {
      delegate.onInitializeAccessibilityNodeInfo(host, info);
      unit = UnitValue.INSTANCE;
    }

    if (unit == null) {
      super.onInitializeAccessibilityNodeInfo(host, info);
    }
    // Runs after the delegate or the base class has initialized the node info, so the callback
    // sees the filled-in info and can change it.
    this.nodeInfoCallback.invoke(host, info);
  }

  @Override
  public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
    AccessibilityDelegateCompat delegate = this.delegate;
    UnitValue unit;
    if (delegate == null) {
      unit = null;
    } else {
      delegate.onPopulateAccessibilityEvent(host, event);
      unit = UnitValue.INSTANCE;
    }

    if (unit == null) {
      super.onPopulateAccessibilityEvent(host, event);
    }
  }

  @Override
  public final boolean onRequestSendAccessibilityEvent(
          ViewGroup host, View child, AccessibilityEvent event) {
    AccessibilityDelegateCompat delegate = this.delegate;
    Boolean result;
    if (delegate == null) {
      result = null;
    } else {
      // As in dispatchPopulateAccessibilityEvent, the boxed result is never null once a delegate
      // exists, so the delegate fully decides whether the event is sent.
      result = delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    return result != null
            ? result
            : super.onRequestSendAccessibilityEvent(host, child, event);
  }

  @Override
  public final boolean performAccessibilityAction(View host, int action, Bundle args) {
    AccessibilityDelegateCompat delegate = this.delegate;
    Boolean result;
    if (delegate == null) {
      result = null;
    } else {
      // Whatever the delegate returns, true or false, is final; the base class action handling
      // runs only when there is no delegate.
      result = delegate.performAccessibilityAction(host, action, args);
    }

    return result != null
            ? result
            : super.performAccessibilityAction(host, action, args);
  }

  @Override
  public final void sendAccessibilityEvent(View host, int eventType) {
    AccessibilityDelegateCompat delegate = this.delegate;
    UnitValue unit;
    if (delegate == null) {
      unit = null;
    } else {
      delegate.sendAccessibilityEvent(host, eventType);
      unit = UnitValue.INSTANCE;
    }

    if (unit == null) {
      super.sendAccessibilityEvent(host, eventType);
    }
  }

  @Override
  public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
    AccessibilityDelegateCompat delegate = this.delegate;
    UnitValue unit;
    if (delegate == null) {
      unit = null;
    } else {
      delegate.sendAccessibilityEventUnchecked(host, event);
      unit = UnitValue.INSTANCE;
    }

    if (unit == null) {
      super.sendAccessibilityEventUnchecked(host, event);
    }
  }
}
