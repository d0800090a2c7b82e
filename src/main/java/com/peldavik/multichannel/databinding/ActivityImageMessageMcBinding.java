/*
 * Binds the required child views of an image-message layout under a ConstraintLayout root and
 * exposes them as final fields. Creation always goes through bind, which resolves each view by id
 * in a fixed order and throws on the first one absent, so every public field of a built binding is
 * non-null. The two inflate overloads differ only in whether a parent is supplied and whether the
 * root is attached to it.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.peldavik.multichannel.R;

public final class ActivityImageMessageMcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnSend;

  @NonNull
  public final AppCompatAutoCompleteTextView fieldMessage;

  @NonNull
  public final ViewPager imageContainer;

  @NonNull
  public final LinearLayoutCompat messageBox;

  @NonNull
  public final RecyclerView rvImagePrev;

  @NonNull
  public final Toolbar toolbar;

  private ActivityImageMessageMcBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnSend,
      @NonNull AppCompatAutoCompleteTextView fieldMessage, @NonNull ViewPager imageContainer,
      @NonNull LinearLayoutCompat messageBox, @NonNull RecyclerView rvImagePrev,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.fieldMessage = fieldMessage;
    this.imageContainer = imageContainer;
    this.messageBox = messageBox;
    this.rvImagePrev = rvImagePrev;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageMessageMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root keeps default layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageMessageMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false on purpose; attaching is done below so that bind always receives
    // the inflated root itself.
    View root = inflater.inflate(R.layout.activity_image_message_mc, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageMessageMcBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these checks fixes which id the error reports; with both fieldMessage and
      // toolbar missing, fieldMessage is named.
      id = R.id.btnSend;
      AppCompatImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.fieldMessage;
      AppCompatAutoCompleteTextView fieldMessage = ViewBindings.findChildViewById(rootView, id);
      if (fieldMessage == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      ViewPager imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.messageBox;
      LinearLayoutCompat messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      id = R.id.rvImagePrev;
      RecyclerView rvImagePrev = ViewBindings.findChildViewById(rootView, id);
      if (rvImagePrev == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all six lookups return views; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityImageMessageMcBinding((ConstraintLayout) rootView, btnSend, fieldMessage,
          imageContainer, messageBox, rvImagePrev, toolbar);
    }
    // id holds the id of the lookup that just returned null, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so a layout missing any of these ids fails
    // during inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
