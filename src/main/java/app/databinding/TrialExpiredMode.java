/*
 * Binds the trial_expired_mode layout to typed fields: email, password and confirm input pairs, a
 * submit button and four guidelines, under a ConstraintLayout root. inflate builds the layout and
 * hands its root to bind, which checks seven required children in order and throws
 * NullPointerException naming the first missing one. The guidelines are looked up with no check,
 * so those four fields are the only ones that can be null. The root is exposed both through
 * getRoot and as container.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class TrialExpiredMode {
  /**
   * Same ConstraintLayout as container.
   */
  private final ConstraintLayout root;

  public final ExtendedTextInputLayout emailLayout;

  public final ExtendedTextInputEditText emailInput;

  public final ExtendedTextInputLayout passwordLayout;

  public final ExtendedTextInputEditText passwordInput;

  /**
   * Null when the layout has no guide_start. The same holds for guideEnd, guideTop and
   * guideBottom, so check each before use.
   */
  public final Guideline guideStart;

  public final Guideline guideEnd;

  public final Guideline guideTop;

  public final Guideline guideBottom;

  public final ExtendedTextInputLayout confirmLayout;

  public final ExtendedTextInputEditText confirmInput;

  public final ConstraintLayout container;

  public final MaterialButton submitButton;

  /**
   * Private, so only bind calls it. The seven required views are non-null here, while the four
   * guidelines may not be.
   */
  private TrialExpiredMode(ConstraintLayout root, ExtendedTextInputLayout emailLayout,
      ExtendedTextInputEditText emailInput, ExtendedTextInputLayout passwordLayout,
      ExtendedTextInputEditText passwordInput, Guideline guideStart, Guideline guideEnd,
      Guideline guideTop, Guideline guideBottom, ExtendedTextInputLayout confirmLayout,
      ExtendedTextInputEditText confirmInput, ConstraintLayout container,
      MaterialButton submitButton) {
    this.root = root;
    this.emailLayout = emailLayout;
    this.emailInput = emailInput;
    this.passwordLayout = passwordLayout;
    this.passwordInput = passwordInput;
    this.guideStart = guideStart;
    this.guideEnd = guideEnd;
    this.guideTop = guideTop;
    this.guideBottom = guideBottom;
    this.confirmLayout = confirmLayout;
    this.confirmInput = confirmInput;
    this.container = container;
    this.submitButton = submitButton;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static TrialExpiredMode inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, then attached by addView when requested. parent must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.trial_expired_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrialExpiredMode bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Only required lookups set id, so a missing guideline never reaches the error message. If
    // confirmLayout is missing, id was set to confirmLayout just before its lookup, and that name
    // is reported.
    missingId: {
      id = R.id.emailLayout;
      ExtendedTextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, R.id.emailLayout);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailInput;
      ExtendedTextInputEditText emailInput = ViewBindings.findChildViewById(rootView, R.id.emailInput);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      ExtendedTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, R.id.passwordLayout);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      ExtendedTextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, R.id.passwordInput);
      if (passwordInput == null) {
        break missingId;
      }

      // The guidelines are optional and may be null.
      Guideline guideStart = ViewBindings.findChildViewById(rootView, R.id.guide_start);
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, R.id.guide_end);
      Guideline guideTop = ViewBindings.findChildViewById(rootView, R.id.guide_top);
      Guideline guideBottom = ViewBindings.findChildViewById(rootView, R.id.guide_bottom);

      id = R.id.confirmLayout;
      ExtendedTextInputLayout confirmLayout = ViewBindings.findChildViewById(rootView, R.id.confirmLayout);
      if (confirmLayout == null) {
        break missingId;
      }

      id = R.id.confirmInput;
      ExtendedTextInputEditText confirmInput = ViewBindings.findChildViewById(rootView, R.id.confirmInput);
      if (confirmInput == null) {
        break missingId;
      }

      // The cast runs before the submitButton check, so a root that is not a ConstraintLayout
      // throws ClassCastException even when submitButton is also missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, R.id.submitButton);
      if (submitButton == null) {
        break missingId;
      }

      return new TrialExpiredMode(container, emailLayout, emailInput, passwordLayout,
          passwordInput, guideStart, guideEnd, guideTop, guideBottom, confirmLayout,
          confirmInput, container, submitButton);
    }
    // Resolves the id left from the failed step into its resource name. Only this one missing view
    // is named, even if later ones are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
