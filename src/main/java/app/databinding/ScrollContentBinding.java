/*
 * Binds the scroll content layout: inflate builds it, and bind resolves two buttons, an icon, two
 * text views and a footer beneath a NestedScrollView root. bind throws NullPointerException naming
 * the first missing ID. The root is exposed both privately and as contentScroll, which name the
 * same object.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for scroll_content.xml
 */
public final class ScrollContentBinding {
    /**
     * Same instance as contentScroll, because bind passes the cast root to both parameters.
     */
    private final NestedScrollView rootView;

    // Scroll view
    public final NestedScrollView contentScroll;

    // Title and icon
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    // Footer
    public final ConstraintLayout footer;

    // Buttons
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;

    private ScrollContentBinding(NestedScrollView rootView,
                                 MaterialButton primaryButton,
                                 AppCompatImageView iconView,
                                 AppCompatTextView titleText,
                                 NestedScrollView contentScroll,
                                 MaterialButton secondaryButton,
                                 AppCompatTextView subtitleText,
                                 ConstraintLayout footer) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.iconView = iconView;
        this.titleText = titleText;
        this.contentScroll = contentScroll;
        this.secondaryButton = secondaryButton;
        this.subtitleText = subtitleText;
        this.footer = footer;
    }

    public NestedScrollView getRootView() {
        return rootView;
    }

    public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Inflating against parent without attaching keeps the returned view as the layout root
        // for bind. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.scroll_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollContentBinding bind(@NonNull View root) {
        MaterialButton primaryButton = ViewBindings.findChildViewById(root, R.id.button_primary);
        if (primaryButton == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_primary));
        }

        // Looked up by the same image_card ID that ImageCardBinding uses, though stored here as
        // iconView. The title and subtitle lookups below likewise share that binding's IDs.
        AppCompatImageView iconView = ViewBindings.findChildViewById(root, R.id.image_card);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.image_card));
        }

        AppCompatTextView titleText = ViewBindings.findChildViewById(root, R.id.text_card_title);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_card_title));
        }

        // Cast after the first three lookups pass. A root that is not a NestedScrollView throws
        // ClassCastException here, before the secondary button is checked.
        NestedScrollView contentScroll = (NestedScrollView) root;

        MaterialButton secondaryButton = ViewBindings.findChildViewById(root, R.id.button_secondary);
        if (secondaryButton == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_secondary));
        }

        AppCompatTextView subtitleText = ViewBindings.findChildViewById(root, R.id.text_card_subtitle);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_card_subtitle));
        }

        // footer must be a ConstraintLayout under the scroll view. A different type with this ID
        // throws ClassCastException, and a missing ID throws NullPointerException.
        ConstraintLayout footer = ViewBindings.findChildViewById(root, R.id.footer);
        if (footer == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.footer));
        }

        // Arguments follow the lookup order in bind, with contentScroll passed first as the root
        // and again in its own position.
        return new ScrollContentBinding(
                contentScroll,
                primaryButton,
                iconView,
                titleText,
                contentScroll,
                secondaryButton,
                subtitleText,
                footer
        );
    }
}
