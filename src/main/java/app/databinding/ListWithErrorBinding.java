/*
 * Binds the list_with_error layout, whose root is a FrameLayout, to typed references for its error
 * view, list, subscription view and swipe-refresh container. inflate builds the layout and passes
 * its root to bind, which looks up each required view by id and throws naming the first one
 * missing. The root doubles as container.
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

public final class ListWithErrorBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ErrorView errorView;

  /**
   * The same object getRoot returns; bind assigns it from rootView instead of by id lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SubscriptionView subscriptionView;

  @NonNull
  public final ExtendedSwipeRefreshLayout swipeRefreshLayout;

  private ListWithErrorBinding(@NonNull FrameLayout rootView, @NonNull ErrorView errorView,
      @NonNull FrameLayout container, @NonNull RecyclerView recyclerView,
      @NonNull SubscriptionView subscriptionView,
      @NonNull ExtendedSwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.container = container;
    this.recyclerView = recyclerView;
    this.subscriptionView = subscriptionView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but attach set to false lets the parent shape the layout params;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.list_with_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithErrorBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the id of that view.
    int id;
    // A failed lookup breaks out to the throw below, and id keeps the value of the lookup that
    // failed.
    missingId: {
      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      // A cast, not a lookup, so id is unchanged; a root that is not a FrameLayout throws
      // ClassCastException here, after errorView was found.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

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

      // Reached only when all three lookups found views.
      return new ListWithErrorBinding((FrameLayout) rootView, errorView, container, recyclerView,
          subscriptionView, swipeRefreshLayout);
    }
    // Turns the missing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
