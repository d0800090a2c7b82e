/*
 * Binds the image preview item: a ConstraintLayout root with a background frame, a preview image,
 * an add-image button and a delete control. The inflate overloads create the tree and call bind,
 * which finds each of the four children or throws naming the first one missing.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldavik.multichannel.R;

public final class ItemImagePreviewMcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout backgroundImage;

  @NonNull
  public final AppCompatImageView btnAddImage;

  /**
   * Typed as plain View, so the layout may use any widget for this id. Callers get only View
   * methods, such as setOnClickListener and setVisibility, without a cast.
   */
  @NonNull
  public final View btnDelete;

  @NonNull
  public final AppCompatImageView imgPrev;

  private ItemImagePreviewMcBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout backgroundImage, @NonNull AppCompatImageView btnAddImage,
      @NonNull View btnDelete, @NonNull AppCompatImageView imgPrev) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.btnAddImage = btnAddImage;
    this.btnDelete = btnDelete;
    this.imgPrev = imgPrev;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagePreviewMcBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item is created detached and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagePreviewMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, then added by hand when asked. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_image_preview_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagePreviewMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // Order of lookups: backgroundImage, btnAddImage, btnDelete, imgPrev. If btnAddImage is
    // missing, id still equals R.id.btnAddImage when the block is left.
    missingId: {
      id = R.id.backgroundImage;
      FrameLayout backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.btnAddImage;
      AppCompatImageView btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      View btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.imgPrev;
      AppCompatImageView imgPrev = ViewBindings.findChildViewById(rootView, id);
      if (imgPrev == null) {
        break missingId;
      }

      // Casting the root last means a wrong root type shows up as ClassCastException only after
      // every child lookup has passed.
      return new ItemImagePreviewMcBinding((ConstraintLayout) rootView, backgroundImage,
          btnAddImage, btnDelete, imgPrev);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
