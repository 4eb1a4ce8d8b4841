/*
 * Gives typed access to the views of the progress_message layout: a FrameLayout root wrapping a
 * LinearLayout with a ProgressCompatView and a text view. inflate creates the layout and delegates
 * to bind. bind looks up the three children and throws NullPointerException naming the first id it
 * cannot find.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenrivex.presentation.common.views.ProgressCompatView;

import androidx.viewbinding.ViewBindings;

public final class ProgressMessageBinding {
  private final FrameLayout rootView;

  /**
   * Found under the id messageProgressView, which keeps it apart from the id progressView used by
   * other layouts.
   */
  public final ProgressCompatView progressView;

  public final AppCompatTextView messageText;

  /**
   * Found under the id messageContentLayout.
   */
  public final LinearLayout contentLayout;

  private ProgressMessageBinding(@NonNull final FrameLayout rootView,
      @NonNull final ProgressCompatView progressView,
      @NonNull final AppCompatTextView messageText,
      @NonNull final LinearLayout contentLayout) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.messageText = messageText;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null. The root is inflated detached so parent
   * supplies its layout params, then added.
   */
  @NonNull
  public static ProgressMessageBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.progress_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressMessageBinding bind(@NonNull final View rootView) {
    // Lookups search below the root, in field order; only the first missing id is reported.
    final ProgressCompatView progressView = ViewBindings.<ProgressCompatView>findChildViewById(rootView, R.id.messageProgressView);
    if (progressView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.messageProgressView)));
    }
    final AppCompatTextView messageText = ViewBindings.<AppCompatTextView>findChildViewById(rootView, R.id.messageText);
    if (messageText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.messageText)));
    }
    final LinearLayout contentLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, R.id.messageContentLayout);
    if (contentLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.messageContentLayout)));
    }

    // The root must be a FrameLayout; otherwise ClassCastException is thrown after all lookups
    // succeed.
    return new ProgressMessageBinding((FrameLayout) rootView, progressView, messageText, contentLayout);
  }
}
