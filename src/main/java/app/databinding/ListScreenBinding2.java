/*
 * Binds a list layout rooted at a FrameLayout, holding references to its RecyclerView, ErrorView,
 * SubscriptionView and ExtendedSwipeRefreshLayout. inflate builds the tree from a fixed layout
 * resource and passes it to bind. bind checks each child by ID and throws a NullPointerException
 * naming the first missing one, so a returned binding has no null fields.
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

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

public final class ListScreenBinding2 {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ErrorView errorView;

  /**
   * The root itself: bind casts rootView into this field, so it is the same instance getRoot()
   * returns.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final SubscriptionView subscriptionView;

  @NonNull
  public final ExtendedSwipeRefreshLayout refreshLayout;

  private ListScreenBinding2(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull ErrorView errorView, @NonNull FrameLayout contentFrame,
      @NonNull SubscriptionView subscriptionView,
      @NonNull ExtendedSwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.errorView = errorView;
    this.contentFrame = contentFrame;
    this.subscriptionView = subscriptionView;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent for layout params. Attaching then happens
    // below only on request, which requires a non-null parent.
    View root = inflater.inflate(2131624004, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding2 bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching. A break on the first null leaves id pointing at that
    // view for the message after the block.
    missingId: {
      id = 2131427810;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131427872;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, which searches only children, so it is
      // cast. A root of another type throws ClassCastException.
      FrameLayout contentFrame = (FrameLayout) rootView;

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

      return new ListScreenBinding2((FrameLayout) rootView, recyclerView, errorView, contentFrame,
          subscriptionView, refreshLayout);
    }
    // Only reached through a break. If subscriptionView is absent, id still holds its ID, and the
    // resource name of that ID ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
