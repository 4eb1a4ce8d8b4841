/*
 * Binds the image card layout: inflate builds it, and bind resolves an image, two text views and
 * an action button beneath the root, which is also exposed as cardLayout. bind throws
 * NullPointerException naming the first missing ID. The private constructor only stores what bind
 * gives it.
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
 * Type-safe binding for imagebutton_layout_chose.xml
 */
public final class ImageCardBinding {
    /**
     * Same object as cardLayout, because bind passes the cast root for both parameters.
     */
    private final ConstraintLayout rootView;

    // Layout
    public final ConstraintLayout cardLayout;

    // Content
    public final AppCompatImageView imageView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    // Action
    public final MaterialButton actionButton;

    private ImageCardBinding(ConstraintLayout rootView,
                             AppCompatImageView imageView,
                             AppCompatTextView titleText,
                             AppCompatTextView subtitleText,
                             ConstraintLayout cardLayout,
                             MaterialButton actionButton) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.cardLayout = cardLayout;
        this.actionButton = actionButton;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    public static ImageCardBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Inflates against parent without attaching, so the returned view is the layout root that
        // bind needs. parent must be non-null when attachToParent is true, because addView is then
        // called on it.
        View root = inflater.inflate(R.layout.imagebutton_layout_chose, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View root) {
        // A view with this ID but a type other than AppCompatImageView throws ClassCastException
        // on assignment, rather than the NullPointerException below.
        AppCompatImageView imageView = ViewBindings.findChildViewById(root, R.id.image_card);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.image_card));
        }

        AppCompatTextView titleText = ViewBindings.findChildViewById(root, R.id.text_card_title);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_card_title));
        }

        AppCompatTextView subtitleText = ViewBindings.findChildViewById(root, R.id.text_card_subtitle);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.text_card_subtitle));
        }

        // Reached only after the image and both text views are found. A root that is not a
        // ConstraintLayout then throws ClassCastException.
        ConstraintLayout cardLayout = (ConstraintLayout) root;

        // Checked last, so a missing action button is reported only when every earlier ID is
        // present.
        MaterialButton actionButton = ViewBindings.findChildViewById(root, R.id.button_card_action);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    root.getResources().getResourceName(R.id.button_card_action));
        }

        return new ImageCardBinding(
                cardLayout,
                imageView,
                titleText,
                subtitleText,
                cardLayout,
                actionButton
        );
    }
}
