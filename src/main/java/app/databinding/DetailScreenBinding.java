/*
 * Binds a detail layout rooted at a FrameLayout, exposing buttons, text, image, list, scroll,
 * chip, subscription and refresh views, plus two nested RecyclerCountdownBinding sections, as
 * final fields. inflate creates the tree from a fixed layout resource and passes it to bind. bind
 * looks up every child by ID in ascending ID order. Most lookups are required and abort with a
 * NullPointerException naming the first absent ID. Six lookups are optional and pass their result,
 * possibly null, straight into the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.ExpandableTextView;
import com.fenrivex.presentation.common.views.ExtendedChipGroup;
import com.fenrivex.presentation.common.views.ExtendedNestedScrollView;
import com.fenrivex.presentation.common.views.ExtendedSwipeRefreshLayout;
import com.fenrivex.presentation.common.views.SubscriptionView;
import com.fenrivex.presentation.common.views.loadingButton.LoadingImageButton;

public final class DetailScreenBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Optional: bind stores whatever the lookup returns without a null check, so this may be null
   * and must be tested before use.
   */
  @Nullable
  public final AppCompatTextView titleText;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final View divider;

  @NonNull
  public final View separator;

  @NonNull
  public final AppCompatImageButton closeButton;

  /**
   * Optional like titleText; null when no child carries this ID.
   */
  @Nullable
  public final Space spacer;

  @NonNull
  public final LoadingImageButton loadingButton;

  /**
   * Optional; bind does not check it, so it may be null.
   */
  @Nullable
  public final AppCompatTextView emptyText;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final MaterialButton retryButton;

  /**
   * Optional; may be null for the same reason as titleText.
   */
  @Nullable
  public final AppCompatTextView subtitleText;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ExpandableTextView descriptionText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ExtendedNestedScrollView scrollView;

  @NonNull
  public final AppCompatTextView priceText;

  /**
   * Optional barrier; bind never checks it, so code reading it must handle null.
   */
  @Nullable
  public final Barrier topBarrier;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Holds a nested binding rather than the raw view: bind first finds the section's root by ID,
   * then wraps it with RecyclerCountdownBinding.bind.
   */
  @NonNull
  public final RecyclerCountdownBinding infoSection;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final RecyclerCountdownBinding detailSection;

  /**
   * Optional like topBarrier; may be null.
   */
  @Nullable
  public final Barrier bottomBarrier;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  /**
   * Same FrameLayout as getRoot(), because bind casts the root instead of searching for it.
   */
  @NonNull
  public final FrameLayout frameThree;

  @NonNull
  public final ExtendedChipGroup chipGroup;

  @NonNull
  public final HorizontalScrollView chipScroll;

  @NonNull
  public final SubscriptionView subscriptionOne;

  @NonNull
  public final SubscriptionView subscriptionTwo;

  @NonNull
  public final ExtendedSwipeRefreshLayout refreshLayout;

  @NonNull
  public final FrameLayout containerLayout;

  /**
   * Parameters follow the order in which bind resolves the views, and each is stored unchanged.
   * The nullable parameters are exactly the lookups that bind leaves unchecked.
   */
  private DetailScreenBinding(@NonNull FrameLayout rootView, @Nullable AppCompatTextView titleText,
      @NonNull MaterialButton primaryButton, @NonNull View divider, @NonNull View separator,
      @NonNull AppCompatImageButton closeButton, @Nullable Space spacer,
      @NonNull LoadingImageButton loadingButton, @Nullable AppCompatTextView emptyText,
      @NonNull ErrorView errorView, @NonNull MaterialButton retryButton,
      @Nullable AppCompatTextView subtitleText, @NonNull View headerDivider,
      @NonNull MaterialCardView cardView, @NonNull AppCompatImageView imageView,
      @NonNull ExpandableTextView descriptionText, @NonNull RecyclerView recyclerView,
      @NonNull ExtendedNestedScrollView scrollView, @NonNull AppCompatTextView priceText,
      @Nullable Barrier topBarrier, @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerCountdownBinding infoSection, @NonNull AppCompatTextView footerText,
      @NonNull View footerDivider, @NonNull RecyclerCountdownBinding detailSection,
      @Nullable Barrier bottomBarrier, @NonNull MaterialButton actionButton,
      @NonNull MaterialButton secondaryButton, @NonNull FrameLayout frameOne,
      @NonNull FrameLayout frameTwo, @NonNull FrameLayout frameThree,
      @NonNull ExtendedChipGroup chipGroup, @NonNull HorizontalScrollView chipScroll,
      @NonNull SubscriptionView subscriptionOne, @NonNull SubscriptionView subscriptionTwo,
      @NonNull ExtendedSwipeRefreshLayout refreshLayout, @NonNull FrameLayout containerLayout) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.primaryButton = primaryButton;
    this.divider = divider;
    this.separator = separator;
    this.closeButton = closeButton;
    this.spacer = spacer;
    this.loadingButton = loadingButton;
    this.emptyText = emptyText;
    this.errorView = errorView;
    this.retryButton = retryButton;
    this.subtitleText = subtitleText;
    this.headerDivider = headerDivider;
    this.cardView = cardView;
    this.imageView = imageView;
    this.descriptionText = descriptionText;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.priceText = priceText;
    this.topBarrier = topBarrier;
    this.contentLayout = contentLayout;
    this.infoSection = infoSection;
    this.footerText = footerText;
    this.footerDivider = footerDivider;
    this.detailSection = detailSection;
    this.bottomBarrier = bottomBarrier;
    this.actionButton = actionButton;
    this.secondaryButton = secondaryButton;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.frameThree = frameThree;
    this.chipGroup = chipGroup;
    this.chipScroll = chipScroll;
    this.subscriptionOne = subscriptionOne;
    this.subscriptionTwo = subscriptionTwo;
    this.refreshLayout = refreshLayout;
    this.containerLayout = containerLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; it is attached below only when
    // asked, so parent must be non-null if attachToParent is true.
    View root = inflater.inflate(2131624003, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before every lookup, so a break leaves it at the ID of the first required
    // view that came back null.
    missingId: {
      id = 2131427387;
      // No null check because titleText is optional. A miss leaves it null and lookup continues,
      // and the next step overwrites id, so an optional miss never reaches the error message.
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = 2131427388;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131427582;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131427583;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = 2131427624;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131427744;
      // Optional like titleText; a null result is kept.
      Space spacer = ViewBindings.findChildViewById(rootView, id);

      id = 2131427814;
      LoadingImageButton loadingButton = ViewBindings.findChildViewById(rootView, id);
      if (loadingButton == null) {
        break missingId;
      }

      id = 2131427815;
      // Optional; null is passed through to the constructor.
      AppCompatTextView emptyText = ViewBindings.findChildViewById(rootView, id);

      id = 2131427872;
      ErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = 2131427914;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = 2131427915;
      // Optional; null is passed through to the constructor.
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);

      id = 2131427963;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = 2131428096;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = 2131428097;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131428098;
      ExpandableTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131428099;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131428101;
      ExtendedNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131428102;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = 2131428103;
      // Optional barrier; a null result does not stop binding.
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);

      id = 2131428104;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131428155;
      // The section root is fetched as a plain View and checked first, so a missing section
      // reports its own ID through the missing-ID path.
      View infoSection = ViewBindings.findChildViewById(rootView, id);
      if (infoSection == null) {
        break missingId;
      }
      // The nested bind runs inside the block. Anything it throws leaves bind directly instead of
      // going through the missing-ID message below.
      RecyclerCountdownBinding infoSectionBinding = RecyclerCountdownBinding.bind(infoSection);

      id = 2131428247;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131428248;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = 2131428317;
      View detailSection = ViewBindings.findChildViewById(rootView, id);
      if (detailSection == null) {
        break missingId;
      }
      // Wrapped the same way as infoSection, giving a second, independent RecyclerCountdownBinding
      // over a different child.
      RecyclerCountdownBinding detailSectionBinding = RecyclerCountdownBinding.bind(detailSection);

      id = 2131428318;
      // Optional like topBarrier; null is kept.
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);

      id = 2131428323;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131428324;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131428325;
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = 2131428327;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children, so the root itself is taken by cast.
      // A non-FrameLayout root throws ClassCastException here.
      FrameLayout frameThree = (FrameLayout) rootView;

      id = 2131428354;
      ExtendedChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = 2131428356;
      HorizontalScrollView chipScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipScroll == null) {
        break missingId;
      }

      id = 2131428492;
      SubscriptionView subscriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionOne == null) {
        break missingId;
      }

      id = 2131428497;
      // Uses the same ID as subscriptionView in BannerListBinding and ListScreenBinding2.
      // Likewise, errorView and refreshLayout share their IDs with those bindings.
      SubscriptionView subscriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTwo == null) {
        break missingId;
      }

      id = 2131428505;
      ExtendedSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = 2131428562;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded. The root is cast again for the private
      // root field, so rootView and frameThree are one object.
      return new DetailScreenBinding((FrameLayout) rootView, titleText, primaryButton, divider,
          separator, closeButton, spacer, loadingButton, emptyText, errorView, retryButton,
          subtitleText, headerDivider, cardView, imageView, descriptionText, recyclerView,
          scrollView, priceText, topBarrier, contentLayout, infoSectionBinding, footerText,
          footerDivider, detailSectionBinding, bottomBarrier, actionButton, secondaryButton,
          frameOne, frameTwo, frameThree, chipGroup, chipScroll, subscriptionOne, subscriptionTwo,
          refreshLayout, containerLayout);
    }
    // getResourceName converts the leftover numeric ID into its resource name. If footerText is
    // missing, for example, id still holds footerText's ID and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
