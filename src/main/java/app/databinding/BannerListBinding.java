/*
 * Wraps a layout whose root is a MotionLayout and keeps typed references to its banner, error,
 * list, subscription and refresh views, so callers reach them without repeated lookups. inflate
 * builds the view tree from a fixed layout resource and hands it to bind. bind resolves each child
 * by ID and either returns a fully populated binding or throws, naming the first ID it could not
 * find. All references are final and set once in the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenrivex.presentation.common.views.BannerView;
import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

public final class BannerListBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Same object as the root: bind casts the root rather than looking it up, so this field and
   * getRoot() return one instance.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final SubscriptionView subscriptionView;

  @NonNull
  public final ExtendedSwipeRefreshLayout refreshLayout;

  private BannerListBinding(@NonNull MotionLayout rootView, @NonNull BannerView bannerView,
      @NonNull ErrorView errorView, @NonNull RecyclerView recyclerView,
      @NonNull MotionLayout motionLayout, @NonNull SubscriptionView subscriptionView,
      @NonNull ExtendedSwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.errorView = errorView;
    this.recyclerView = recyclerView;
    this.motionLayout = motionLayout;
    this.subscriptionView = subscriptionView;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent,
    // while attaching is done separately below. parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(2131624007, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching. Breaking out on the first null therefore
    // leaves id holding that view's ID for the error message after the block.
    missingId: {
      id = 2131427631;
      BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = 2131427872;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = 2131428207;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // findChildViewById only searches the root's children, never the root itself, so the root is
      // taken by cast. A root that is not a MotionLayout throws ClassCastException here.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = 2131428497;
      SubscriptionView subscriptionView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionView == null) {
        break missingId;
      }

      id = 2131428505;
      ExtendedSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new BannerListBinding((MotionLayout) rootView, bannerView, errorView, recyclerView,
          motionLayout, subscriptionView, refreshLayout);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name;
    // if errorView is absent, for example, id still holds errorView's ID and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
