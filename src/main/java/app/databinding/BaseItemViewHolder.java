/*
 * Holds typed references to the views of the base_item_view_holder layout so callers need not look
 * them up by id. inflate creates the layout and hands its root to bind, which finds each required
 * child in a fixed order and either builds the holder or throws, naming the first missing id. The
 * root must be a FrameLayout, and it is stored twice, as root and as wrapper.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

public final class BaseItemViewHolder {
  /**
   * Same object as wrapper, because bind passes the cast root view for both.
   */
  private final FrameLayout root;

  public final View backgroundView;

  public final View overlayView;

  public final FrameLayout contentLayout;

  public final AppCompatTextView titleText;

  public final AppCompatImageView iconImage;

  public final FragmentContainerView fragmentContainer;

  public final FrameLayout wrapper;

  public final FrameLayout footer;

  /**
   * Private, so bind is the only way to build a holder, and every view it receives has already
   * passed its null check.
   */
  private BaseItemViewHolder(FrameLayout root, View backgroundView, View overlayView,
      FrameLayout contentLayout, AppCompatTextView titleText, AppCompatImageView iconImage,
      FragmentContainerView fragmentContainer, FrameLayout wrapper, FrameLayout footer) {
    this.root = root;
    this.backgroundView = backgroundView;
    this.overlayView = overlayView;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.fragmentContainer = fragmentContainer;
    this.wrapper = wrapper;
    this.footer = footer;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static BaseItemViewHolder inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here still lets a non-null parent supply layout params, while the attach is
    // done by addView below. With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.base_item_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BaseItemViewHolder bind(View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each id is set before its lookup, so on a break id names the view that failed. If title_text
    // and footer are both absent, the message names title_text because it is checked first.
    missingId: {
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, R.id.background_view);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, R.id.overlayView);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_container);
      if (fragmentContainer == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException rather than the
      // missing-view message.
      FrameLayout wrapper = (FrameLayout) rootView;

      id = R.id.footer;
      FrameLayout footer = ViewBindings.findChildViewById(rootView, R.id.footer);
      if (footer == null) {
        break missingId;
      }

      return new BaseItemViewHolder(wrapper, backgroundView, overlayView, contentLayout,
          titleText, iconImage, fragmentContainer, wrapper, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
