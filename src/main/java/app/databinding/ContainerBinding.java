/*
 * Builds the container binding from an inflated view. inflate creates and optionally attaches the
 * layout, bind looks up the seven child views by id, and the constructor only stores them. The
 * layout and ids come from the R class of the com.github.barteksc.pdfviewer package rather than
 * the app's own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.R;

/**
 * View binding of layout container: the reader's slot for the viewer, the cover shown while the
 * document opens, the loading overlay with its animated background, and the view that stands in
 * for the pages while screenshots are blocked.
 */
public final class ContainerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView magazineCoverView;

  @NonNull
  public final FrameLayout loadingOverlayLayout;

  @NonNull
  public final View animatedBackgroundBottomView;

  @NonNull
  public final View animatedBackgroundTopView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View screenshotDisablerView;

  /**
   * Does no checks; bind has already verified that every argument is non-null.
   */
  private ContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView magazineCoverView, @NonNull FrameLayout loadingOverlayLayout,
      @NonNull View animatedBackgroundBottomView, @NonNull View animatedBackgroundTopView,
      @NonNull TextView titleText, @NonNull View screenshotDisablerView) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.magazineCoverView = magazineCoverView;
    this.loadingOverlayLayout = loadingOverlayLayout;
    this.animatedBackgroundBottomView = animatedBackgroundBottomView;
    this.animatedBackgroundTopView = animatedBackgroundTopView;
    this.titleText = titleText;
    this.screenshotDisablerView = screenshotDisablerView;
  }

  /**
   * Returns the view passed to bind, which is the inflated layout itself.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only contributes layout params. The view is added by hand
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerBinding bind(@NonNull View rootView) {
    // findViewById also matches rootView itself if it carries the id, unlike the findChildViewById
    // lookups of the other bindings.
    FrameLayout fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
    ImageView magazineCoverView = rootView.findViewById(R.id.magazineCoverView);
    FrameLayout loadingOverlayLayout = rootView.findViewById(R.id.loadingOverlayLayout);
    View animatedBackgroundBottomView = rootView.findViewById(R.id.animatedBackgroundBottomView);
    View animatedBackgroundTopView = rootView.findViewById(R.id.animatedBackgroundTopView);
    TextView titleText = rootView.findViewById(R.id.titleText);
    View screenshotDisablerView = rootView.findViewById(R.id.screenshotDisablerView);
    // All seven results are checked in one condition, so the exception does not say which view is
    // missing, and every lookup runs even when an early one fails.
    if (fragmentContainer == null || magazineCoverView == null || loadingOverlayLayout == null
        || animatedBackgroundBottomView == null || animatedBackgroundTopView == null
        || titleText == null || screenshotDisablerView == null) {
      throw new NullPointerException("Missing required view in container layout");
    }
    // A root that is not a FrameLayout fails here with ClassCastException.
    return new ContainerBinding((FrameLayout) rootView, fragmentContainer, magazineCoverView,
        loadingOverlayLayout, animatedBackgroundBottomView, animatedBackgroundTopView, titleText,
        screenshotDisablerView);
  }
}
