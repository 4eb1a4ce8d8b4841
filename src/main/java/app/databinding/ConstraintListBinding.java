/*
 * Looks up child views of a ConstraintLayout root by resource ID and keeps them in final public
 * fields, so callers can reach them without searching again. inflate creates the layout under a
 * parent and passes the new view to bind, and bind can also be called on a view that is already
 * inflated. The recycler, title text and header guideline are required, and bind throws a
 * NullPointerException naming the first one it cannot find. The item layout and the footer may be
 * absent.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

public final class ConstraintListBinding {
    private final ConstraintLayout rootView;

    /**
     * Null when the layout has no child with the item ID; otherwise it is the result of
     * GuidelineTextBinding.bind on that child, so callers must check it before use.
     */
    public final GuidelineTextBinding itemLayout;

    public final RecyclerView recyclerView;

    /**
     * This is the root itself, cast to ConstraintLayout, so it and getRoot() return the same
     * object.
     */
    public final ConstraintLayout container;

    public final TextView titleText;

    public final Guideline headerGuideline;

    public final View footerView;

    private ConstraintListBinding(final ConstraintLayout rootView, final RecyclerView recyclerView,
            final ConstraintLayout container, final TextView titleText,
            final Guideline headerGuideline, final GuidelineTextBinding itemLayout,
            final View footerView) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.recyclerView = recyclerView;
        this.container = container;
        this.titleText = titleText;
        this.headerGuideline = headerGuideline;
        this.footerView = footerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ConstraintListBinding bind(final View rootView) {
        int id;
        // Each required lookup stores its ID in id first and breaks out of this block on a miss,
        // so the code after the block always holds the ID of the view that was missing.
        missingId: {
            id = 2131427824;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast instead of looked up because ViewBindings.findChildViewById
            // searches only below the root. A root of another type throws ClassCastException here,
            // before the title and guideline lookups run.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = 2131427858;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131427960;
            Guideline headerGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (headerGuideline == null) {
                break missingId;
            }

            // optional views, may be null
            View itemLayout = ViewBindings.findChildViewById(rootView, 2131427962);
            // The optional lookups never set id, so a missing item layout or footer can never
            // reach the exception below.
            GuidelineTextBinding binding_itemLayout = itemLayout != null ? GuidelineTextBinding.bind(itemLayout) : null;
            View footerView = ViewBindings.findChildViewById(rootView, 2131428563);

            return new ConstraintListBinding((ConstraintLayout) rootView, recyclerView, container, titleText,
                    headerGuideline, binding_itemLayout, footerView);
        }
        // getResourceName turns the stored ID into its package:type/name text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ConstraintListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false, parent still supplies layout params, but the inflater returns
        // the new view rather than the parent, which is the view bind needs. addView runs only
        // when asked, and a null parent with attachToParent true throws there.
        View view = inflater.inflate(2131623994, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
