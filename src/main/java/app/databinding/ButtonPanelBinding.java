/*
 * Holds direct references to the views of the button panel layout so callers can reach them
 * without repeated lookups. inflate builds the layout and hands its root to bind. bind looks up
 * each child by ID, throws when one is absent, and passes the results to the private constructor.
 * The root ConstraintLayout is stored twice, as the private root and as panelLayout, so both name
 * the same object. Instances are made only through bind, which inflate also calls.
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

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

/**
 * Type-safe binding for buttonpanel_layout.xml
 */
public final class ButtonPanelBinding {
    /**
     * Same instance as panelLayout, because bind passes the cast root for both constructor
     * arguments.
     */
    private final ConstraintLayout rootView;

    // Panel layout
    public final ConstraintLayout panelLayout;

    public final AppCompatImageView imageView;

    // Content views
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    // Button
    public final MaterialButton button;

    private ButtonPanelBinding(ConstraintLayout rootView,
                               MaterialButton button,
                               AppCompatImageView imageView,
                               ConstraintLayout panelLayout,
                               AppCompatImageView iconView,
                               AppCompatTextView titleText,
                               AppCompatTextView subtitleText) {
        this.rootView = rootView;
        this.button = button;
        this.imageView = imageView;
        this.panelLayout = panelLayout;
        this.iconView = iconView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // The parent is passed so the inflater can build layout params for it. attachToRoot stays
        // false so the returned view is the layout root rather than the parent, and bind needs
        // that root. parent must be non-null when attachToParent is true, because addView is then
        // called on it.
        View root = inflater.inflate(R.layout.buttonpanel_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonPanelBinding bind(@NonNull View root) {
        // Each lookup returns null when no view under root has the ID. A view with the ID but a
        // different type fails with ClassCastException at this assignment instead.
        MaterialButton button = ViewBindings.findChildViewById(root, R.id.button_panel);
        if (button == null) {
            // The message carries the full resource name of the missing ID, so the absent layout
            // entry can be identified from the exception alone.
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_panel));
        }

        AppCompatImageView imageView = ViewBindings.findChildViewById(root, R.id.image_panel_bg);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.image_panel_bg));
        }

        // The root itself is cast rather than looked up. A root that is not a ConstraintLayout
        // throws ClassCastException here, but only after the button and background checks have
        // passed.
        ConstraintLayout panelLayout = (ConstraintLayout) root;

        AppCompatImageView iconView = ViewBindings.findChildViewById(root, R.id.image_panel_icon);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.image_panel_icon));
        }

        AppCompatTextView titleText = ViewBindings.findChildViewById(root, R.id.text_panel_title);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_panel_title));
        }

        AppCompatTextView subtitleText = ViewBindings.findChildViewById(root, R.id.text_panel_subtitle);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_panel_subtitle));
        }

        return new ButtonPanelBinding(
                panelLayout,
                button,
                imageView,
                panelLayout,
                iconView,
                titleText,
                subtitleText
        );
    }
}
