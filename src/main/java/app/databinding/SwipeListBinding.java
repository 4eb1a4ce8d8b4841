/*
 * Binds a FrameLayout root that holds a RecyclerView, an ErrorView, a SubscriptionView and an
 * ExtendedSwipeRefreshLayout, and also exposes the root as a frame container. inflate builds the
 * layout and passes it to bind, which looks up the four required children by ID in order. A
 * missing child ends the lookup with a NullPointerException naming its resource. The frame
 * container and getRoot() refer to the same object.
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

public final class SwipeListBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    public final SubscriptionView subscriptionView;

    /**
     * Not a child view: it is the root, cast to FrameLayout, so changes made through it affect the
     * same view that getRoot() returns.
     */
    public final FrameLayout frameContainer;

    public final ErrorView errorView;

    public final ExtendedSwipeRefreshLayout refreshLayout;

    /**
     * The error view and the container come before the subscription view here. Every parameter
     * type differs except the two FrameLayout ones, rootView and frameContainer, which receive the
     * same object.
     */
    private SwipeListBinding(final FrameLayout rootView, final RecyclerView recyclerView,
            final ErrorView errorView, final FrameLayout frameContainer,
            final SubscriptionView subscriptionView, final ExtendedSwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.subscriptionView = subscriptionView;
        this.frameContainer = frameContainer;
        this.errorView = errorView;
        this.refreshLayout = refreshLayout;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SwipeListBinding bind(final View rootView) {
        int id;
        missingId: {
            // The ID is stored before the lookup so a null result can be reported by name after
            // the break.
            id = 2131427732;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131427872;
            ErrorView errorView = (ErrorView) ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            // This cast sits between lookups and does not touch id. A root of the wrong type
            // throws ClassCastException here, before the subscription and refresh lookups run.
            FrameLayout frameContainer = (FrameLayout) rootView;

            id = 2131428497;
            SubscriptionView subscriptionView = (SubscriptionView) ViewBindings.findChildViewById(rootView, id);
            if (subscriptionView == null) {
                break missingId;
            }

            id = 2131428505;
            ExtendedSwipeRefreshLayout refreshLayout = (ExtendedSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // rootView is cast a second time to fill the root field, giving the same object
            // already held in frameContainer.
            return new SwipeListBinding((FrameLayout) rootView, recyclerView, errorView, frameContainer,
                    subscriptionView, refreshLayout);
        }
        // getResourceName turns the failing ID into package:type/name text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SwipeListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view and returns the view itself for
        // bind. A null parent with attachToParent true throws at addView.
        View view = inflater.inflate(2131623996, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
