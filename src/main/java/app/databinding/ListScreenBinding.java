/*
 * Gives typed access to the views of the list_screen layout, whose root is a ConstraintLayout. The
 * layout holds an ErrorView, a RecyclerView, a content FrameLayout, a ProgressCompatView, a search
 * input, a SubscriptionView and a nested header. inflate creates the layout and passes it to bind.
 * bind resolves each child by id and wraps the header view in its own ListHeaderBinding. A missing
 * id throws NullPointerException naming the first one not found.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ProgressCompatView;
import com.fenrivex.presentation.common.views.SearchInputView;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
  /**
   * Returned by getRoot and given to the constructor from bind's rootView.
   */
  private final ConstraintLayout rootView;

  public final ErrorView errorView;

  public final RecyclerView recyclerView;

  public final FrameLayout contentContainer;

  public final ProgressCompatView progressView;

  /**
   * Not looked up: it is the root itself, so contentLayout and getRoot() return the same object.
   */
  public final ConstraintLayout contentLayout;

  /**
   * A nested binding built over the view with id searchBarBinding, rather than that view itself.
   */
  public final ListHeaderBinding searchBarBinding;

  public final SearchInputView searchInput;

  public final SubscriptionView subscriptionView;

  private ListScreenBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ErrorView errorView, @NonNull final RecyclerView recyclerView,
      @NonNull final FrameLayout contentContainer,
      @NonNull final ProgressCompatView progressView, @NonNull final ConstraintLayout contentLayout,
      @NonNull final ListHeaderBinding searchBarBinding,
      @NonNull final SearchInputView searchInput,
      @NonNull final SubscriptionView subscriptionView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.recyclerView = recyclerView;
    this.contentContainer = contentContainer;
    this.progressView = progressView;
    this.contentLayout = contentLayout;
    this.searchBarBinding = searchBarBinding;
    this.searchInput = searchInput;
    this.subscriptionView = subscriptionView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, since addView is called on it after a
   * detached inflate.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first missing id.
   */
  @NonNull
  public static ListScreenBinding bind(@NonNull final View rootView) {
    final ErrorView errorView = ViewBindings.<ErrorView>findChildViewById(rootView, R.id.errorView);
    if (errorView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.errorView)));
    }
    final RecyclerView recyclerView = ViewBindings.<RecyclerView>findChildViewById(rootView, R.id.recyclerView);
    if (recyclerView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.recyclerView)));
    }
    final FrameLayout contentContainer = ViewBindings.<FrameLayout>findChildViewById(rootView, R.id.contentContainer);
    if (contentContainer == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.contentContainer)));
    }
    final ProgressCompatView progressView = ViewBindings.<ProgressCompatView>findChildViewById(rootView, R.id.progressView);
    if (progressView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.progressView)));
    }
    // The root is cast without a lookup; a root of another type throws ClassCastException here,
    // after four lookups have already succeeded.
    final ConstraintLayout contentLayout = (ConstraintLayout) rootView;
    // Looked up as a plain View because it is not stored directly; only its ListHeaderBinding is
    // kept.
    final View searchBarBinding = ViewBindings.findChildViewById(rootView, R.id.searchBarBinding);
    if (searchBarBinding == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.searchBarBinding)));
    }
    // Any exception thrown by ListHeaderBinding.bind propagates out of this bind, before
    // searchInput and subscriptionView are resolved.
    final ListHeaderBinding binding_1 = ListHeaderBinding.bind(searchBarBinding);
    final SearchInputView searchInput = ViewBindings.<SearchInputView>findChildViewById(rootView, R.id.searchInput);
    if (searchInput == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.searchInput)));
    }
    final SubscriptionView subscriptionView = ViewBindings.<SubscriptionView>findChildViewById(rootView, R.id.subscriptionView);
    if (subscriptionView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.subscriptionView)));
    }

    // The nested binding, not the raw header view, is passed to the constructor.
    return new ListScreenBinding((ConstraintLayout) rootView, errorView, recyclerView, contentContainer, progressView, contentLayout, binding_1, searchInput, subscriptionView);
  }
}
