/*
 * Holds typed references to the views of the chat room layout: a message list, an empty-state
 * text, a progress bar, a text input panel with attachment and send buttons, a new-chat panel, and
 * a nested reply preview. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up every required child and builds the binding, or throws as soon as one child is
 * missing. The rootViewSender subtree is wrapped by MessageLayoutReplyMcBinding.bind, so that
 * binding and this one share those views.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldavik.multichannel.R;

public final class FragmentChatRoomMcBinding implements ViewBinding {
  /**
   * Root of the layout and the value of getRoot(); bind stores the same object in
   * containerBackground.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnAttachmentCamera;

  @NonNull
  public final ImageView btnAttachmentDoc;

  @NonNull
  public final Button btnNewRoom;

  @NonNull
  public final ImageView btnSend;

  /**
   * bind never looks this up by id; it is the root view cast to RelativeLayout, so it is the same
   * instance getRoot() returns.
   */
  @NonNull
  public final RelativeLayout containerBackground;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final LinearLayout messageInputPanel;

  @NonNull
  public final LinearLayout newChatPanel;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding rather than a view: its getRoot() is the child with id rootViewSender, and
   * its fields reach the reply layout's own children.
   */
  @NonNull
  public final MessageLayoutReplyMcBinding rootViewSender;

  @NonNull
  public final RecyclerView rvMessage;

  @NonNull
  public final TextView tvEmpty;

  private FragmentChatRoomMcBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnAttachmentCamera, @NonNull ImageView btnAttachmentDoc,
      @NonNull Button btnNewRoom, @NonNull ImageView btnSend,
      @NonNull RelativeLayout containerBackground, @NonNull EditText etMessage,
      @NonNull LinearLayout messageInputPanel, @NonNull LinearLayout newChatPanel,
      @NonNull ProgressBar progressBar, @NonNull MessageLayoutReplyMcBinding rootViewSender,
      @NonNull RecyclerView rvMessage, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnAttachmentCamera = btnAttachmentCamera;
    this.btnAttachmentDoc = btnAttachmentDoc;
    this.btnNewRoom = btnNewRoom;
    this.btnSend = btnSend;
    this.containerBackground = containerBackground;
    this.etMessage = etMessage;
    this.messageInputPanel = messageInputPanel;
    this.newChatPanel = newChatPanel;
    this.progressBar = progressBar;
    this.rootViewSender = rootViewSender;
    this.rvMessage = rvMessage;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatRoomMcBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the view tree is created on its own and the caller has to
    // add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatRoomMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. Attaching happens by hand below. When attachToParent is true, parent must not be
    // null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_chat_room_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatRoomMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // ViewBindings.findChildViewById searches the root's descendants, not the root itself. id
    // keeps the last id tried, so after a break it names the missing view. For example, if only
    // btnSend is absent, the first three lookups succeed and the exception names btnSend.
    missingId: {
      id = R.id.btnAttachmentCamera;
      ImageView btnAttachmentCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachmentCamera == null) {
        break missingId;
      }

      id = R.id.btnAttachmentDoc;
      ImageView btnAttachmentDoc = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachmentDoc == null) {
        break missingId;
      }

      id = R.id.btnNewRoom;
      Button btnNewRoom = ViewBindings.findChildViewById(rootView, id);
      if (btnNewRoom == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, before the lookups that
      // follow.
      RelativeLayout containerBackground = (RelativeLayout) rootView;

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.messageInputPanel;
      LinearLayout messageInputPanel = ViewBindings.findChildViewById(rootView, id);
      if (messageInputPanel == null) {
        break missingId;
      }

      id = R.id.newChatPanel;
      LinearLayout newChatPanel = ViewBindings.findChildViewById(rootView, id);
      if (newChatPanel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rootViewSender;
      View rootViewSender = ViewBindings.findChildViewById(rootView, id);
      if (rootViewSender == null) {
        break missingId;
      }
      // If a child of the reply layout is missing, this throws its own NullPointerException naming
      // that inner id, not rootViewSender.
      MessageLayoutReplyMcBinding binding_rootViewSender = MessageLayoutReplyMcBinding.bind(rootViewSender);

      id = R.id.rvMessage;
      RecyclerView rvMessage = ViewBindings.findChildViewById(rootView, id);
      if (rvMessage == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new FragmentChatRoomMcBinding((RelativeLayout) rootView, btnAttachmentCamera,
          btnAttachmentDoc, btnNewRoom, btnSend, containerBackground, etMessage, messageInputPanel,
          newChatPanel, progressBar, binding_rootViewSender, rvMessage, tvEmpty);
    }
    // getResourceName gives the full "package:type/entry" name for the id, which makes the message
    // easy to match against the XML.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
