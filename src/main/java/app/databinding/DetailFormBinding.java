/*
 * Holds direct references to the views of the detail_form layout, so callers can reach them
 * without repeated id lookups. A caller either uses inflate, which builds the layout and hands its
 * root to bind, or calls bind on a root it already has. bind looks up each view by id and stops
 * with the id of the first required view it cannot find; only after every check passes does it
 * call the private constructor. An instance keeps nothing but these final references, and the
 * ConstraintLayout root is also exposed as bottomLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;
import com.fenrivex.presentation.common.views.ProgressCompatView;

public final class DetailFormBinding {
  /**
   * Root of the bound tree; bind stores this same object in bottomLayout too, so both names refer
   * to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ConstraintLayout formContainer;

  @NonNull
  public final ExtendedTextInputLayout emailInput;

  @NonNull
  public final ExtendedTextInputEditText emailEdit;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final MaterialButton tertiaryButton;

  /**
   * Null when the bound tree has no view with this id, since bind does not require it; callers
   * must check before use, as for the other five guidelines.
   */
  @Nullable
  public final Guideline topGuideline;

  @Nullable
  public final Guideline startGuideline;

  @Nullable
  public final Guideline endGuideline;

  @Nullable
  public final Guideline bottomGuideline;

  @Nullable
  public final Guideline centerGuideline;

  @Nullable
  public final Guideline middleGuideline;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ExtendedTextInputLayout passwordInput;

  @NonNull
  public final ExtendedTextInputEditText passwordEdit;

  /**
   * Filled from the view whose id is formOptionsLayout, not optionsLayout, so searching the layout
   * by field name will not find it.
   */
  @NonNull
  public final LinearLayoutCompat optionsLayout;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final ProgressCompatView progressView;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView footerText;

  /**
   * Not a child found by id: bind assigns the root itself here.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  /**
   * Filled from the view with id formDivider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialCardView infoCard;

  @NonNull
  public final MaterialButton linkButton;

  @NonNull
  public final TextView hintText;

  /**
   * Private so that bind, which has already checked every required view, is the only way to create
   * a binding; each argument is stored as given.
   */
  private DetailFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView headerText,
      @NonNull ConstraintLayout formContainer, @NonNull ExtendedTextInputLayout emailInput,
      @NonNull ExtendedTextInputEditText emailEdit, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull MaterialButton tertiaryButton,
      @Nullable Guideline topGuideline, @Nullable Guideline startGuideline,
      @Nullable Guideline endGuideline, @Nullable Guideline bottomGuideline,
      @Nullable Guideline centerGuideline, @Nullable Guideline middleGuideline,
      @NonNull MaterialButton actionButton, @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton saveButton, @NonNull AppCompatImageView logoImage,
      @NonNull NestedScrollView scrollView, @NonNull MaterialCardView cardView,
      @NonNull ConstraintLayout contentLayout, @NonNull ExtendedTextInputLayout passwordInput,
      @NonNull ExtendedTextInputEditText passwordEdit, @NonNull LinearLayoutCompat optionsLayout,
      @NonNull MaterialButton submitButton, @NonNull ProgressCompatView progressView,
      @NonNull LinearLayout footerLayout, @NonNull TextView footerText,
      @NonNull ConstraintLayout bottomLayout, @NonNull View divider,
      @NonNull MaterialCardView infoCard, @NonNull MaterialButton linkButton,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.formContainer = formContainer;
    this.emailInput = emailInput;
    this.emailEdit = emailEdit;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.topGuideline = topGuideline;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.bottomGuideline = bottomGuideline;
    this.centerGuideline = centerGuideline;
    this.middleGuideline = middleGuideline;
    this.actionButton = actionButton;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
    this.logoImage = logoImage;
    this.scrollView = scrollView;
    this.cardView = cardView;
    this.contentLayout = contentLayout;
    this.passwordInput = passwordInput;
    this.passwordEdit = passwordEdit;
    this.optionsLayout = optionsLayout;
    this.submitButton = submitButton;
    this.progressView = progressView;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.bottomLayout = bottomLayout;
    this.divider = divider;
    this.infoCard = infoCard;
    this.linkButton = linkButton;
    this.hintText = hintText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, cast to ConstraintLayout; it is the same object as
    // bottomLayout.
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step calls
   * parent.addView.
   */
  @NonNull
  public static DetailFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets LayoutInflater build layout params suited to
    // parent while leaving the add to the explicit step below, so root is always the layout's own
    // root and never parent.
    View root = inflater.inflate(R.layout.detail_form, parent, false);
    if (attachToParent) {
      // Adds root as the last child of parent, using the layout params made during inflation.
      parent.addView(root);
    }
    // bind sees the same tree whether or not it was attached; a missing required view still throws
    // from here.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout holding the required ids, whether it came
   * from inflate or from elsewhere. A missing required view ends in NullPointerException naming
   * it; a root of another class fails with ClassCastException at the root cast.
   */
  @NonNull
  public static DetailFormBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the id of that view.
    int id;
    // A failed lookup breaks out of this labeled block, skipping construction and landing on the
    // throw below; only a full pass reaches the return inside it.
    missingId: {
      // id is set before each lookup rather than after, so on a break it still holds the id that
      // was not found. Lookups run in this order, so if both headerText and logoImage are missing,
      // the message names headerText, the one checked first.
      id = R.id.headerText;
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches; the result is cast to the variable's type, so a view of another class under this
      // id throws ClassCastException instead of returning null.
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.formContainer;
      ConstraintLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.emailInput;
      ExtendedTextInputLayout emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailEdit;
      ExtendedTextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.tertiaryButton;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      // The guidelines are optional and may be absent from the layout.
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.topGuideline);

      // These guideline lookups neither set id nor break, so an absent guideline just leaves its
      // variable null and can never be named in the error message.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.startGuideline);

      Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.endGuideline);

      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, R.id.bottomGuideline);

      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, R.id.centerGuideline);

      Guideline middleGuideline = ViewBindings.findChildViewById(rootView, R.id.middleGuideline);

      // Required checks resume here, with id again tracking each lookup.
      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.logoImage;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      ExtendedTextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      ExtendedTextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      // The id is formOptionsLayout while the field is optionsLayout; renaming either one means
      // changing this line.
      id = R.id.formOptionsLayout;
      LinearLayoutCompat optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressCompatView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // A cast, not a lookup, so id is left as is; if rootView is not a ConstraintLayout, this
      // throws ClassCastException before the remaining checks.
      ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

      // Field divider, id formDivider.
      id = R.id.formDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.infoCard;
      MaterialCardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.linkButton;
      MaterialButton linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; rootView is cast again for the private
      // root field, so getRoot and bottomLayout return the same object.
      return new DetailFormBinding((ConstraintLayout) rootView, headerText, formContainer, emailInput,
          emailEdit, primaryButton, secondaryButton, tertiaryButton, topGuideline, startGuideline,
          endGuideline, bottomGuideline, centerGuideline, middleGuideline, actionButton,
          cancelButton, saveButton, logoImage, scrollView, cardView, contentLayout, passwordInput,
          passwordEdit, optionsLayout, submitButton, progressView, footerLayout, footerText,
          bottomLayout, divider, infoCard, linkButton, hintText);
    }
    // getResourceName turns the missing id into its full package:type/entry name for the message;
    // it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout lacks a required view, not that an argument was
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
