/*
 * Gives typed access to the single_text layout: a FrameLayout root with one text view. inflate
 * creates the layout and delegates to bind, which requires the textView id and throws
 * NullPointerException naming it when absent.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

public final class SingleTextBinding {
  private final FrameLayout rootView;

  public final AppCompatTextView textView;

  private SingleTextBinding(@NonNull final FrameLayout rootView,
      @NonNull final AppCompatTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, since the root is added to it after a
   * detached inflate.
   */
  @NonNull
  public static SingleTextBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.single_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleTextBinding bind(@NonNull final View rootView) {
    final AppCompatTextView textView = ViewBindings.<AppCompatTextView>findChildViewById(rootView, R.id.textView);
    if (textView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.textView)));
    }

    // The root must be a FrameLayout, or this cast throws ClassCastException.
    return new SingleTextBinding((FrameLayout) rootView, textView);
  }
}
