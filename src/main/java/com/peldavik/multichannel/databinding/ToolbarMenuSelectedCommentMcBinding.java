/*
 * Binds the toolbar shown while a chat comment is selected: an AppBarLayout root with an option
 * container holding copy, delete, reply and cancel-reply image buttons. Both inflate overloads
 * create the tree and pass it to bind. bind looks up all five children in a fixed order and throws
 * on the first one missing. Callers then use the button fields, for example to set click
 * listeners.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.peldavik.multichannel.R;

public final class ToolbarMenuSelectedCommentMcBinding implements ViewBinding {
  /**
   * Unlike the other bindings, the root is a Material AppBarLayout, so getRoot() returns that type
   * and can be placed where an app bar is expected.
   */
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageButton btnActionCopy;

  @NonNull
  public final ImageButton btnActionDelete;

  @NonNull
  public final ImageButton btnActionReply;

  @NonNull
  public final ImageButton btnActionReplyCancel;

  /**
   * Found by id like the buttons, not taken from the root, so it has to be a descendant of the
   * AppBarLayout and not the root itself.
   */
  @NonNull
  public final ConstraintLayout containerOption;

  private ToolbarMenuSelectedCommentMcBinding(@NonNull AppBarLayout rootView,
      @NonNull ImageButton btnActionCopy, @NonNull ImageButton btnActionDelete,
      @NonNull ImageButton btnActionReply, @NonNull ImageButton btnActionReplyCancel,
      @NonNull ConstraintLayout containerOption) {
    this.rootView = rootView;
    this.btnActionCopy = btnActionCopy;
    this.btnActionDelete = btnActionDelete;
    this.btnActionReply = btnActionReply;
    this.btnActionReplyCancel = btnActionReplyCancel;
    this.containerOption = containerOption;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarMenuSelectedCommentMcBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the toolbar detached; the caller adds getRoot() wherever the app bar belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarMenuSelectedCommentMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the AppBarLayout as the returned view. Attaching
    // happens only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_menu_selected_comment_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarMenuSelectedCommentMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // Lookups run copy, delete, reply, reply-cancel, container. After a break, id holds the first
    // of these that returned null.
    missingId: {
      id = R.id.btnActionCopy;
      ImageButton btnActionCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnActionCopy == null) {
        break missingId;
      }

      id = R.id.btnActionDelete;
      ImageButton btnActionDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnActionDelete == null) {
        break missingId;
      }

      id = R.id.btnActionReply;
      ImageButton btnActionReply = ViewBindings.findChildViewById(rootView, id);
      if (btnActionReply == null) {
        break missingId;
      }

      id = R.id.btnActionReplyCancel;
      ImageButton btnActionReplyCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnActionReplyCancel == null) {
        break missingId;
      }

      id = R.id.containerOption;
      ConstraintLayout containerOption = ViewBindings.findChildViewById(rootView, id);
      if (containerOption == null) {
        break missingId;
      }

      // If the layout root is not an AppBarLayout, this cast throws ClassCastException even though
      // every child was found.
      return new ToolbarMenuSelectedCommentMcBinding((AppBarLayout) rootView, btnActionCopy,
          btnActionDelete, btnActionReply, btnActionReplyCancel, containerOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is built when any required view is missing, so a caller never receives a field
    // that is null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
