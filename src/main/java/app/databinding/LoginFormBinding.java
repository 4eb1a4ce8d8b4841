/*
 * Binds a ConstraintLayout root that holds the email, password and confirm input fields with their
 * layouts, four guidelines and the submit button, keeping each view in a final public field.
 * inflate builds the layout, adds it to a parent if asked and passes it to bind. bind checks the
 * required views in a fixed order and throws a NullPointerException naming the first one that is
 * missing. It fetches the guidelines without that check. The form container field is the root
 * itself, so a binding holds two references to one object.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.fenrivex.presentation.common.views.ExtendedTextInputEditText;
import com.fenrivex.presentation.common.views.ExtendedTextInputLayout;

public final class LoginFormBinding {
    private final ConstraintLayout rootView;

    public final ExtendedTextInputEditText confirmInput;

    public final ExtendedTextInputLayout confirmLayout;

    public final ExtendedTextInputEditText emailInput;

    public final ExtendedTextInputLayout emailLayout;

    /**
     * This field and the other three guideline fields are null when the layout lacks that
     * guideline, because bind fetches them without the required check. Callers must test them
     * before use.
     */
    public final Guideline guidelineBottom;

    public final Guideline guidelineEnd;

    public final Guideline guidelineStart;

    public final Guideline guidelineTop;

    /**
     * Same object as rootView, assigned from the cast in bind rather than from a lookup.
     */
    public final ConstraintLayout formContainer;

    public final ExtendedTextInputEditText passwordInput;

    public final ExtendedTextInputLayout passwordLayout;

    public final MaterialButton submitButton;

    /**
     * The parameters follow the order in which bind passes them, not the field order. Three
     * parameters are ExtendedTextInputLayout and three are ExtendedTextInputEditText, so swapped
     * arguments still compile and quietly bind the wrong view. Keep the call in bind aligned with
     * this list.
     */
    private LoginFormBinding(final ConstraintLayout rootView,
            final ExtendedTextInputLayout emailLayout, final ExtendedTextInputEditText emailInput,
            final ExtendedTextInputLayout passwordLayout,
            final ExtendedTextInputEditText passwordInput, final Guideline guidelineStart,
            final Guideline guidelineEnd, final Guideline guidelineTop,
            final Guideline guidelineBottom, final ExtendedTextInputLayout confirmLayout,
            final ExtendedTextInputEditText confirmInput, final ConstraintLayout formContainer,
            final MaterialButton submitButton) {
        this.rootView = rootView;
        this.confirmInput = confirmInput;
        this.confirmLayout = confirmLayout;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.guidelineBottom = guidelineBottom;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.guidelineTop = guidelineTop;
        this.formContainer = formContainer;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.submitButton = submitButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LoginFormBinding bind(final View rootView) {
        int id;
        // id is set before every required lookup, so a break leaves it holding the ID that failed.
        // For example, if the email pair is found but the password input is absent, the break
        // happens with id equal to the password input's ID, and nothing after it is looked up.
        missingId: {
            id = 2131427719;
            ExtendedTextInputLayout emailLayout = (ExtendedTextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = 2131427720;
            ExtendedTextInputEditText emailInput = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = 2131427752;
            ExtendedTextInputLayout passwordLayout = (ExtendedTextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = 2131427753;
            ExtendedTextInputEditText passwordInput = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            // optional views, may be null
            Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, 2131427950);
            Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, 2131427951);
            Guideline guidelineTop = (Guideline) ViewBindings.findChildViewById(rootView, 2131427958);
            Guideline guidelineBottom = (Guideline) ViewBindings.findChildViewById(rootView, 2131427959);

            // The guideline lookups above leave id at the password input's ID. That value is never
            // reported, because every break follows a fresh assignment such as this one.
            id = 2131428202;
            ExtendedTextInputLayout confirmLayout = (ExtendedTextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (confirmLayout == null) {
                break missingId;
            }

            id = 2131428203;
            ExtendedTextInputEditText confirmInput = (ExtendedTextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (confirmInput == null) {
                break missingId;
            }

            // The root is cast instead of searched for, because ViewBindings looks only below the
            // root. A root that is not a ConstraintLayout throws ClassCastException here, even
            // after the earlier lookups succeeded, and the submit button is never checked.
            ConstraintLayout formContainer = (ConstraintLayout) rootView;

            id = 2131428584;
            MaterialButton submitButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            return new LoginFormBinding((ConstraintLayout) rootView, emailLayout, emailInput, passwordLayout,
                    passwordInput, guidelineStart, guidelineEnd, guidelineTop, guidelineBottom, confirmLayout,
                    confirmInput, formContainer, submitButton);
        }
        // Reached only through a break. getResourceName resolves the ID to its package:type/name
        // text, and it throws Resources.NotFoundException itself if the ID is unknown to these
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static LoginFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes the inflater return the new view instead of the parent while still
        // using the parent's layout params. The manual addView then needs a non-null parent
        // whenever attachToParent is true.
        View view = inflater.inflate(2131623995, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
