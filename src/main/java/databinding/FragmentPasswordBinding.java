/*
 * Gives typed access to the views of the fragment_password layout: three input-layout and
 * edit-text pairs plus an update button, with the root also exposed as rootContainer. inflate
 * creates the tree and passes it to bind, which resolves each child through require and hands them
 * to the private constructor. Binding is all or nothing: the first absent view throws, and no
 * further lookups happen once an instance exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.fenrivex.R;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of layout fragment_password (change password: current, new and confirmation
 * fields with the update button); every view is required.
 */
public final class FragmentPasswordBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView; both are set from the one constructor argument.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final ExtendedTextInputLayout currentPasswordLayout;

  @NonNull
  public final ExtendedTextInputEditText currentPasswordView;

  @NonNull
  public final ExtendedTextInputLayout newPasswordLayout;

  @NonNull
  public final ExtendedTextInputEditText newPasswordView;

  @NonNull
  public final ExtendedTextInputLayout confirmPasswordLayout;

  @NonNull
  public final ExtendedTextInputEditText confirmPasswordView;

  @NonNull
  public final MaterialButton updateButton;

  private FragmentPasswordBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedTextInputLayout currentPasswordLayout,
      @NonNull ExtendedTextInputEditText currentPasswordView,
      @NonNull ExtendedTextInputLayout newPasswordLayout,
      @NonNull ExtendedTextInputEditText newPasswordView,
      @NonNull ExtendedTextInputLayout confirmPasswordLayout,
      @NonNull ExtendedTextInputEditText confirmPasswordView,
      @NonNull MaterialButton updateButton) {
    this.rootView = rootView;
    this.rootContainer = rootView;
    this.currentPasswordLayout = currentPasswordLayout;
    this.currentPasswordView = currentPasswordView;
    this.newPasswordLayout = newPasswordLayout;
    this.newPasswordView = newPasswordView;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.confirmPasswordView = confirmPasswordView;
    this.updateButton = updateButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the parent only provides layout params, then adds the root
   * itself when attachToParent is true; that path needs a non-null parent.
   */
  @NonNull
  public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself. T is
   * inferred from the call and not checked here, so a view of another class under that id fails
   * with ClassCastException where the result is assigned. The message uses the id's full resource
   * name.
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
   * Constructor arguments are evaluated left to right, so the root cast runs first and fails
   * before any lookup if the root is not a CoordinatorLayout. After that, the first missing view
   * in this order is the one reported, from currentPasswordLayout down to updateButton.
   */
  @NonNull
  public static FragmentPasswordBinding bind(@NonNull View rootView) {
    // The root itself is the snackbar container (rootContainer).
    return new FragmentPasswordBinding((CoordinatorLayout) rootView,
        FragmentPasswordBinding.<ExtendedTextInputLayout>require(rootView, R.id.currentPasswordLayout),
        FragmentPasswordBinding.<ExtendedTextInputEditText>require(rootView, R.id.currentPasswordView),
        FragmentPasswordBinding.<ExtendedTextInputLayout>require(rootView, R.id.newPasswordLayout),
        FragmentPasswordBinding.<ExtendedTextInputEditText>require(rootView, R.id.newPasswordView),
        FragmentPasswordBinding.<ExtendedTextInputLayout>require(rootView, R.id.confirmPasswordLayout),
        FragmentPasswordBinding.<ExtendedTextInputEditText>require(rootView, R.id.confirmPasswordView),
        FragmentPasswordBinding.<MaterialButton>require(rootView, R.id.updateButton));
  }
}
