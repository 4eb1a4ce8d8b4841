/*
 * Binds a FrameLayout root that holds a RecyclerView, an ErrorView, a SubscriptionView and an
 * ExtendedSwipeRefreshLayout, all of them required. inflate creates the layout, adds it to a
 * parent if asked and passes it to bind. bind checks the four children in a fixed order and throws
 * a NullPointerException naming the first one missing. Apart from the recycler ID, bind looks up
 * the same IDs as SwipeListBinding, but unlike that class it keeps no field that refers to the
 * root.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;

public final class RefreshableListBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    public final SubscriptionView subscriptionView;

    public final ErrorView errorView;

    public final ExtendedSwipeRefreshLayout refreshLayout;

    /**
     * Each parameter has its own type, so the compiler catches swapped arguments. Fields are
     * assigned once each, so their order does not matter.
     */
    private RefreshableListBinding(final FrameLayout rootView, final RecyclerView recyclerView,
            final ErrorView errorView, final SubscriptionView subscriptionView,
            final ExtendedSwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.subscriptionView = subscriptionView;
        this.refreshLayout = refreshLayout;
        this.errorView = errorView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static RefreshableListBinding bind(final View rootView) {
        int id;
        // Each required lookup stores its ID in id first, so a break carries the failing ID to the
        // exception below.
        missingId: {
            id = 2131427812;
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

            // Example: when every child except the refresh layout exists, the first three lookups
            // pass, this one returns null, and the message names the refresh layout's ID.
            id = 2131428505;
            ExtendedSwipeRefreshLayout refreshLayout = (ExtendedSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all lookups succeed, so a root of the
            // wrong type surfaces as ClassCastException rather than NullPointerException.
            return new RefreshableListBinding((FrameLayout) rootView, recyclerView, errorView, subscriptionView,
                    refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RefreshableListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the inflated view instead of the parent while keeping the parent's
        // layout params. Attaching requires a non-null parent.
        View view = inflater.inflate(2131623993, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
