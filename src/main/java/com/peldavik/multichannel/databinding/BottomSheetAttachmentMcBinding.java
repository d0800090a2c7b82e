/*
 * Binds an attachment bottom-sheet layout whose LinearLayout root doubles as the linAttachment
 * field, along with camera and gallery icons, labels and their row layouts found by id. Both
 * inflate overloads end in bind, which resolves each child in a fixed order and throws naming the
 * first one missing. A built binding therefore has every field set, and linAttachment and getRoot
 * return the same object.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldavik.multichannel.R;

public final class BottomSheetAttachmentMcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCamera;

  @NonNull
  public final ImageView imgGallery;

  /**
   * Same object as the root view; bind assigns it by casting the root, not by looking up an id.
   */
  @NonNull
  public final LinearLayout linAttachment;

  @NonNull
  public final LinearLayout linImageGallery;

  @NonNull
  public final LinearLayout linTakePhoto;

  @NonNull
  public final TextView textCamera;

  @NonNull
  public final TextView textGallery;

  private BottomSheetAttachmentMcBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgCamera, @NonNull ImageView imgGallery,
      @NonNull LinearLayout linAttachment, @NonNull LinearLayout linImageGallery,
      @NonNull LinearLayout linTakePhoto, @NonNull TextView textCamera,
      @NonNull TextView textGallery) {
    this.rootView = rootView;
    this.imgCamera = imgCamera;
    this.imgGallery = imgGallery;
    this.linAttachment = linAttachment;
    this.linImageGallery = linImageGallery;
    this.linTakePhoto = linTakePhoto;
    this.textCamera = textCamera;
    this.textGallery = textGallery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAttachmentMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAttachmentMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false and handled below; a true attachToParent with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_attachment_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAttachmentMcBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Check order fixes the reported id; with both imgGallery and textGallery missing,
      // imgGallery is named.
      id = R.id.imgCamera;
      ImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        break missingId;
      }

      id = R.id.imgGallery;
      ImageView imgGallery = ViewBindings.findChildViewById(rootView, id);
      if (imgGallery == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of the wrong type only throws ClassCastException
      // after imgCamera and imgGallery are found; if imgCamera is missing, the missing-view error
      // comes first.
      LinearLayout linAttachment = (LinearLayout) rootView;

      id = R.id.linImageGallery;
      LinearLayout linImageGallery = ViewBindings.findChildViewById(rootView, id);
      if (linImageGallery == null) {
        break missingId;
      }

      id = R.id.linTakePhoto;
      LinearLayout linTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (linTakePhoto == null) {
        break missingId;
      }

      id = R.id.textCamera;
      TextView textCamera = ViewBindings.findChildViewById(rootView, id);
      if (textCamera == null) {
        break missingId;
      }

      id = R.id.textGallery;
      TextView textGallery = ViewBindings.findChildViewById(rootView, id);
      if (textGallery == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root is passed both as the root view and as
      // linAttachment.
      return new BottomSheetAttachmentMcBinding((LinearLayout) rootView, imgCamera, imgGallery,
          linAttachment, linImageGallery, linTakePhoto, textCamera, textGallery);
    }
    // id holds the value set just before the failed lookup, which getResourceName turns into the
    // name placed in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
