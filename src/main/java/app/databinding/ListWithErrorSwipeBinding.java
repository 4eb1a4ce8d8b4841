/*
 * Binds list_with_error_swipe, a FrameLayout-rooted layout, to typed references for its error
 * view, list, subscription view and swipe-refresh container. inflate creates the tree and passes
 * it to bind, which checks each required view in turn, so the private constructor only ever
 * receives a complete set. container is the root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

public final class ListWithErrorSwipeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ErrorView errorView;

  /**
   * Found under the id swipeRecyclerView, not recyclerView, so the layout and the lookup in bind
   * must change together.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The root itself, assigned by a cast in bind; getRoot returns the same object.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SubscriptionView subscriptionView;

  @NonNull
  public final ExtendedSwipeRefreshLayout swipeRefreshLayout;

  private ListWithErrorSwipeBinding(@NonNull FrameLayout rootView, @NonNull ErrorView errorView,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout container,
      @NonNull SubscriptionView subscriptionView,
      @NonNull ExtendedSwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.recyclerView = recyclerView;
    this.container = container;
    this.subscriptionView = subscriptionView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithErrorSwipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; the explicit addView below attaches when asked
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_with_error_swipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithErrorSwipeBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the id of that view.
    int id;
    missingId: {
      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      // If errorView was found but this id is absent, id now holds swipeRecyclerView and the
      // message names it.
      id = R.id.swipeRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // No id update here, so any failure reported after this point names a looked-up child, never
      // the root.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.subscriptionView;
      SubscriptionView subscriptionView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      ExtendedSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ListWithErrorSwipeBinding((FrameLayout) rootView, errorView, recyclerView,
          container, subscriptionView, swipeRefreshLayout);
    }
    // Builds the message from the resource name of the first required id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
