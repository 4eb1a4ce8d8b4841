/*
 * Gives typed access to the views of the home_screen layout, whose root is a ConstraintLayout. The
 * layout holds a tab layout, a ViewPager2, an ErrorView, a card, several buttons and text views,
 * and two LinearLayouts. inflate creates the layout and passes it to bind. bind resolves fifteen
 * references one by one and throws NullPointerException naming the first id it cannot find. The
 * private constructor only stores the results, so an instance always has every view present.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.fenrivex.presentation.common.views.ErrorView;

import androidx.viewbinding.ViewBindings;

public final class HomeScreenBinding {
  /**
   * Returned by getRoot; it is the view given to bind.
   */
  private final ConstraintLayout rootView;

  /**
   * Found under the id contentLayout, a descendant of the root rather than the root itself.
   */
  public final ConstraintLayout contentLayout;

  public final AppCompatImageView imageView;

  /**
   * Found under the id homeTabLayout.
   */
  public final TabLayout tabLayout;

  public final ErrorView errorView;

  public final MaterialButton primaryButton;

  /**
   * A ConstraintLayout Guideline found under the id guideline.
   */
  public final Guideline guideline;

  public final AppCompatTextView titleText;

  public final MaterialButton secondaryButton;

  public final MaterialCardView card;

  /**
   * Not looked up by id: it is the root view itself, so innerLayout, getRoot() and rootView all
   * refer to one object.
   */
  public final ConstraintLayout innerLayout;

  public final MaterialButton actionButton;

  /**
   * Found under the id subscriptionView and typed as a LinearLayout, so that id must name a
   * LinearLayout in this layout or the assignment in bind fails with ClassCastException.
   */
  public final LinearLayout listLayout;

  /**
   * A ViewPager2 found under the id homePager.
   */
  public final ViewPager2 pager;

  public final AppCompatTextView footerText;

  /**
   * Found under the id footerLayout; the last lookup bind performs.
   */
  public final LinearLayout footerLayout;

  /**
   * Private, so bind is the only place an instance is made and every argument has already been
   * checked for null there.
   */
  private HomeScreenBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout contentLayout,
      @NonNull final AppCompatImageView imageView, @NonNull final TabLayout tabLayout,
      @NonNull final ErrorView errorView, @NonNull final MaterialButton primaryButton,
      @NonNull final Guideline guideline, @NonNull final AppCompatTextView titleText,
      @NonNull final MaterialButton secondaryButton, @NonNull final MaterialCardView card,
      @NonNull final ConstraintLayout innerLayout,
      @NonNull final MaterialButton actionButton, @NonNull final LinearLayout listLayout,
      @NonNull final ViewPager2 pager, @NonNull final AppCompatTextView footerText,
      @NonNull final LinearLayout footerLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
    this.tabLayout = tabLayout;
    this.errorView = errorView;
    this.primaryButton = primaryButton;
    this.guideline = guideline;
    this.titleText = titleText;
    this.secondaryButton = secondaryButton;
    this.card = card;
    this.innerLayout = innerLayout;
    this.actionButton = actionButton;
    this.listLayout = listLayout;
    this.pager = pager;
    this.footerText = footerText;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null. The root is inflated detached so its layout
   * params come from parent, then added.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.home_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast on a layout that does not match this binding. For example, a layout missing both
   * homeTabLayout and footerLayout reports only homeTabLayout, because it is looked up earlier.
   */
  @NonNull
  public static HomeScreenBinding bind(@NonNull final View rootView) {
    // Each lookup searches below rootView, so an id placed on the root itself is not found this
    // way.
    final ConstraintLayout contentLayout = ViewBindings.<ConstraintLayout>findChildViewById(rootView, R.id.contentLayout);
    if (contentLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.contentLayout)));
    }
    final AppCompatImageView imageView = ViewBindings.<AppCompatImageView>findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.imageView)));
    }
    // The field name differs from the id; search for homeTabLayout when changing the layout.
    final TabLayout tabLayout = ViewBindings.<TabLayout>findChildViewById(rootView, R.id.homeTabLayout);
    if (tabLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.homeTabLayout)));
    }
    final ErrorView errorView = ViewBindings.<ErrorView>findChildViewById(rootView, R.id.errorView);
    if (errorView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.errorView)));
    }
    final MaterialButton primaryButton = ViewBindings.<MaterialButton>findChildViewById(rootView, R.id.primaryButton);
    if (primaryButton == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.primaryButton)));
    }
    final Guideline guideline = ViewBindings.<Guideline>findChildViewById(rootView, R.id.guideline);
    if (guideline == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.guideline)));
    }
    final AppCompatTextView titleText = ViewBindings.<AppCompatTextView>findChildViewById(rootView, R.id.titleText);
    if (titleText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleText)));
    }
    final MaterialButton secondaryButton = ViewBindings.<MaterialButton>findChildViewById(rootView, R.id.secondaryButton);
    if (secondaryButton == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.secondaryButton)));
    }
    final MaterialCardView card = ViewBindings.<MaterialCardView>findChildViewById(rootView, R.id.card);
    if (card == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.card)));
    }
    // The root is reused here with a cast and no lookup. A root that is not a ConstraintLayout
    // throws ClassCastException at this point, after the first nine lookups succeed.
    final ConstraintLayout innerLayout = (ConstraintLayout) rootView;
    final MaterialButton actionButton = ViewBindings.<MaterialButton>findChildViewById(rootView, R.id.actionButton);
    if (actionButton == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.actionButton)));
    }
    // The id subscriptionView is read as a LinearLayout here, so its type in home_screen must stay
    // a LinearLayout.
    final LinearLayout listLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, R.id.subscriptionView);
    if (listLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.subscriptionView)));
    }
    // Found under homePager, not pager.
    final ViewPager2 pager = ViewBindings.<ViewPager2>findChildViewById(rootView, R.id.homePager);
    if (pager == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.homePager)));
    }
    final AppCompatTextView footerText = ViewBindings.<AppCompatTextView>findChildViewById(rootView, R.id.footerText);
    if (footerText == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.footerText)));
    }
    final LinearLayout footerLayout = ViewBindings.<LinearLayout>findChildViewById(rootView, R.id.footerLayout);
    if (footerLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.footerLayout)));
    }

    // rootView is cast again for the root field; the earlier cast has already proved it is a
    // ConstraintLayout.
    return new HomeScreenBinding((ConstraintLayout) rootView, contentLayout, imageView, tabLayout, errorView, primaryButton, guideline, titleText, secondaryButton, card, innerLayout, actionButton, listLayout, pager, footerText, footerLayout);
  }
}
