/*
 * Gives typed access to the views of the checkbox_pair layout, whose root is a ConstraintLayout
 * holding two dividers and two MaterialCheckBoxes. inflate creates the layout and delegates to
 * bind. bind looks up each required child by id and throws NullPointerException naming the first
 * missing resource. The private constructor only stores what bind found, so an instance exists
 * only when all four views were present.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.viewbinding.ViewBindings;

public final class CheckboxPairBinding {
  private final ConstraintLayout rootView;

  public final View topDivider;

  public final View bottomDivider;

  public final MaterialCheckBox firstCheckBox;

  public final MaterialCheckBox secondCheckBox;

  private CheckboxPairBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final View topDivider, @NonNull final View bottomDivider,
      @NonNull final MaterialCheckBox firstCheckBox,
      @NonNull final MaterialCheckBox secondCheckBox) {
    this.rootView = rootView;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
  }

  /**
   * Returns the layout's root, which is the view passed to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxPairBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent with attach false lets the root's layout params come from parent;
    // attaching is done separately below.
    final View root = inflater.inflate(R.layout.checkbox_pair, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckboxPairBinding bind(@NonNull final View rootView) {
    // Lookups search below rootView. A missing id fails here by name through getResourceName
    // instead of leaving a null field for later code.
    final View topDivider = ViewBindings.findChildViewById(rootView, R.id.topDivider);
    if (topDivider == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.topDivider)));
    }
    final View bottomDivider = ViewBindings.findChildViewById(rootView, R.id.bottomDivider);
    if (bottomDivider == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.bottomDivider)));
    }
    // The generic type only fixes the static type; an id bound to some other widget class fails
    // with ClassCastException when assigned.
    final MaterialCheckBox firstCheckBox = ViewBindings.<MaterialCheckBox>findChildViewById(rootView, R.id.firstCheckBox);
    if (firstCheckBox == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.firstCheckBox)));
    }
    final MaterialCheckBox secondCheckBox = ViewBindings.<MaterialCheckBox>findChildViewById(rootView, R.id.secondCheckBox);
    if (secondCheckBox == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.secondCheckBox)));
    }

    // The root must be a ConstraintLayout; any other root type throws ClassCastException, but only
    // after all four lookups succeed.
    return new CheckboxPairBinding((ConstraintLayout) rootView, topDivider, bottomDivider, firstCheckBox, secondCheckBox);
  }
}
