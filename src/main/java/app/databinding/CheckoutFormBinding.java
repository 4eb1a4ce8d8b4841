/*
 * Binds the checkout_form layout once. bind casts the inflated root to FrameLayout, and the
 * constructor looks up every child view by id through required, which throws if one is absent. A
 * built binding therefore holds non-null references to all of them.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.fenrivex.presentation.common.views.ExtendedAppCompatAutoCompleteTextView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.SubscriptionView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the checkout_form layout: the profile create and edit form of ProfileFragment.
 * getRoot returns the outer FrameLayout; rootView is the NestedScrollView inside it.
 */
public final class CheckoutFormBinding {
  /**
   * The layout's own top view, kept private and exposed through getRoot.
   */
  private final FrameLayout root;

  public final NestedScrollView rootView;

  public final LinearLayout constraintContainer;

  public final FrameLayout cardView;

  public final ImageView coverImageView;

  public final View exclamationBadgeView;

  public final TextInputLayout nameHolderView;

  public final ExtendedTextInputEditText nameView;

  public final TextInputLayout emailLayout;

  public final ExtendedTextInputEditText emailView;

  public final TextView titleText;

  public final MaterialButton confirmProfileEmailButton;

  public final TextView genderTitleView;

  public final RadioGroup paymentRadioGroup;

  public final RadioButton maleView;

  public final RadioButton femaleView;

  public final RadioButton otherView;

  public final View dividerView;

  public final TextView subtitleText;

  public final TextInputLayout addressLayout;

  public final ExtendedAppCompatAutoCompleteTextView yearView;

  public final TextInputLayout cardNumberLayout;

  public final ExtendedAppCompatAutoCompleteTextView languageView;

  public final TextInputLayout locationHolderView;

  public final TextInputEditText locationView;

  public final CheckBox termsCheckBox;

  public final CheckBox optInCheckBox;

  public final TextView pushNotificationsHintView;

  public final MaterialButton secondaryButton;

  public final SubscriptionView subscriptionView;

  /**
   * bind passes the same view as both arguments. Lookups run in field order, so the first absent
   * id in that order is the one reported and later fields are never searched.
   */
  private CheckoutFormBinding(FrameLayout root, View view) {
    this.root = root;
    // required's type parameter is inferred from the field, so a view of another class under this
    // id fails with ClassCastException at the assignment, not inside required.
    this.rootView = required(view, R.id.rootView);
    this.constraintContainer = required(view, R.id.constraintContainer);
    this.cardView = required(view, R.id.cardView);
    this.coverImageView = required(view, R.id.coverImageView);
    this.exclamationBadgeView = required(view, R.id.exclamationBadgeView);
    this.nameHolderView = required(view, R.id.nameHolderView);
    this.nameView = required(view, R.id.nameView);
    this.emailLayout = required(view, R.id.emailLayout);
    this.emailView = required(view, R.id.emailView);
    this.titleText = required(view, R.id.titleText);
    this.confirmProfileEmailButton = required(view, R.id.confirmProfileEmailButton);
    this.genderTitleView = required(view, R.id.genderTitleView);
    this.paymentRadioGroup = required(view, R.id.paymentRadioGroup);
    this.maleView = required(view, R.id.maleView);
    this.femaleView = required(view, R.id.femaleView);
    this.otherView = required(view, R.id.otherView);
    this.dividerView = required(view, R.id.dividerView);
    this.subtitleText = required(view, R.id.subtitleText);
    this.addressLayout = required(view, R.id.addressLayout);
    this.yearView = required(view, R.id.yearView);
    this.cardNumberLayout = required(view, R.id.cardNumberLayout);
    this.languageView = required(view, R.id.languageView);
    this.locationHolderView = required(view, R.id.locationHolderView);
    this.locationView = required(view, R.id.locationView);
    this.termsCheckBox = required(view, R.id.termsCheckBox);
    this.optInCheckBox = required(view, R.id.optInCheckBox);
    this.pushNotificationsHintView = required(view, R.id.pushNotificationsHintView);
    this.secondaryButton = required(view, R.id.secondaryButton);
    this.subscriptionView = required(view, R.id.subscriptionView);
  }

  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout params, then adds the view
   * itself when asked. parent must be non-null when attachToParent is true.
   */
  public static CheckoutFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.checkout_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the view was attached, so a missing child throws after the view has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Throws on the first required view that is missing, naming its id.
   */
  public static CheckoutFormBinding bind(View rootView) {
    // A root that is not a FrameLayout fails here with ClassCastException before any child lookup.
    return new CheckoutFormBinding((FrameLayout) rootView, rootView);
  }

  private static <T extends View> T required(View rootView, int id) {
    // findChildViewById searches only the descendants of rootView, not rootView itself, and
    // returns null when nothing matches.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName gives the full package:type/entry name, so the message says which id was
      // missing.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
