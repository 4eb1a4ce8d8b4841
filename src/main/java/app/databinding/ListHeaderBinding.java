/*
 * Binds an already inflated list layout whose root is a LinearLayoutCompat, giving access to a
 * divider, a title and a RecyclerView. There is no inflate method. bind looks up each child by ID,
 * fails on the first one missing, and casts the root when building the instance.
 */
package app.databinding;

import app.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for recyclercardview_layout.xml
 */
public final class ListHeaderBinding {
    /**
     * Uses the fully qualified LinearLayoutCompat type, since that class is not imported. The cast
     * in bind runs after all three lookups.
     */
    private final androidx.appcompat.widget.LinearLayoutCompat rootView;

    public final RecyclerView itemList;

    // Header views
    public final AppCompatTextView titleText;
    public final View divider;

    private ListHeaderBinding(androidx.appcompat.widget.LinearLayoutCompat rootView,
                              View divider,
                              AppCompatTextView titleText,
                              RecyclerView itemList) {
        this.rootView = rootView;
        this.divider = divider;
        this.titleText = titleText;
        this.itemList = itemList;
    }

    public androidx.appcompat.widget.LinearLayoutCompat getRootView() {
        return rootView;
    }

    @NonNull
    public static ListHeaderBinding bind(@NonNull View root) {
        // The divider is looked up as a plain View, so any view type with this ID is accepted.
        View divider = ViewBindings.findChildViewById(root, R.id.view_divider);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.view_divider));
        }

        AppCompatTextView titleText = ViewBindings.findChildViewById(root, R.id.text_list_title);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_list_title));
        }

        RecyclerView itemList = ViewBindings.findChildViewById(root, R.id.list_items);
        if (itemList == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.list_items));
        }

        // Throws ClassCastException if root is not a LinearLayoutCompat, but only after the three
        // children are found.
        return new ListHeaderBinding(
                (androidx.appcompat.widget.LinearLayoutCompat) root,
                divider,
                titleText,
                itemList
        );
    }
}
