/*
 * Binds a FrameLayout screen that holds images, text views, many buttons, three dividers, nested
 * frames, a scroll container and an overflow list, and exposes each view as a final public field.
 * bind looks up every view by resource ID below the root, in ascending ID order. Every view is
 * required except the single guideline. The first missing view ends the search with a
 * NullPointerException that names its resource. inflate creates the layout, adds it to a parent if
 * asked and then calls bind, so both ways of building a binding run the same checks. Once built,
 * the binding never queries the hierarchy again, and its fields keep pointing at the views found
 * at bind time.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.fenrivex.presentation.common.views.recycler.RecyclerViewOverflow;

public final class ReaderPageBinding {
    /**
     * The FrameLayout passed to bind and returned by getRoot(). Unlike several other bindings in
     * this package, no public field here refers to the root.
     */
    private final FrameLayout rootView;

    /**
     * The three divider fields are typed as plain View, so their lookups need no cast, and any
     * view class with the matching ID is accepted.
     */
    public final View dividerOne;

    public final View dividerThree;

    public final View dividerTwo;

    public final LinearLayout buttonRow;

    public final AppCompatImageButton closeButton;

    /**
     * This is one of several MaterialButton fields, and each is bound to its own ID. The type
     * alone does not tell them apart, so use the field that matches the intended ID.
     */
    public final MaterialButton actionButton;

    public final AppCompatImageView badgeImage;

    public final FrameLayout contentFrame;

    public final AppCompatTextView captionText;

    public final TextView footerText;

    public final MaterialButton footerButton;

    public final AppCompatImageView headerImage;

    public final AppCompatImageView iconView;

    /**
     * The only field in this binding that can be null, so code that positions views against it
     * must check it first.
     */
    public final Guideline layoutGuideline;

    public final TextView labelView;

    public final FrameLayout overlayFrame;

    public final AppCompatImageView panelIcon;

    public final FrameLayout panelFrame;

    public final MaterialButton panelButton;

    /**
     * Declared as RecyclerViewOverflow, so the child with this ID must be that class or a
     * subclass. Any other class fails the cast in bind with ClassCastException, not with the
     * missing-view message.
     */
    public final RecyclerViewOverflow overflowMenu;

    public final AppCompatImageView coverImage;

    public final MaterialButton extraButton;

    public final MaterialButton primaryButton;

    public final AppCompatTextView summaryText;

    public final MaterialButton secondaryButton;

    public final MaterialButton tertiaryButton;

    public final AppCompatImageView sheetIcon;

    public final FrameLayout sheetContainer;

    public final FrameLayout sheetFrame;

    public final TextView subtitleView;

    public final AppCompatTextView titleText;

    public final MaterialButton sheetButton;

    /**
     * Found through the same child search as the rest, so it must be a descendant of the root, not
     * the root itself.
     */
    public final NestedScrollView scrollContainer;

    /**
     * The parameters follow bind's lookup order rather than the field order. Many of them share a
     * type, such as MaterialButton, AppCompatImageView and FrameLayout, so reordered arguments
     * still compile and bind the wrong views. Change this list and the call in bind together.
     */
    private ReaderPageBinding(final FrameLayout rootView, final AppCompatImageView headerImage,
            final AppCompatTextView titleText, final NestedScrollView scrollContainer,
            final AppCompatImageView coverImage, final MaterialButton primaryButton,
            final FrameLayout contentFrame, final TextView subtitleView,
            final AppCompatTextView captionText, final TextView labelView,
            final View dividerOne, final View dividerTwo, final View dividerThree,
            final AppCompatImageButton closeButton, final TextView footerText,
            final Guideline layoutGuideline, final MaterialButton actionButton,
            final LinearLayout buttonRow, final MaterialButton secondaryButton,
            final AppCompatImageView iconView, final MaterialButton tertiaryButton,
            final FrameLayout overlayFrame, final AppCompatTextView summaryText,
            final RecyclerViewOverflow overflowMenu, final MaterialButton extraButton,
            final AppCompatImageView badgeImage, final MaterialButton footerButton,
            final FrameLayout panelFrame, final AppCompatImageView panelIcon,
            final MaterialButton panelButton, final FrameLayout sheetFrame,
            final AppCompatImageView sheetIcon, final MaterialButton sheetButton,
            final FrameLayout sheetContainer) {
        // Each final field is assigned once from its parameter, so the assignment order, which
        // differs from the parameter order, has no effect.
        this.rootView = rootView;
        this.dividerOne = dividerOne;
        this.dividerThree = dividerThree;
        this.dividerTwo = dividerTwo;
        this.buttonRow = buttonRow;
        this.closeButton = closeButton;
        this.actionButton = actionButton;
        this.badgeImage = badgeImage;
        this.contentFrame = contentFrame;
        this.captionText = captionText;
        this.footerText = footerText;
        this.footerButton = footerButton;
        this.headerImage = headerImage;
        this.iconView = iconView;
        this.layoutGuideline = layoutGuideline;
        this.labelView = labelView;
        this.overlayFrame = overlayFrame;
        this.panelIcon = panelIcon;
        this.panelFrame = panelFrame;
        this.panelButton = panelButton;
        this.overflowMenu = overflowMenu;
        this.coverImage = coverImage;
        this.extraButton = extraButton;
        this.primaryButton = primaryButton;
        this.summaryText = summaryText;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.sheetIcon = sheetIcon;
        this.sheetContainer = sheetContainer;
        this.sheetFrame = sheetFrame;
        this.subtitleView = subtitleView;
        this.titleText = titleText;
        this.sheetButton = sheetButton;
        this.scrollContainer = scrollContainer;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * For each required view, bind writes the ID into id, looks it up and breaks on null. Adding a
     * required view means following the same three steps in that order. Otherwise, a miss would
     * report whichever ID was stored last.
     */
    public static ReaderPageBinding bind(final View rootView) {
        int id;
        // A break out of this labeled block skips the constructor and falls through to the error
        // path, with id still set to the failed lookup.
        missingId: {
            id = 2131427377;
            // A view that is found but is not an AppCompatImageView fails this cast with
            // ClassCastException. The missing-view message covers only the null case.
            AppCompatImageView headerImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = 2131427379;
            AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131427380;
            NestedScrollView scrollContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = 2131427381;
            AppCompatImageView coverImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = 2131427382;
            MaterialButton primaryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            // Example: if the content frame is absent, the first five lookups succeed, this one
            // returns null, and the exception names the content frame's ID. Later views are never
            // searched, so only the first missing view is ever reported.
            id = 2131427383;
            FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = 2131427609;
            TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = 2131427681;
            AppCompatTextView captionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131427786;
            TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = 2131427794;
            // No cast is needed because the divider field is a plain View. Presence is the only
            // requirement.
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }

            id = 2131427799;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = 2131427805;
            View dividerThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerThree == null) {
                break missingId;
            }

            id = 2131427844;
            AppCompatImageButton closeButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = 2131427898;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // optional view, may be null
            Guideline layoutGuideline = (Guideline) ViewBindings.findChildViewById(rootView, 2131427941);

            // The guideline lookup above leaves id at the footer text's ID. That value is never
            // reported, because this assignment replaces it before any later break.
            id = 2131428089;
            MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = 2131428090;
            LinearLayout buttonRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttonRow == null) {
                break missingId;
            }

            id = 2131428093;
            MaterialButton secondaryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131428295;
            AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = 2131428296;
            MaterialButton tertiaryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (tertiaryButton == null) {
                break missingId;
            }

            id = 2131428297;
            FrameLayout overlayFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = 2131428304;
            AppCompatTextView summaryText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = 2131428308;
            // The cast to RecyclerViewOverflow runs only when a view with this ID exists. A view
            // of another class throws ClassCastException here and skips the remaining lookups.
            RecyclerViewOverflow overflowMenu = (RecyclerViewOverflow) ViewBindings.findChildViewById(rootView, id);
            if (overflowMenu == null) {
                break missingId;
            }

            id = 2131428332;
            MaterialButton extraButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (extraButton == null) {
                break missingId;
            }

            id = 2131428425;
            AppCompatImageView badgeImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = 2131428431;
            MaterialButton footerButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (footerButton == null) {
                break missingId;
            }

            id = 2131428432;
            FrameLayout panelFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (panelFrame == null) {
                break missingId;
            }

            id = 2131428501;
            AppCompatImageView panelIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (panelIcon == null) {
                break missingId;
            }

            id = 2131428503;
            MaterialButton panelButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (panelButton == null) {
                break missingId;
            }

            // The last lookups are required too, so a missing sheet frame, icon, button or
            // container aborts the whole bind even though all the earlier views were found.
            id = 2131428504;
            FrameLayout sheetFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (sheetFrame == null) {
                break missingId;
            }

            id = 2131428520;
            AppCompatImageView sheetIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (sheetIcon == null) {
                break missingId;
            }

            id = 2131428521;
            MaterialButton sheetButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (sheetButton == null) {
                break missingId;
            }

            id = 2131428522;
            FrameLayout sheetContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (sheetContainer == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only here, after every lookup. A root of the wrong
            // type therefore throws ClassCastException only when all the required children were
            // found. Otherwise the missing-view exception comes first.
            return new ReaderPageBinding((FrameLayout) rootView, headerImage, titleText, scrollContainer, coverImage,
                    primaryButton, contentFrame, subtitleView, captionText, labelView, dividerOne, dividerTwo,
                    dividerThree, closeButton, footerText, layoutGuideline, actionButton, buttonRow, secondaryButton,
                    iconView, tertiaryButton, overlayFrame, summaryText, overflowMenu, extraButton, badgeImage,
                    footerButton, panelFrame, panelIcon, panelButton, sheetFrame, sheetIcon, sheetButton,
                    sheetContainer);
        }
        // getResourceName converts the stored ID into package:type/name text so the message names
        // the resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ReaderPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root, which bind casts to
        // FrameLayout. If the inflater attached the view itself, it would return the parent
        // instead. The parent is used only for layout params and, when attachToParent is true, for
        // addView, which throws if the parent is null.
        View view = inflater.inflate(2131623990, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
