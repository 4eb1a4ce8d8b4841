/*
 * Binds a FrameLayout root that holds a RecyclerView, an ErrorView and a SubscriptionView, all of
 * them required. inflate creates the layout and forwards it to bind, which checks the three
 * children in order and throws a NullPointerException naming the first one that is absent. The
 * error and subscription views use the same IDs as in RefreshableListBinding and SwipeListBinding,
 * while the list has an ID of its own.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.SubscriptionView;

public final class RecyclerErrorBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    public final SubscriptionView subscriptionView;

    public final ErrorView errorView;

    /**
     * Each parameter has a distinct type, so swapped arguments fail to compile. The differing
     * field order has no effect.
     */
    private RecyclerErrorBinding(final FrameLayout rootView, final RecyclerView recyclerView,
            final ErrorView errorView, final SubscriptionView subscriptionView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.subscriptionView = subscriptionView;
        this.errorView = errorView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static RecyclerErrorBinding bind(final View rootView) {
        int id;
        missingId: {
            // Setting id before the lookup lets the error path name this view if the search
            // returns null.
            id = 2131427668;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131427872;
            ErrorView errorView = (ErrorView) ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = 2131428497;
            SubscriptionView subscriptionView = (SubscriptionView) ViewBindings.findChildViewById(rootView, id);
            if (subscriptionView == null) {
                break missingId;
            }

            // The root is cast only after all three children are found, so a root that is not a
            // FrameLayout throws ClassCastException instead of the missing-view error.
            return new RecyclerErrorBinding((FrameLayout) rootView, recyclerView, errorView, subscriptionView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RecyclerErrorBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the new view itself for bind. A null parent with attachToParent
        // true throws at addView.
        View view = inflater.inflate(2131623992, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
