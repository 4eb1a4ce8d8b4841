package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the personal_details layout (PersonalDetailsFragment). root and wrapper are the
 * same FrameLayout instance. Each input layout is named after its slot in the form, not after the
 * field the screen puts there (first name in addressLayout, last name in cityLayout, address in
 * emailLayout, postcode in zipLayout, city in passwordLayout, country in nameLayout, e-mail in
 * phoneLayout).
 */
public final class PersonalDetailsBinding {
  private final FrameLayout root;

  public final FrameLayout wrapper;

  public final NestedScrollView scrollView;

  public final ErrorView errorView;

  public final TextInputLayout addressLayout;

  public final ExtendedTextInputEditText firstNameView;

  public final TextInputLayout cityLayout;

  public final ExtendedTextInputEditText lastNameView;

  public final TextInputLayout emailLayout;

  public final ExtendedTextInputEditText addressView;

  public final TextInputLayout zipLayout;

  public final ExtendedTextInputEditText postcodeView;

  public final TextInputLayout passwordLayout;

  public final ExtendedTextInputEditText cityView;

  public final TextInputLayout nameLayout;

  public final TextInputEditText nameInput;

  public final TextInputLayout phoneLayout;

  public final TextInputEditText phoneInput;

  public final MaterialButton submitButton;

  private PersonalDetailsBinding(FrameLayout root) {
    this.root = root;
    this.wrapper = root;
    this.scrollView = required(root, R.id.scrollView);
    this.errorView = required(root, R.id.errorView);
    this.addressLayout = required(root, R.id.addressLayout);
    this.firstNameView = required(root, R.id.firstNameView);
    this.cityLayout = required(root, R.id.cityLayout);
    this.lastNameView = required(root, R.id.lastNameView);
    this.emailLayout = required(root, R.id.emailLayout);
    this.addressView = required(root, R.id.addressView);
    this.zipLayout = required(root, R.id.zipLayout);
    this.postcodeView = required(root, R.id.postcodeView);
    this.passwordLayout = required(root, R.id.passwordLayout);
    this.cityView = required(root, R.id.cityView);
    this.nameLayout = required(root, R.id.nameLayout);
    this.nameInput = required(root, R.id.nameInput);
    this.phoneLayout = required(root, R.id.phoneLayout);
    this.phoneInput = required(root, R.id.phoneInput);
    this.submitButton = required(root, R.id.submitButton);
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static PersonalDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.personal_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws on the first required view that is missing, naming its id.
   */
  public static PersonalDetailsBinding bind(View rootView) {
    return new PersonalDetailsBinding((FrameLayout) rootView);
  }

  private static <T extends View> T required(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
