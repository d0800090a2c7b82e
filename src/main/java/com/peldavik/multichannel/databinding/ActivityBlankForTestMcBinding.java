/*
 * Wraps a layout whose root is a FrameLayout and binds no child views, so the binding only holds
 * that root and hands it back from getRoot. Both inflate overloads end in bind, which is the
 * single place the root is checked and cast.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.peldavik.multichannel.R;

public final class ActivityBlankForTestMcBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityBlankForTestMcBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlankForTestMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlankForTestMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false here and done by hand below; a true attachToParent with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_blank_for_test_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlankForTestMcBinding bind(@NonNull View rootView) {
    // Guards the bind path even though the parameter is annotated non-null, because Java callers
    // can still pass null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new ActivityBlankForTestMcBinding((FrameLayout) rootView);
  }
}
