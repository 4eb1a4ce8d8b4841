/*
 * Binds the form layout: inflate builds it, and bind resolves its title, submit button,
 * guidelines, container, divider and four input-layout/edit-text pairs into public fields. bind
 * looks up children one by one and throws NullPointerException naming the first ID it cannot find,
 * so later views are never checked once one is missing. The root is kept as a plain View with no
 * cast, so no particular root type is required. Two guidelines are the only lookups allowed to
 * come back null. The private constructor only stores what bind passes it.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for fragment_form.xml
 */
public final class FormBinding {
    /**
     * Holds the view passed to bind unchanged. Since it is never cast, any view type can serve as
     * the root.
     */
    private final View rootView;

    // Layout views
    public final Guideline topGuideline;
    /**
     * May be null, because bind stores whatever the lookup returns for this guideline without
     * checking it.
     */
    public final Guideline startGuideline;
    public final LinearLayout formContainer;

    // Input fields
    public final TextInputLayout firstInputLayout;
    /**
     * Each TextInputEditText is looked up separately from its TextInputLayout, so both IDs of
     * every pair must exist for bind to succeed.
     */
    public final TextInputEditText firstInput;
    public final TextInputLayout secondInputLayout;
    public final TextInputEditText secondInput;
    public final TextInputLayout thirdInputLayout;
    public final TextInputEditText thirdInput;
    public final TextInputLayout fourthInputLayout;
    public final TextInputEditText fourthInput;

    // Other views
    public final MaterialButton submitButton;
    public final AppCompatTextView titleText;
    public final View divider;
    /**
     * May be null for the same reason as startGuideline.
     */
    public final Guideline endGuideline;
    /**
     * Resolved by ID like the other children. It is a separate field from rootView, which bind
     * takes directly from its argument.
     */
    public final ConstraintLayout container;

    private FormBinding(View rootView,
                        Guideline topGuideline,
                        AppCompatTextView titleText,
                        MaterialButton submitButton,
                        Guideline startGuideline,
                        Guideline endGuideline,
                        LinearLayout formContainer,
                        View divider,
                        TextInputLayout firstInputLayout,
                        TextInputEditText firstInput,
                        TextInputLayout secondInputLayout,
                        TextInputEditText secondInput,
                        TextInputLayout thirdInputLayout,
                        TextInputEditText thirdInput,
                        TextInputLayout fourthInputLayout,
                        TextInputEditText fourthInput,
                        ConstraintLayout container) {
        this.rootView = rootView;
        this.topGuideline = topGuideline;
        this.titleText = titleText;
        this.submitButton = submitButton;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.formContainer = formContainer;
        this.divider = divider;
        this.firstInputLayout = firstInputLayout;
        this.firstInput = firstInput;
        this.secondInputLayout = secondInputLayout;
        this.secondInput = secondInput;
        this.thirdInputLayout = thirdInputLayout;
        this.thirdInput = thirdInput;
        this.fourthInputLayout = fourthInputLayout;
        this.fourthInput = fourthInput;
        this.container = container;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * There are no nullability annotations here. parent is dereferenced only when attachToParent
     * is true, so a null parent is valid only together with false.
     */
    public static FormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false lets the parent's layout params apply
        // while still returning the layout root, which bind requires. The manual addView then
        // performs the attach.
        View root = inflater.inflate(R.layout.fragment_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FormBinding bind(View root) {
        // Lookups run in the order listed. The first missing ID ends bind with a
        // NullPointerException whose message carries that ID's resource name.
        Guideline topGuideline = ViewBindings.findChildViewById(root, R.id.guideline_top);
        if (topGuideline == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.guideline_top));
        }

        AppCompatTextView titleText = ViewBindings.findChildViewById(root, R.id.text_title);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_title));
        }

        MaterialButton submitButton = ViewBindings.findChildViewById(root, R.id.button_submit);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_submit));
        }

        // These two results are not checked. A layout without either ID still binds and leaves the
        // matching field null, so code reading startGuideline or endGuideline must allow for that.
        Guideline startGuideline = ViewBindings.findChildViewById(root, R.id.guideline_start);
        Guideline endGuideline = ViewBindings.findChildViewById(root, R.id.guideline_end);

        LinearLayout formContainer = ViewBindings.findChildViewById(root, R.id.form_container);
        if (formContainer == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.form_container));
        }

        View divider = ViewBindings.findChildViewById(root, R.id.divider);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.divider));
        }

        TextInputLayout firstInputLayout = ViewBindings.findChildViewById(root, R.id.input_layout_first);
        if (firstInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_layout_first));
        }

        // A view with the right ID but a different type throws ClassCastException on this
        // assignment, because the lookup's generic result is cast here.
        TextInputEditText firstInput = ViewBindings.findChildViewById(root, R.id.input_first);
        if (firstInput == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_first));
        }

        TextInputLayout secondInputLayout = ViewBindings.findChildViewById(root, R.id.input_layout_second);
        if (secondInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_layout_second));
        }

        TextInputEditText secondInput = ViewBindings.findChildViewById(root, R.id.input_second);
        if (secondInput == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_second));
        }

        TextInputLayout thirdInputLayout = ViewBindings.findChildViewById(root, R.id.input_layout_third);
        if (thirdInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_layout_third));
        }

        TextInputEditText thirdInput = ViewBindings.findChildViewById(root, R.id.input_third);
        if (thirdInput == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_third));
        }

        TextInputLayout fourthInputLayout = ViewBindings.findChildViewById(root, R.id.input_layout_fourth);
        if (fourthInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_layout_fourth));
        }

        TextInputEditText fourthInput = ViewBindings.findChildViewById(root, R.id.input_fourth);
        if (fourthInput == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.input_fourth));
        }

        // Must exist as a ConstraintLayout under root. It is checked last, so a missing container
        // is reported only after all four input pairs have been resolved.
        ConstraintLayout container = ViewBindings.findChildViewById(root, R.id.container);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.container));
        }

        // Arguments follow the constructor's parameter order, which differs from the field
        // declaration order. root is stored exactly as given.
        return new FormBinding(
                root,
                topGuideline,
                titleText,
                submitButton,
                startGuideline,
                endGuideline,
                formContainer,
                divider,
                firstInputLayout,
                firstInput,
                secondInputLayout,
                secondInput,
                thirdInputLayout,
                thirdInput,
                fourthInputLayout,
                fourthInput,
                container
        );
    }
}
