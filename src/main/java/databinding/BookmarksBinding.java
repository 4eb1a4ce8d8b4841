/*
 * Gives typed access to the views of the fragment_bookmarks layout so callers need no id lookups
 * of their own. inflate builds the view tree and hands it to bind, which finds the four child
 * views, refuses the layout if any is absent and stores them with the CoordinatorLayout root that
 * getRoot returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * View binding of layout fragment_bookmarks: the bookmarked pages, the text shown when there are
 * none, the add button and the loading indicator.
 */
public final class BookmarksBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Alias of rootView: the constructor assigns both fields from the same argument.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final RecyclerView bookmarksView;

  @NonNull
  public final TextView emptyBookmarksView;

  @NonNull
  public final FloatingActionButton addBookmarkButton;

  @NonNull
  public final CircularProgressIndicator loadingView;

  private BookmarksBinding(@NonNull CoordinatorLayout rootView, @NonNull RecyclerView bookmarksView,
      @NonNull TextView emptyBookmarksView, @NonNull FloatingActionButton addBookmarkButton,
      @NonNull CircularProgressIndicator loadingView) {
    this.rootView = rootView;
    this.rootLayout = rootView;
    this.bookmarksView = bookmarksView;
    this.emptyBookmarksView = emptyBookmarksView;
    this.addBookmarkButton = addBookmarkButton;
    this.loadingView = loadingView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is always inflated with attachToRoot false, so the parent only supplies layout
   * params; when attachToParent is true the root is then added by addView, which needs a non-null
   * parent.
   */
  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All four lookups run before one combined null check, so the exception does not name the
   * missing view. The cast to CoordinatorLayout runs only after that check and throws
   * ClassCastException for any other root type.
   */
  @NonNull
  public static BookmarksBinding bind(@NonNull View rootView) {
    RecyclerView bookmarksView = rootView.findViewById(R.id.bookmarksView);
    TextView emptyBookmarksView = rootView.findViewById(R.id.emptyBookmarksView);
    FloatingActionButton addBookmarkButton = rootView.findViewById(R.id.addBookmarkButton);
    CircularProgressIndicator loadingView = rootView.findViewById(R.id.loadingView);
    if (bookmarksView == null || emptyBookmarksView == null || addBookmarkButton == null
        || loadingView == null) {
      throw new NullPointerException("Missing required view in fragment_bookmarks layout");
    }
    return new BookmarksBinding((CoordinatorLayout) rootView, bookmarksView, emptyBookmarksView,
        addBookmarkButton, loadingView);
  }
}
