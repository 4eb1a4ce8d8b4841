/*
 * Binds an already inflated layout holding two RecyclerViews, a header, a countdown view, two
 * labels and an action button. No inflate method exists, so callers pass the root to bind. bind
 * resolves each child by ID and throws NullPointerException naming the first missing one. The
 * ConstraintLayout root is kept both as the private rootView and as the public listContainer.
 */
package app.databinding;

import app.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.fenrivex.presentation.common.views.DaysCountDownView;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for recyclerview_layout.xml
 */
public final class RecyclerCountdownBinding {
    /**
     * Same instance as listContainer, because bind hands the cast root to both parameters.
     */
    private final ConstraintLayout rootView;

    // RecyclerViews
    public final RecyclerView primaryList;
    public final RecyclerView secondaryList;

    // Header
    public final AppCompatTextView headerText;

    /**
     * A custom view type. The lookup fails with ClassCastException if the ID resolves to a view of
     * another class.
     */
    public final DaysCountDownView countdownView;
    public final ConstraintLayout listContainer;

    // Labels
    public final AppCompatTextView labelOne;
    public final AppCompatTextView labelTwo;

    // Action button
    public final MaterialButton actionButton;

    /**
     * Parameter order follows the lookup order in bind rather than the field order. A new view
     * must be added at matching positions in both places.
     */
    private RecyclerCountdownBinding(ConstraintLayout rootView,
                                     RecyclerView primaryList,
                                     AppCompatTextView headerText,
                                     ConstraintLayout listContainer,
                                     RecyclerView secondaryList,
                                     DaysCountDownView countdownView,
                                     MaterialButton actionButton,
                                     AppCompatTextView labelOne,
                                     AppCompatTextView labelTwo) {
        this.rootView = rootView;
        this.primaryList = primaryList;
        this.headerText = headerText;
        this.listContainer = listContainer;
        this.secondaryList = secondaryList;
        this.countdownView = countdownView;
        this.actionButton = actionButton;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static RecyclerCountdownBinding bind(@NonNull View root) {
        // Returns null when no view under root carries the ID. The check below converts that into
        // an exception carrying the resource name.
        RecyclerView primaryList = ViewBindings.findChildViewById(root, R.id.recycler_primary);
        if (primaryList == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.recycler_primary));
        }

        AppCompatTextView headerText = ViewBindings.findChildViewById(root, R.id.text_header);
        if (headerText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_header));
        }

        // The root cast sits between lookups. A root that is not a ConstraintLayout is reported
        // only if the primary list and header were found, and before the remaining IDs are
        // checked.
        ConstraintLayout listContainer = (ConstraintLayout) root;

        RecyclerView secondaryList = ViewBindings.findChildViewById(root, R.id.recycler_secondary);
        if (secondaryList == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.recycler_secondary));
        }

        DaysCountDownView countdownView = ViewBindings.findChildViewById(root, R.id.count_down_layout);
        if (countdownView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.count_down_layout));
        }

        MaterialButton actionButton = ViewBindings.findChildViewById(root, R.id.button_action);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_action));
        }

        // The two labels are checked last. A layout missing only these still fails bind entirely,
        // and no partial binding is returned.
        AppCompatTextView labelOne = ViewBindings.findChildViewById(root, R.id.text_counter_label_one);
        if (labelOne == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_counter_label_one));
        }

        AppCompatTextView labelTwo = ViewBindings.findChildViewById(root, R.id.text_counter_label_two);
        if (labelTwo == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_counter_label_two));
        }

        return new RecyclerCountdownBinding(
                listContainer,
                primaryList,
                headerText,
                listContainer,
                secondaryList,
                countdownView,
                actionButton,
                labelOne,
                labelTwo
        );
    }
}
