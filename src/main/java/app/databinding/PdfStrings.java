/*
 * Binds the pdfstrings layout to typed fields: email, password, name, phone, address, city and zip
 * input pairs, a submit button, an error view, a form layout and a scroll view, all under a
 * FrameLayout root. inflate builds the layout and passes its root to bind. bind resolves eighteen
 * children in a fixed order and throws NullPointerException naming the first id it cannot find.
 * Instances come only from bind, so every public view field is non-null. The root is exposed both
 * through getRoot and through the wrapper field.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class PdfStrings {
  /**
   * Same FrameLayout as wrapper, since bind passes the cast root for both.
   */
  private final FrameLayout root;

  /**
   * The email, password, address, city and zip fields use the Extended input types, while name and
   * phone use the plain Material ones. Code that relies on the Extended API must not assume it for
   * those two.
   */
  public final ExtendedTextInputLayout emailLayout;

  public final ExtendedTextInputEditText emailInput;

  public final MaterialButton submitButton;

  public final ExtendedTextInputLayout passwordLayout;

  public final ExtendedTextInputEditText passwordInput;

  public final ConstraintLayout formLayout;

  /**
   * Plain Material TextInputLayout, unlike the Extended layouts used for the other fields.
   */
  public final TextInputLayout nameLayout;

  public final TextInputEditText nameInput;

  public final TextInputLayout phoneLayout;

  public final TextInputEditText phoneInput;

  public final ErrorView errorView;

  public final ExtendedTextInputLayout addressLayout;

  public final ExtendedTextInputEditText addressInput;

  public final ExtendedTextInputLayout cityLayout;

  public final ExtendedTextInputEditText cityInput;

  /**
   * Required like the input views, so a layout without scrollView cannot be bound at all.
   */
  public final NestedScrollView scrollView;

  public final ExtendedTextInputLayout zipLayout;

  public final ExtendedTextInputEditText zipInput;

  /**
   * The root view itself, not a child. It is never looked up by id and always equals getRoot().
   */
  public final FrameLayout wrapper;

  /**
   * Private, so bind is the only caller, and no argument reaching it is null.
   */
  private PdfStrings(FrameLayout root, ExtendedTextInputLayout emailLayout,
      ExtendedTextInputEditText emailInput, MaterialButton submitButton,
      ExtendedTextInputLayout passwordLayout, ExtendedTextInputEditText passwordInput,
      ConstraintLayout formLayout, TextInputLayout nameLayout, TextInputEditText nameInput,
      TextInputLayout phoneLayout, TextInputEditText phoneInput, ErrorView errorView,
      ExtendedTextInputLayout addressLayout, ExtendedTextInputEditText addressInput,
      ExtendedTextInputLayout cityLayout, ExtendedTextInputEditText cityInput,
      NestedScrollView scrollView, ExtendedTextInputLayout zipLayout,
      ExtendedTextInputEditText zipInput, FrameLayout wrapper) {
    this.root = root;
    this.emailLayout = emailLayout;
    this.emailInput = emailInput;
    this.submitButton = submitButton;
    this.passwordLayout = passwordLayout;
    this.passwordInput = passwordInput;
    this.formLayout = formLayout;
    this.nameLayout = nameLayout;
    this.nameInput = nameInput;
    this.phoneLayout = phoneLayout;
    this.phoneInput = phoneInput;
    this.errorView = errorView;
    this.addressLayout = addressLayout;
    this.addressInput = addressInput;
    this.cityLayout = cityLayout;
    this.cityInput = cityInput;
    this.scrollView = scrollView;
    this.zipLayout = zipLayout;
    this.zipInput = zipInput;
    this.wrapper = wrapper;
  }

  public FrameLayout getRoot() {
    return root;
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it. With false,
   * the caller attaches getRoot() later.
   */
  public static PdfStrings inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false lets a non-null parent provide layout params without attaching, so the
    // explicit addView below is the only attach.
    View root = inflater.inflate(R.layout.pdfstrings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PdfStrings bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups follow the order of the fields and stop at the first failure. If passwordInput and
    // zipInput are both missing, id still holds passwordInput at the break, and only that name is
    // reported.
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

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, R.id.submitButton);
      if (submitButton == null) {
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

      id = R.id.formLayout;
      ConstraintLayout formLayout = ViewBindings.findChildViewById(rootView, R.id.formLayout);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, R.id.nameLayout);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, R.id.nameInput);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, R.id.phoneLayout);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, R.id.phoneInput);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.errorView;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, R.id.errorView);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      ExtendedTextInputLayout addressLayout = ViewBindings.findChildViewById(rootView, R.id.addressLayout);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.addressInput;
      ExtendedTextInputEditText addressInput = ViewBindings.findChildViewById(rootView, R.id.addressInput);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.cityLayout;
      ExtendedTextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, R.id.cityLayout);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.cityInput;
      ExtendedTextInputEditText cityInput = ViewBindings.findChildViewById(rootView, R.id.cityInput);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.zipLayout;
      ExtendedTextInputLayout zipLayout = ViewBindings.findChildViewById(rootView, R.id.zipLayout);
      if (zipLayout == null) {
        break missingId;
      }

      id = R.id.zipInput;
      ExtendedTextInputEditText zipInput = ViewBindings.findChildViewById(rootView, R.id.zipInput);
      if (zipInput == null) {
        break missingId;
      }

      // The cast runs only after all eighteen lookups succeed, so a missing child is reported
      // before a wrong root type. A root that is not a FrameLayout then throws ClassCastException.
      FrameLayout wrapper = (FrameLayout) rootView;

      return new PdfStrings(wrapper, emailLayout, emailInput, submitButton, passwordLayout,
          passwordInput, formLayout, nameLayout, nameInput, phoneLayout, phoneInput, errorView,
          addressLayout, addressInput, cityLayout, cityInput, scrollView, zipLayout, zipInput,
          wrapper);
    }
    // getResourceName turns the numeric id kept from the failed step into its full resource name
    // for the message. The exception type is NullPointerException even though nothing was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
