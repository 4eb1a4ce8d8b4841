/*
 * Binds an already inflated label/value layout made of four guidelines and five text views. There
 * is no inflate method, so callers must already hold the root. bind looks up each child by ID and
 * fails on the first one missing. It then casts the root to ConstraintLayout and passes everything
 * to the private constructor. The root is stored only privately and is returned by getRootView.
 */
package app.databinding;

import app.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for client_textview_values.xml
 */
public final class GuidelineTextBinding {
    /**
     * Set from the cast root in bind. The cast happens after all nine lookups succeed, so a
     * missing child is reported before a wrong root type.
     */
    private final ConstraintLayout rootView;

    // Guidelines
    public final Guideline startGuideline;
    /**
     * Every guideline in this binding is checked in bind, and the constructor is reached only from
     * there, so none of these fields is null after binding.
     */
    public final Guideline midGuideline;
    public final Guideline endGuideline;
    public final Guideline bottomGuideline;

    // Labels and values
    public final AppCompatTextView labelOne;
    public final AppCompatTextView labelFour;
    public final AppCompatTextView valueOne;
    public final AppCompatTextView labelTwo;
    public final AppCompatTextView labelThree;

    /**
     * Parameter order matches the lookup order in bind, not the field declaration order. Arguments
     * must stay aligned in both places when a view is added.
     */
    private GuidelineTextBinding(ConstraintLayout rootView,
                                 Guideline startGuideline,
                                 AppCompatTextView labelOne,
                                 AppCompatTextView valueOne,
                                 Guideline midGuideline,
                                 AppCompatTextView labelTwo,
                                 Guideline endGuideline,
                                 AppCompatTextView labelThree,
                                 AppCompatTextView labelFour,
                                 Guideline bottomGuideline) {
        this.rootView = rootView;
        this.startGuideline = startGuideline;
        this.labelOne = labelOne;
        this.valueOne = valueOne;
        this.midGuideline = midGuideline;
        this.labelTwo = labelTwo;
        this.endGuideline = endGuideline;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.bottomGuideline = bottomGuideline;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Takes an already inflated view. root must be a ConstraintLayout containing all nine IDs;
     * otherwise this throws NullPointerException for a missing ID or ClassCastException for a
     * wrong type.
     */
    @NonNull
    public static GuidelineTextBinding bind(@NonNull View root) {
        // findChildViewById returns null when no view under root has the ID. That null is turned
        // into an exception naming the resource.
        Guideline startGuideline = ViewBindings.findChildViewById(root, R.id.guideline_text_start);
        if (startGuideline == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.guideline_text_start));
        }

        AppCompatTextView labelOne = ViewBindings.findChildViewById(root, R.id.text_label_one);
        if (labelOne == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_label_one));
        }

        AppCompatTextView valueOne = ViewBindings.findChildViewById(root, R.id.text_value_one);
        if (valueOne == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_value_one));
        }

        Guideline midGuideline = ViewBindings.findChildViewById(root, R.id.guideline_mid);
        if (midGuideline == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.guideline_mid));
        }

        AppCompatTextView labelTwo = ViewBindings.findChildViewById(root, R.id.text_label_two);
        if (labelTwo == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_label_two));
        }

        Guideline endGuideline = ViewBindings.findChildViewById(root, R.id.guideline_text_end);
        if (endGuideline == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.guideline_text_end));
        }

        AppCompatTextView labelThree = ViewBindings.findChildViewById(root, R.id.text_label_three);
        if (labelThree == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_label_three));
        }

        // labelFour is looked up after labelThree even though its field is declared second among
        // the labels. Only the lookup order decides which missing ID is reported first.
        AppCompatTextView labelFour = ViewBindings.findChildViewById(root, R.id.text_label_four);
        if (labelFour == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_label_four));
        }

        Guideline bottomGuideline = ViewBindings.findChildViewById(root, R.id.guideline_bottom);
        if (bottomGuideline == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.guideline_bottom));
        }

        // The root cast is done inline here rather than stored in a local, so it runs only once
        // every lookup above has passed.
        return new GuidelineTextBinding(
                (ConstraintLayout) root,
                startGuideline,
                labelOne,
                valueOne,
                midGuideline,
                labelTwo,
                endGuideline,
                labelThree,
                labelFour,
                bottomGuideline
        );
    }
}
