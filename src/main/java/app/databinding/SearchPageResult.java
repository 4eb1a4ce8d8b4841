/*
 * Binds the search_page_result layout to typed fields: a RecyclerView, an ErrorView, a
 * SubscriptionView and an ExtendedSwipeRefreshLayout under a FrameLayout root. inflate builds the
 * layout and delegates to bind, which checks the four children in order and throws
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

public final class SearchPageResult {
  /**
   * Same object as container. Both come from the single cast in bind.
   */
  private final FrameLayout root;

  public final RecyclerView recyclerView;

  public final FrameLayout container;

  public final ErrorView errorView;

  public final SubscriptionView subscriptionView;

  public final ExtendedSwipeRefreshLayout swipeRefresh;

  private SearchPageResult(FrameLayout root, RecyclerView recyclerView, FrameLayout container,
      ErrorView errorView, SubscriptionView subscriptionView,
      ExtendedSwipeRefreshLayout swipeRefresh) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.container = container;
    this.errorView = errorView;
    this.subscriptionView = subscriptionView;
    this.swipeRefresh = swipeRefresh;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static SearchPageResult inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that addView below controls attaching. A null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.search_page_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchPageResult bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a FrameLayout throws ClassCastException
      // after recyclerView was found but before the other three children are checked.
      FrameLayout container = (FrameLayout) rootView;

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

      id = R.id.swipeRefresh;
      ExtendedSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, R.id.swipeRefresh);
      if (swipeRefresh == null) {
        break missingId;
      }

      // container is passed twice, once as the root and once as its own field.
      return new SearchPageResult(container, recyclerView, container, errorView,
          subscriptionView, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
