/*
 * Builds the refresh_list binding. inflate creates and optionally attaches the layout, and bind
 * finds the nine child views in a fixed order. It hands them to the constructor only once all are
 * present. A missing view ends the search early and becomes a NullPointerException naming its id.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the refresh_list layout (the profiles screen). root and contentFrame are the
 * same FrameLayout instance.
 */
public final class RefreshListBinding {
  private final FrameLayout root;

  public final FrameLayout contentFrame;

  public final ExtendedSwipeRefreshLayout swipeRefresh;

  public final ConstraintLayout constraintLayout;

  public final ImageView imageView;

  public final TextView headerText;

  public final View topSpace;

  public final View bottomSpace;

  public final RecyclerView recyclerView;

  public final ErrorView errorView;

  public final SubscriptionView subscriptionView;

  /**
   * Only stores; bind has already checked every argument.
   */
  private RefreshListBinding(FrameLayout root, ExtendedSwipeRefreshLayout swipeRefresh,
      ConstraintLayout constraintLayout, ImageView imageView, TextView headerText, View topSpace,
      View bottomSpace, RecyclerView recyclerView, ErrorView errorView,
      SubscriptionView subscriptionView) {
    this.root = root;
    this.contentFrame = root;
    this.swipeRefresh = swipeRefresh;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.headerText = headerText;
    this.topSpace = topSpace;
    this.bottomSpace = bottomSpace;
    this.recyclerView = recyclerView;
    this.errorView = errorView;
    this.subscriptionView = subscriptionView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static RefreshListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here. Attaching is done by hand, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.refresh_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RefreshListBinding bind(View rootView) {
    // Holds the id of the view being looked up and is set before each lookup, so after a break it
    // names the view that was absent.
    int id;
    // Leaving this block by break skips the return and falls through to the exception. For
    // example, if recyclerView is absent, the first six lookups succeed, id is R.id.recyclerView
    // at the break, and errorView and subscriptionView are never searched.
    missingId: {
      id = R.id.swipeRefresh;
      // findChildViewById searches only below rootView, so a root carrying one of these ids does
      // not count as that view.
      ExtendedSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.swipeRefresh);
      if (swipeRefresh == null) {
        break missingId;
      }
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, R.id.constraintLayout);
      if (constraintLayout == null) {
        break missingId;
      }
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
      if (imageView == null) {
        break missingId;
      }
      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, R.id.headerText);
      if (headerText == null) {
        break missingId;
      }
      id = R.id.topSpace;
      View topSpace = ViewBindings.findChildViewById(rootView, R.id.topSpace);
      if (topSpace == null) {
        break missingId;
      }
      id = R.id.bottomSpace;
      View bottomSpace = ViewBindings.findChildViewById(rootView, R.id.bottomSpace);
      if (bottomSpace == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, R.id.errorView);
      if (errorView == null) {
        break missingId;
      }
      id = R.id.subscriptionView;
      SubscriptionView subscriptionView = ViewBindings.findChildViewById(rootView, R.id.subscriptionView);
      if (subscriptionView == null) {
        break missingId;
      }
      // Reached only when all nine lookups returned a view. The cast fails with ClassCastException
      // if the root is not a FrameLayout.
      return new RefreshListBinding((FrameLayout) rootView, swipeRefresh, constraintLayout,
          imageView, headerText, topSpace, bottomSpace, recyclerView, errorView, subscriptionView);
    }
    // Runs only after a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
