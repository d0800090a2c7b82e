/*
 * Binds the carousel list item: a ConstraintLayout root holding a CardView container, a
 * RecyclerView of carousel pages and a dot indicator. The inflate overloads build the tree and
 * delegate to bind. bind requires all three children and returns a binding only when each is
 * found.
 */
package com.peldavik.multichannel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldavik.multichannel.R;
import com.peldavik.multichannel.ui.view.DotIndicatorView;

public final class ItemCarouselMcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView containerCarousel;

  /**
   * Custom indicator view from this app's UI package; the lookup below casts to this type.
   */
  @NonNull
  public final DotIndicatorView dotIndicator;

  @NonNull
  public final RecyclerView rvCarousel;

  private ItemCarouselMcBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView containerCarousel, @NonNull DotIndicatorView dotIndicator,
      @NonNull RecyclerView rvCarousel) {
    this.rootView = rootView;
    this.containerCarousel = containerCarousel;
    this.dotIndicator = dotIndicator;
    this.rvCarousel = rvCarousel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCarouselMcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCarouselMcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so bind gets the item's own root. When this item is inflated
    // for a RecyclerView, the caller should pass attachToParent false, because the list adds item
    // views itself.
    View root = inflater.inflate(R.layout.item_carousel_mc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCarouselMcBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // The three lookups run in order: container, indicator, list. On a break, id holds the first
    // one that was not found.
    missingId: {
      id = R.id.container_carousel;
      CardView containerCarousel = ViewBindings.findChildViewById(rootView, id);
      if (containerCarousel == null) {
        break missingId;
      }

      id = R.id.dot_indicator;
      DotIndicatorView dotIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotIndicator == null) {
        break missingId;
      }

      id = R.id.rv_carousel;
      RecyclerView rvCarousel = ViewBindings.findChildViewById(rootView, id);
      if (rvCarousel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new ItemCarouselMcBinding((ConstraintLayout) rootView, containerCarousel,
          dotIndicator, rvCarousel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
