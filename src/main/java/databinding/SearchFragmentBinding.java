/*
 * Exposes the search results layout's views as fields. inflate builds the layout and passes its
 * root to bind, so both entry points return the same checked object. bind looks up the three child
 * views by id and stores them with the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.R;

/**
 * View binding of layout fragment_pdf_search: the in-document search results and the message shown
 * instead of them; contentContainer is resized while the keyboard is shown.
 */
public final class SearchFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView searchRecyclerView;

  @NonNull
  public final TextView messageView;

  private SearchFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull RecyclerView searchRecyclerView,
      @NonNull TextView messageView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.searchRecyclerView = searchRecyclerView;
    this.messageView = messageView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, which still uses parent for its layout params. It is then
    // added by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pdf_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    FrameLayout contentContainer = rootView.findViewById(R.id.contentContainer);
    RecyclerView searchRecyclerView = rootView.findViewById(R.id.searchRecyclerView);
    TextView messageView = rootView.findViewById(R.id.messageView);
    // If any one id is not found, the whole bind fails with an exception naming the layout, so no
    // field of a binding is ever null.
    if (contentContainer == null || searchRecyclerView == null || messageView == null) {
      throw new NullPointerException("Missing required view in fragment_pdf_search layout");
    }
    // The layout's root must itself be a FrameLayout, since it is cast here.
    return new SearchFragmentBinding((FrameLayout) rootView, contentContainer, searchRecyclerView,
        messageView);
  }
}
