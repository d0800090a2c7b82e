/*
 * Binds the required child views of a chat-room layout whose root is a ConstraintLayout and
 * exposes them as final fields. Both inflate overloads build the view tree and pass it to bind,
 * which looks each view up by id in a fixed order and throws as soon as one is absent. A binding
 * object therefore only exists when every field is set. The selected-comment toolbar is held as
 * its own nested binding rather than as a plain view, so its children are reached through that
 * object.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.peldavik.multichannel.R;

public final class ActivityChatRoomMcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Nested binding for the included toolbar layout, built in bind from the view found under the
   * toolbarSelectedComment id.
   */
  @NonNull
  public final ToolbarMenuSelectedCommentMcBinding toolbarSelectedComment;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitleFile;

  private ActivityChatRoomMcBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageButton btnBack,
      @NonNull FrameLayout fragmentContainer, @NonNull ShapeableImageView ivAvatar,
      @NonNull ConstraintLayout toolbar,
      @NonNull ToolbarMenuSelectedCommentMcBinding toolbarSelectedComment,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitleFile) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnBack = btnBack;
    this.fragmentContainer = fragmentContainer;
    this.ivAvatar = ivAvatar;
    this.toolbar = toolbar;
    this.toolbarSelectedComment = toolbarSelectedComment;
    this.tvSubtitle = tvSubtitle;
    this.tvTitleFile = tvTitleFile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatRoomMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach; the caller adds the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatRoomMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the inflated root's layout params; attaching happens
    // afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_chat_room_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatRoomMcBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so if several views are missing only the first is named; with
      // both btnBack and tvTitleFile absent, the error names btnBack.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ShapeableImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarSelectedComment;
      // Found as a plain View first so the null check can share the same missing-id exit as the
      // other lookups.
      View toolbarSelectedComment = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSelectedComment == null) {
        break missingId;
      }
      // Wrapped into its nested binding before the remaining lookups run, so any failure in that
      // bind surfaces ahead of checks for tvSubtitle and tvTitleFile.
      ToolbarMenuSelectedCommentMcBinding binding_toolbarSelectedComment = ToolbarMenuSelectedCommentMcBinding.bind(toolbarSelectedComment);

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitleFile;
      TextView tvTitleFile = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFile == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new ActivityChatRoomMcBinding((ConstraintLayout) rootView, appBarLayout, btnBack,
          fragmentContainer, ivAvatar, toolbar, binding_toolbarSelectedComment, tvSubtitle,
          tvTitleFile);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as an unchecked NullPointerException, so inflating a layout that lacks
    // one of these ids fails at bind time unless the caller catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
