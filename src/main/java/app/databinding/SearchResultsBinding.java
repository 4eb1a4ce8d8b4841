/*
 * Binds the search_results layout, a ConstraintLayout root holding a divider, an options row, a
 * search input, a title and a result list, to typed fields. inflate creates the tree and calls
 * bind; bind checks each required id in order and throws naming the first missing one, or else
 * builds the binding. container is the root itself, not a looked-up child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.fenrivex.presentation.common.views.SearchInputView;

public final class SearchResultsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayoutCompat optionsLayout;

  /**
   * Looked up under searchRecyclerView, not recyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchInputView searchInput;

  @NonNull
  public final AppCompatTextView titleText;

  private SearchResultsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout container, @NonNull LinearLayoutCompat optionsLayout,
      @NonNull RecyclerView recyclerView, @NonNull SearchInputView searchInput,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.divider = divider;
    this.container = container;
    this.optionsLayout = optionsLayout;
    this.recyclerView = recyclerView;
    this.searchInput = searchInput;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but not attaching lets the parent shape the layout params; the add
    // below happens only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the id of that view.
    int id;
    missingId: {
      // divider is checked first, so a root with none of the required children reports divider.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; since this comes after
      // the divider lookup, such a root without a divider reports the missing divider instead.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.optionsLayout;
      LinearLayoutCompat optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.searchRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchInput;
      SearchInputView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all four lookups found views; the root is cast again for the private
      // field, so getRoot and container are one object.
      return new SearchResultsBinding((ConstraintLayout) rootView, divider, container, optionsLayout,
          recyclerView, searchInput, titleText);
    }
    // Turns the failing id into its resource name, and the next line wraps it in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
