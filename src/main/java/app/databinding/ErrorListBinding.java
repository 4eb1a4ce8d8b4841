/*
 * Gives typed access to the views of the error_list layout, whose root is a FrameLayout holding an
 * ErrorView, a RecyclerView and a SubscriptionView. inflate creates the layout and delegates to
 * bind. bind resolves each child by id, throws NullPointerException naming the first id it cannot
 * find, and then builds the binding through the private constructor.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

public final class ErrorListBinding {
  private final FrameLayout rootView;

  public final ErrorView errorView;

  /**
   * The same object as the root, so changes to it affect the whole layout.
   */
  public final FrameLayout contentFrame;

  /**
   * Found under the id listRecyclerView.
   */
  public final RecyclerView recyclerView;

  public final SubscriptionView subscriptionView;

  private ErrorListBinding(@NonNull final FrameLayout rootView,
      @NonNull final ErrorView errorView, @NonNull final FrameLayout contentFrame,
      @NonNull final RecyclerView recyclerView,
      @NonNull final SubscriptionView subscriptionView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.contentFrame = contentFrame;
    this.recyclerView = recyclerView;
    this.subscriptionView = subscriptionView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null; the root is inflated detached and added
   * afterwards.
   */
  @NonNull
  public static ErrorListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.error_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorListBinding bind(@NonNull final View rootView) {
    // Children are looked up in field order. When several ids are missing, only the first one,
    // errorView, appears in the exception message.
    final ErrorView errorView = ViewBindings.<ErrorView>findChildViewById(rootView, R.id.errorView);
    if (errorView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.errorView)));
    }
    // The root itself serves as contentFrame. The cast throws ClassCastException if rootView is
    // not a FrameLayout, before the remaining lookups run.
    final FrameLayout contentFrame = (FrameLayout) rootView;
    final RecyclerView recyclerView = ViewBindings.<RecyclerView>findChildViewById(rootView, R.id.listRecyclerView);
    if (recyclerView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.listRecyclerView)));
    }
    final SubscriptionView subscriptionView = ViewBindings.<SubscriptionView>findChildViewById(rootView, R.id.subscriptionView);
    if (subscriptionView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.subscriptionView)));
    }

    // rootView is cast a second time here; the earlier cast has already ensured it succeeds.
    return new ErrorListBinding((FrameLayout) rootView, errorView, contentFrame, recyclerView, subscriptionView);
  }
}
