/*
 * Binds the fragment_registration_with_socials layout under a CoordinatorLayout root. It covers a
 * state view and a scrolling form with email, password and country inputs, a terms checkbox and
 * its label, an error line and a register button. Below these are three social sign-up buttons, a
 * login prompt and a snackbar container. inflate creates the tree and hands it to bind, which
 * fetches all twenty-three child views through require and passes them with the root to the
 * private constructor. One absent view aborts the whole binding with an exception, so a caller
 * never gets a partly filled instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.fenrivex.R;
import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedAppCompatAutoCompleteTextView;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * View binding of layout fragment_registration_with_socials (the registration screen with the
 * social sign-up buttons); every view is required.
 */
public final class MoreInfoMapper {
  /**
   * The inflated root itself; it is kept private and is exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ErrorView stateView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView learnMoreView;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final ExtendedTextInputLayout emailHolderView;

  @NonNull
  public final ExtendedTextInputEditText emailView;

  @NonNull
  public final ExtendedTextInputLayout passwordHolderView;

  @NonNull
  public final ExtendedTextInputEditText passwordView;

  @NonNull
  public final ExtendedTextInputLayout countryHolderView;

  /**
   * This is the only auto-complete field in the form; email and password use edit-text fields.
   */
  @NonNull
  public final ExtendedAppCompatAutoCompleteTextView countryView;

  @NonNull
  public final MaterialCheckBox termsAndPolicyView;

  @NonNull
  public final TextView termsAndPolicyLabelView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextView orDividerView;

  @NonNull
  public final MaterialButton googleButton;

  @NonNull
  public final MaterialButton facebookButton;

  @NonNull
  public final MaterialButton linkedinButton;

  @NonNull
  public final TextView loginPrefixView;

  @NonNull
  public final MaterialButton loginButton;

  /**
   * A CoordinatorLayout of its own, separate from the root, and looked up by id like the other
   * children.
   */
  @NonNull
  public final CoordinatorLayout snackbarContainer;

  /**
   * Takes the root plus the twenty-three children in the same order bind supplies them. Arguments
   * of the same type, such as the adjacent TextView or MaterialButton parameters, still compile
   * when swapped, so any reordering must be matched in bind by hand.
   */
  private MoreInfoMapper(@NonNull CoordinatorLayout rootView, @NonNull ErrorView stateView,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout contentLayout,
      @NonNull TextView titleTextView, @NonNull TextView learnMoreView,
      @NonNull LinearLayout formContainer, @NonNull ExtendedTextInputLayout emailHolderView,
      @NonNull ExtendedTextInputEditText emailView,
      @NonNull ExtendedTextInputLayout passwordHolderView,
      @NonNull ExtendedTextInputEditText passwordView,
      @NonNull ExtendedTextInputLayout countryHolderView,
      @NonNull ExtendedAppCompatAutoCompleteTextView countryView,
      @NonNull MaterialCheckBox termsAndPolicyView, @NonNull TextView termsAndPolicyLabelView,
      @NonNull TextView errorTextView, @NonNull MaterialButton registerButton,
      @NonNull TextView orDividerView, @NonNull MaterialButton googleButton,
      @NonNull MaterialButton facebookButton, @NonNull MaterialButton linkedinButton,
      @NonNull TextView loginPrefixView, @NonNull MaterialButton loginButton,
      @NonNull CoordinatorLayout snackbarContainer) {
    this.rootView = rootView;
    this.stateView = stateView;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.titleTextView = titleTextView;
    this.learnMoreView = learnMoreView;
    this.formContainer = formContainer;
    this.emailHolderView = emailHolderView;
    this.emailView = emailView;
    this.passwordHolderView = passwordHolderView;
    this.passwordView = passwordView;
    this.countryHolderView = countryHolderView;
    this.countryView = countryView;
    this.termsAndPolicyView = termsAndPolicyView;
    this.termsAndPolicyLabelView = termsAndPolicyLabelView;
    this.errorTextView = errorTextView;
    this.registerButton = registerButton;
    this.orDividerView = orDividerView;
    this.googleButton = googleButton;
    this.facebookButton = facebookButton;
    this.linkedinButton = linkedinButton;
    this.loginPrefixView = loginPrefixView;
    this.loginButton = loginButton;
    this.snackbarContainer = snackbarContainer;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the parent only provides layout params, then adds the root
   * when attachToParent is true. That path requires a non-null parent.
   */
  @NonNull
  public static MoreInfoMapper inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_registration_with_socials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses ViewBindings.findChildViewById, which searches the children of rootView and their
   * subtrees but never matches rootView itself. T is inferred at the call and not checked here, so
   * a view of the wrong class throws ClassCastException at the constructor argument, not in this
   * method. The message names the id by its full resource name.
   */
  @NonNull
  private static <T extends View> T require(@NonNull View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  /**
   * Java evaluates these arguments left to right. The root cast comes first and fails before any
   * lookup when the root is not a CoordinatorLayout. Otherwise the first missing view in argument
   * order is the one reported. For example, if googleButton and loginButton are both absent, the
   * exception names googleButton and loginButton is never looked up.
   */
  @NonNull
  public static MoreInfoMapper bind(@NonNull View rootView) {
    return new MoreInfoMapper((CoordinatorLayout) rootView,
        MoreInfoMapper.<ErrorView>require(rootView, R.id.stateView),
        MoreInfoMapper.<NestedScrollView>require(rootView, R.id.scrollView),
        MoreInfoMapper.<LinearLayout>require(rootView, R.id.contentLayout),
        MoreInfoMapper.<TextView>require(rootView, R.id.titleTextView),
        MoreInfoMapper.<TextView>require(rootView, R.id.learnMoreView),
        MoreInfoMapper.<LinearLayout>require(rootView, R.id.formContainer),
        MoreInfoMapper.<ExtendedTextInputLayout>require(rootView, R.id.emailHolderView),
        MoreInfoMapper.<ExtendedTextInputEditText>require(rootView, R.id.emailView),
        MoreInfoMapper.<ExtendedTextInputLayout>require(rootView, R.id.passwordHolderView),
        MoreInfoMapper.<ExtendedTextInputEditText>require(rootView, R.id.passwordView),
        MoreInfoMapper.<ExtendedTextInputLayout>require(rootView, R.id.countryHolderView),
        MoreInfoMapper.<ExtendedAppCompatAutoCompleteTextView>require(rootView, R.id.countryView),
        MoreInfoMapper.<MaterialCheckBox>require(rootView, R.id.termsAndPolicyView),
        MoreInfoMapper.<TextView>require(rootView, R.id.termsAndPolicyLabelView),
        MoreInfoMapper.<TextView>require(rootView, R.id.errorTextView),
        MoreInfoMapper.<MaterialButton>require(rootView, R.id.registerButton),
        MoreInfoMapper.<TextView>require(rootView, R.id.orDividerView),
        MoreInfoMapper.<MaterialButton>require(rootView, R.id.googleButton),
        MoreInfoMapper.<MaterialButton>require(rootView, R.id.facebookButton),
        MoreInfoMapper.<MaterialButton>require(rootView, R.id.linkedinButton),
        MoreInfoMapper.<TextView>require(rootView, R.id.loginPrefixView),
        MoreInfoMapper.<MaterialButton>require(rootView, R.id.loginButton),
        MoreInfoMapper.<CoordinatorLayout>require(rootView, R.id.snackbarContainer));
  }
}
