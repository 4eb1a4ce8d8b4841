/*
 * Gives typed access to every view in the document_model layout, so callers reach each one through
 * a final field instead of searching the tree themselves. inflate builds the view tree from the
 * layout and hands it to bind. bind looks up 30 required children by id in a fixed order, casts
 * each to its declared type and passes them all to the private constructor in one call. If any
 * lookup finds nothing, bind stops at that id and throws, so an instance exists only when every
 * lookup succeeded. The scroll view at the top of the tree is reachable both through getRoot and
 * through the public root field, and both hold the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import app.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputLayout;
import com.fenrivex.presentation.common.views.ExtendedAppCompatAutoCompleteTextView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, and every field is final, so
 * a binding keeps the same view references for its whole life.
 */
public final class DocumentModel {
  /**
   * The outermost scroll view of the tree, returned by getRoot; bind stores this same object in
   * the public root field as well.
   */
  private final NestedScrollView rootView;

  public final MaterialCardView boxView;

  public final MaterialButton buttonView;

  public final ConstraintLayout constraint;

  public final AppCompatImageView errorImage;

  public final AppCompatImageView iconSource;

  public final AppCompatTextView mainText;

  public final TextInputLayout containerEmail;

  public final MaterialCheckBox checkBox;

  public final ExtendedTextInputEditText editEmailAddress;

  public final AppCompatImageView logoImage;

  public final MaterialRadioButton radioOption;

  /**
   * Declared as plain View because bind stores this lookup result without a cast, so whatever view
   * class carries this id in the layout is accepted.
   */
  public final View dividerLine;

  public final TextView detailText;

  public final LinearLayout layoutContent;

  public final AppCompatTextView secondaryText;

  public final RadioGroup radioGroup;

  public final TextInputLayout cardNumberContainer;

  public final ExtendedAppCompatAutoCompleteTextView spinnerCountry;

  public final ExtendedTextInputLayout phoneContainer;

  public final ExtendedTextInputEditText editPhoneNumber;

  public final MaterialRadioButton radioOptionType1;

  public final TextInputLayout titleContainer;

  public final ExtendedTextInputEditText editTextSubject;

  public final MaterialRadioButton radioOptionType2;

  public final AppCompatTextView titleText;

  public final MaterialCheckBox checkBoxOptions;

  /**
   * Same object as rootView, made public under another name; bind fills it by casting the passed
   * view rather than by an id lookup.
   */
  public final NestedScrollView root;

  public final MaterialButton secondaryButtonView;

  public final SubscriptionView subscriptionView;

  public final TextInputLayout zipCodeContainer;

  public final ExtendedAppCompatAutoCompleteTextView spinnerCity;

  /**
   * Only stores what it is given; all null checks and casts happen in bind before this runs, so
   * nothing here validates its arguments.
   */
  private DocumentModel(NestedScrollView rootView, MaterialCardView boxView,
      MaterialButton buttonView, ConstraintLayout constraint,
      AppCompatImageView errorImage, AppCompatImageView iconSource,
      AppCompatTextView mainText, TextInputLayout containerEmail,
      MaterialCheckBox checkBox, ExtendedTextInputEditText editEmailAddress,
      AppCompatImageView logoImage, MaterialRadioButton radioOption,
      View dividerLine, TextView detailText, LinearLayout layoutContent,
      AppCompatTextView secondaryText, RadioGroup radioGroup,
      TextInputLayout cardNumberContainer,
      ExtendedAppCompatAutoCompleteTextView spinnerCountry,
      ExtendedTextInputLayout phoneContainer,
      ExtendedTextInputEditText editPhoneNumber,
      MaterialRadioButton radioOptionType1,
      TextInputLayout titleContainer,
      ExtendedTextInputEditText editTextSubject,
      MaterialRadioButton radioOptionType2, AppCompatTextView titleText,
      MaterialCheckBox checkBoxOptions, NestedScrollView root,
      MaterialButton secondaryButtonView, SubscriptionView subscriptionView,
      TextInputLayout zipCodeContainer,
      ExtendedAppCompatAutoCompleteTextView spinnerCity) {
    this.rootView = rootView;
    this.boxView = boxView;
    this.buttonView = buttonView;
    this.constraint = constraint;
    this.errorImage = errorImage;
    this.iconSource = iconSource;
    this.mainText = mainText;
    this.containerEmail = containerEmail;
    this.checkBox = checkBox;
    this.editEmailAddress = editEmailAddress;
    this.logoImage = logoImage;
    this.radioOption = radioOption;
    this.dividerLine = dividerLine;
    this.detailText = detailText;
    this.layoutContent = layoutContent;
    this.secondaryText = secondaryText;
    this.radioGroup = radioGroup;
    this.cardNumberContainer = cardNumberContainer;
    this.spinnerCountry = spinnerCountry;
    this.phoneContainer = phoneContainer;
    this.editPhoneNumber = editPhoneNumber;
    this.radioOptionType1 = radioOptionType1;
    this.titleContainer = titleContainer;
    this.editTextSubject = editTextSubject;
    this.radioOptionType2 = radioOptionType2;
    this.titleText = titleText;
    this.checkBoxOptions = checkBoxOptions;
    this.root = root;
    this.secondaryButtonView = secondaryButtonView;
    this.subscriptionView = subscriptionView;
    this.zipCodeContainer = zipCodeContainer;
    this.spinnerCity = spinnerCity;
  }

  /**
   * Returns the same scroll view that bind received, which is the object a host would attach or
   * show.
   */
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView
   * on it.
   */
  public static DocumentModel inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than parent, and
    // that root is the view bind needs. Passing parent anyway lets the inflater give the root
    // layout parameters suited to that parent.
    View root = inflater.inflate(R.layout.document_model, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps the returned view as the layout root, which bind
      // then casts to NestedScrollView.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated earlier from the same layout. It throws ClassCastException if
   * rootView or a found child has another type than expected, and NullPointerException naming the
   * id if a required child is absent.
   */
  public static DocumentModel bind(View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // Each failed check breaks out of this labelled block. That skips the return at its end and
    // lands on the throw, with id still set to the id that failed. Because the lookups run in
    // order and stop at the first gap, a layout that has boxView but lacks buttonView reports
    // buttonView, and nothing after it is searched.
    missingId: {
      id = R.id.boxView;
      // findChildViewById returns null when no view below rootView carries the id. The cast comes
      // before the null check, which is fine because Java lets null be cast to any reference type.
      MaterialCardView boxView = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.boxView);
      if (boxView == null) {
        break missingId;
      }

      id = R.id.buttonView;
      MaterialButton buttonView = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.buttonView);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.constraint);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.errorImage;
      AppCompatImageView errorImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.errorImage);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.iconSource;
      AppCompatImageView iconSource = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.iconSource);
      if (iconSource == null) {
        break missingId;
      }

      id = R.id.mainText;
      AppCompatTextView mainText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.mainText);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.containerEmail;
      TextInputLayout containerEmail = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.containerEmail);
      if (containerEmail == null) {
        break missingId;
      }

      id = R.id.checkBox;
      MaterialCheckBox checkBox = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, R.id.checkBox);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.editEmailAddress;
      ExtendedTextInputEditText editEmailAddress = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, R.id.editEmailAddress);
      if (editEmailAddress == null) {
        break missingId;
      }

      id = R.id.logoImage;
      AppCompatImageView logoImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.logoImage);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.radioOption;
      MaterialRadioButton radioOption = (MaterialRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioOption);
      if (radioOption == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      // No cast is applied here, so any view class with this id satisfies the lookup; only its
      // absence fails it.
      View dividerLine = ViewBindings.findChildViewById(rootView, R.id.dividerLine);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, R.id.detailText);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layoutContent);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.secondaryText;
      AppCompatTextView secondaryText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.secondaryText);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.radioGroup);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.cardNumberContainer;
      TextInputLayout cardNumberContainer = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.cardNumberContainer);
      if (cardNumberContainer == null) {
        break missingId;
      }

      id = R.id.spinnerCountry;
      ExtendedAppCompatAutoCompleteTextView spinnerCountry = (ExtendedAppCompatAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.spinnerCountry);
      if (spinnerCountry == null) {
        break missingId;
      }

      id = R.id.phoneContainer;
      ExtendedTextInputLayout phoneContainer = (ExtendedTextInputLayout) ViewBindings.findChildViewById(rootView, R.id.phoneContainer);
      if (phoneContainer == null) {
        break missingId;
      }

      id = R.id.editPhoneNumber;
      ExtendedTextInputEditText editPhoneNumber = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, R.id.editPhoneNumber);
      if (editPhoneNumber == null) {
        break missingId;
      }

      id = R.id.radioOptionType1;
      MaterialRadioButton radioOptionType1 = (MaterialRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioOptionType1);
      if (radioOptionType1 == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      TextInputLayout titleContainer = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.titleContainer);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.editTextSubject;
      ExtendedTextInputEditText editTextSubject = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, R.id.editTextSubject);
      if (editTextSubject == null) {
        break missingId;
      }

      id = R.id.radioOptionType2;
      MaterialRadioButton radioOptionType2 = (MaterialRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioOptionType2);
      if (radioOptionType2 == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.titleText);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.checkBoxOptions;
      MaterialCheckBox checkBoxOptions = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, R.id.checkBoxOptions);
      if (checkBoxOptions == null) {
        break missingId;
      }

      // No lookup and no id update here, because the root is simply the view passed in. A root of
      // the wrong type fails with ClassCastException at this cast, not with the missing-view
      // message.
      NestedScrollView root = (NestedScrollView) rootView;

      id = R.id.secondaryButtonView;
      MaterialButton secondaryButtonView = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.secondaryButtonView);
      if (secondaryButtonView == null) {
        break missingId;
      }

      id = R.id.subscriptionView;
      SubscriptionView subscriptionView = (SubscriptionView) ViewBindings.findChildViewById(rootView, R.id.subscriptionView);
      if (subscriptionView == null) {
        break missingId;
      }

      id = R.id.zipCodeContainer;
      TextInputLayout zipCodeContainer = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.zipCodeContainer);
      if (zipCodeContainer == null) {
        break missingId;
      }

      id = R.id.spinnerCity;
      // The final lookup; passing its check means all 30 children were found.
      ExtendedAppCompatAutoCompleteTextView spinnerCity = (ExtendedAppCompatAutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.spinnerCity);
      if (spinnerCity == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. rootView is cast a second time here for the
      // private rootView field, so that field and root are one and the same object.
      return new DocumentModel((NestedScrollView) rootView, boxView, buttonView, constraint,
          errorImage, iconSource, mainText, containerEmail, checkBox, editEmailAddress, logoImage,
          radioOption, dividerLine, detailText, layoutContent, secondaryText, radioGroup,
          cardNumberContainer, spinnerCountry, phoneContainer, editPhoneNumber, radioOptionType1,
          titleContainer, editTextSubject, radioOptionType2, titleText, checkBoxOptions, root,
          secondaryButtonView, subscriptionView, zipCodeContainer, spinnerCity);
    }
    // At this point id holds the value set just before the failing lookup. getResourceName turns
    // that number into its package:type/entry name, so a missing city spinner is reported with a
    // name ending in id/spinnerCity.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to that resource name, so the log shows which
    // required view the layout lacks rather than a raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
