/*
 * Binds the reply preview layout: a RelativeLayout root with a bar, the original sender and
 * content texts, an original image and a cancel-reply button. It is inflated on its own or bound
 * to an existing subtree; FragmentChatRoomMcBinding calls bind on its rootViewSender child. A
 * missing child makes bind throw, and that failure also stops the outer chat room binding.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldavik.multichannel.R;

public final class MessageLayoutReplyMcBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View because only its id, position and visibility matter here; any widget type
   * satisfies the lookup.
   */
  @NonNull
  public final View bar;

  @NonNull
  public final AppCompatImageView btnCancelReply;

  @NonNull
  public final AppCompatTextView originContent;

  @NonNull
  public final AppCompatImageView originImage;

  @NonNull
  public final AppCompatTextView originSender;

  private MessageLayoutReplyMcBinding(@NonNull RelativeLayout rootView, @NonNull View bar,
      @NonNull AppCompatImageView btnCancelReply, @NonNull AppCompatTextView originContent,
      @NonNull AppCompatImageView originImage, @NonNull AppCompatTextView originSender) {
    this.rootView = rootView;
    this.bar = bar;
    this.btnCancelReply = btnCancelReply;
    this.originContent = originContent;
    this.originImage = originImage;
    this.originSender = originSender;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // When this binding is nested in the chat room binding, this returns that layout's
    // rootViewSender view.
    return rootView;
  }

  @NonNull
  public static MessageLayoutReplyMcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageLayoutReplyMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated without attaching, so the view passed to bind is this layout's
    // root. Attaching to a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.message_layout_reply_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageLayoutReplyMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // The five lookups run in a fixed order. Because the outer chat room bind calls this one, a
    // missing child here is reported by its own id, such as originImage, not by rootViewSender.
    missingId: {
      id = R.id.bar;
      View bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.btnCancelReply;
      AppCompatImageView btnCancelReply = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReply == null) {
        break missingId;
      }

      id = R.id.originContent;
      AppCompatTextView originContent = ViewBindings.findChildViewById(rootView, id);
      if (originContent == null) {
        break missingId;
      }

      id = R.id.originImage;
      AppCompatImageView originImage = ViewBindings.findChildViewById(rootView, id);
      if (originImage == null) {
        break missingId;
      }

      id = R.id.originSender;
      AppCompatTextView originSender = ViewBindings.findChildViewById(rootView, id);
      if (originSender == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. In the nested case this means the view with id
      // rootViewSender must be one, or the cast throws ClassCastException.
      return new MessageLayoutReplyMcBinding((RelativeLayout) rootView, bar, btnCancelReply,
          originContent, originImage, originSender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
