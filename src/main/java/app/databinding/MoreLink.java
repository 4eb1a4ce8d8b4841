/*
 * Gives typed access to the views of the more_link layout, whose root must be a FrameLayout.
 * inflate builds the tree and passes it to bind. bind finds nine children by id in a fixed order,
 * casts each one, and constructs the object only when all nine are present. The first absent id
 * ends the search and is reported by resource name in a NullPointerException. The root appears
 * twice, as the private rootView returned by getRoot and as the public root field, and both hold
 * the same FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.R;

import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

public final class MoreLink {
  private final FrameLayout rootView;

  public final FrameLayout combo;

  public final AppCompatImageView imageView;

  public final Space space2;

  public final RecyclerView recyclerView;

  /**
   * Same object as rootView; bind fills it by casting the passed view instead of searching by id.
   */
  public final FrameLayout root;

  public final ConstraintLayout viewSet;

  public final Space space;

  public final AppCompatTextView title;

  /**
   * Filled from the view whose id is subscriptionView; no lookup in bind uses an id matching this
   * field's name.
   */
  public final SubscriptionView view;

  public final ExtendedSwipeRefreshLayout viewSwipe;

  private MoreLink(FrameLayout rootView, FrameLayout combo,
      AppCompatImageView imageView, Space space2,
      RecyclerView recyclerView, FrameLayout root,
      ConstraintLayout viewSet, Space space,
      AppCompatTextView title, SubscriptionView view,
      ExtendedSwipeRefreshLayout viewSwipe) {
    this.rootView = rootView;
    this.combo = combo;
    this.imageView = imageView;
    this.space2 = space2;
    this.recyclerView = recyclerView;
    this.root = root;
    this.viewSet = viewSet;
    this.space = space;
    this.title = title;
    this.view = view;
    this.viewSwipe = viewSwipe;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MoreLink inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself, which bind can cast
    // to FrameLayout. When attachToParent is true, parent must be non-null for the addView call
    // below.
    View root = inflater.inflate(R.layout.more_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MoreLink bind(View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labelled block to the throw, with id holding the id
    // that was not found; the remaining lookups are skipped.
    missingId: {
      id = R.id.combo;
      FrameLayout combo = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.combo);
      if (combo == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imageView);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.space2;
      Space space2 = (Space) ViewBindings.findChildViewById(rootView, R.id.space2);
      if (space2 == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      // Sits between lookups but does no search, and it cannot break out of the block, so id keeps
      // recyclerView's value here harmlessly. A root that is not a FrameLayout throws
      // ClassCastException at this cast instead of reporting a missing view.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.viewSet;
      ConstraintLayout viewSet = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.viewSet);
      if (viewSet == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = (Space) ViewBindings.findChildViewById(rootView, R.id.space);
      if (space == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.subscriptionView;
      // The id searched and the variable name differ: the view with id subscriptionView becomes
      // the field view.
      SubscriptionView view = (SubscriptionView) ViewBindings.findChildViewById(rootView, R.id.subscriptionView);
      if (view == null) {
        break missingId;
      }

      id = R.id.viewSwipe;
      ExtendedSwipeRefreshLayout viewSwipe = (ExtendedSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.viewSwipe);
      if (viewSwipe == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The same FrameLayout goes in twice, once as
      // rootView for getRoot and once as the public root field.
      return new MoreLink((FrameLayout) rootView, combo, imageView, space2, recyclerView, root, viewSet, space, title, view, viewSwipe);
    }
    // Resolves the saved id to its resource name. For example, a failure at the title lookup
    // yields a name whose entry part is title, and that name is appended to the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
