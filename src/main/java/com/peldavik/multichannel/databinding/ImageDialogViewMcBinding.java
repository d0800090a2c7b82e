/*
 * Binds the media viewer dialog layout. Each inflate overload creates the tree and hands its root
 * to bind. bind resolves each of the nine children once, in a fixed order, and stores it in a
 * public final field, so callers read fields instead of calling findViewById. If any child is
 * missing, no binding is returned.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.peldavik.multichannel.R;
import com.peldavik.multichannel.ui.chat.image.PeldavikTouchImageView;

/**
 * Binds R.layout.image_dialog_view_mc. It has a RelativeLayout root holding a StyledPlayerView, a
 * PeldavikTouchImageView, a toolbar and an info panel, and all of them are required.
 */
public final class ImageDialogViewMcBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Video player view from the ExoPlayer UI library; it sits next to ivDialogView in the same
   * tree.
   */
  @NonNull
  public final StyledPlayerView exoplayerView;

  @NonNull
  public final ImageButton ibDialogView;

  @NonNull
  public final LinearLayout infoPanel;

  /**
   * Zoomable image view from this app's chat image package; the layout must declare this exact
   * class, or the lookup fails with ClassCastException.
   */
  @NonNull
  public final PeldavikTouchImageView ivDialogView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbarPhotoView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSender;

  private ImageDialogViewMcBinding(@NonNull RelativeLayout rootView,
      @NonNull StyledPlayerView exoplayerView, @NonNull ImageButton ibDialogView,
      @NonNull LinearLayout infoPanel, @NonNull PeldavikTouchImageView ivDialogView,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbarPhotoView,
      @NonNull TextView tvDate, @NonNull TextView tvDescription, @NonNull TextView tvSender) {
    this.rootView = rootView;
    this.exoplayerView = exoplayerView;
    this.ibDialogView = ibDialogView;
    this.infoPanel = infoPanel;
    this.ivDialogView = ivDialogView;
    this.progressBar = progressBar;
    this.toolbarPhotoView = toolbarPhotoView;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvSender = tvSender;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageDialogViewMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached tree; the caller decides where getRoot() goes, for example as a
    // dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageDialogViewMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root that bind
    // expects. A null parent together with attachToParent true throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.image_dialog_view_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageDialogViewMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // Lookups stop at the first null. id then still holds that view's id, so the report below
    // names exactly one missing view, even when several are absent.
    missingId: {
      id = R.id.exoplayerView;
      StyledPlayerView exoplayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoplayerView == null) {
        break missingId;
      }

      id = R.id.ibDialogView;
      ImageButton ibDialogView = ViewBindings.findChildViewById(rootView, id);
      if (ibDialogView == null) {
        break missingId;
      }

      // The XML id is snake_case (info_panel), while the field is camelCase. Renaming the id in
      // the layout changes both this constant and the field name. The same applies to progress_bar
      // and toolbar_photo_view below.
      id = R.id.info_panel;
      LinearLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.ivDialogView;
      PeldavikTouchImageView ivDialogView = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_photo_view;
      Toolbar toolbarPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPhotoView == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) {
        break missingId;
      }

      // The root cast runs only after every child is found. If the root is not a RelativeLayout,
      // this throws ClassCastException, not the NullPointerException below.
      return new ImageDialogViewMcBinding((RelativeLayout) rootView, exoplayerView, ibDialogView,
          infoPanel, ivDialogView, progressBar, toolbarPhotoView, tvDate, tvDescription, tvSender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as an unchecked NullPointerException carrying the resource name; a
    // partly filled binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
