/*
 * Builds the thumbnails binding. inflate creates and optionally attaches the layout, bind finds
 * the grid and the progress indicator by id, and the constructor only stores them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * View binding of layout thumbnails: the page grid and its loading indicator.
 */
public final class ThumbnailsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CircularProgressIndicator progressView;

  private ThumbnailsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull CircularProgressIndicator progressView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.progressView = progressView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The view is attached by hand, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.thumbnails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThumbnailsBinding bind(@NonNull View rootView) {
    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
    CircularProgressIndicator progressView = rootView.findViewById(R.id.progressView);
    // Both lookups run before this single check, so the message does not say which view is
    // missing. findViewById also matches rootView itself.
    if (recyclerView == null || progressView == null) {
      throw new NullPointerException("Missing required view in thumbnails layout");
    }
    // A root that is not a FrameLayout fails with ClassCastException.
    return new ThumbnailsBinding((FrameLayout) rootView, recyclerView, progressView);
  }
}
