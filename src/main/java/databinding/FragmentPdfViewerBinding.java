/*
 * Gives typed access to the four views of the fragment_pdf_viewer layout under a FrameLayout root.
 * inflate builds the tree and passes it to bind, which finds the views, refuses the layout if any
 * is missing and stores them. The root is reachable only through getRoot; no public field points
 * to it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.R;
import com.github.barteksc.pdfviewer.view.PdfAppBar;

/**
 * View binding of layout fragment_pdf_viewer: the document view, the app bar over it, the slot
 * child screens (thumbnails, bookmarks, search, extracted text) are shown in, and the snackbars'
 * anchor.
 */
public final class FragmentPdfViewerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final PdfAppBar pdfAppBar;

  @NonNull
  public final FrameLayout childContainer;

  @NonNull
  public final CoordinatorLayout snackbarAnchor;

  private FragmentPdfViewerBinding(@NonNull FrameLayout rootView, @NonNull PDFView pdfView,
      @NonNull PdfAppBar pdfAppBar, @NonNull FrameLayout childContainer,
      @NonNull CoordinatorLayout snackbarAnchor) {
    this.rootView = rootView;
    this.pdfView = pdfView;
    this.pdfAppBar = pdfAppBar;
    this.childContainer = childContainer;
    this.snackbarAnchor = snackbarAnchor;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflated with attachToRoot false, so the parent only lends layout params; a true
   * attachToParent then adds the root and needs a non-null parent.
   */
  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pdf_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup runs before the single null check, so the exception does not say which of the
   * four views is absent. The root is cast to FrameLayout only after the check passes, and a root
   * of any other type throws ClassCastException.
   */
  @NonNull
  public static FragmentPdfViewerBinding bind(@NonNull View rootView) {
    PDFView pdfView = rootView.findViewById(R.id.pdfView);
    PdfAppBar pdfAppBar = rootView.findViewById(R.id.pdfAppBar);
    FrameLayout childContainer = rootView.findViewById(R.id.child_container);
    CoordinatorLayout snackbarAnchor = rootView.findViewById(R.id.snackbarAnchor);
    if (pdfView == null || pdfAppBar == null || childContainer == null || snackbarAnchor == null) {
      throw new NullPointerException("Missing required view in fragment_pdf_viewer layout");
    }
    return new FragmentPdfViewerBinding((FrameLayout) rootView, pdfView, pdfAppBar,
        childContainer, snackbarAnchor);
  }
}
