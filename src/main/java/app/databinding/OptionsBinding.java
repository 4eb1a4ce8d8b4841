/*
 * Binds an options layout rooted at a FrameLayout: one NestedScrollView, six MaterialButton and
 * FrameLayout pairs, and five plain divider views. inflate builds the tree from a fixed layout
 * resource and hands it to bind. bind looks up all eighteen children by ID and treats every one as
 * required, so it either returns a binding with no null field or throws naming the first missing
 * ID. Unlike the other bindings here, no field aliases the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

public final class OptionsBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up as a child by ID. It is a separate view from the FrameLayout root returned by
   * getRoot().
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final FrameLayout firstFrame;

  /**
   * The dividers are typed as plain View, so any view class with the matching ID passes; bind only
   * checks that it exists.
   */
  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final View dividerFive;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final MaterialButton fourthButton;

  @NonNull
  public final FrameLayout fourthFrame;

  @NonNull
  public final MaterialButton fifthButton;

  @NonNull
  public final FrameLayout fifthFrame;

  @NonNull
  public final MaterialButton sixthButton;

  @NonNull
  public final FrameLayout sixthFrame;

  /**
   * Parameters arrive in the order bind resolves them, and each is stored unchanged. Since every
   * lookup is checked first, none of them is null.
   */
  private OptionsBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView,
      @NonNull MaterialButton firstButton, @NonNull FrameLayout firstFrame,
      @NonNull View dividerOne, @NonNull View dividerTwo, @NonNull View dividerThree,
      @NonNull View dividerFour, @NonNull View dividerFive, @NonNull MaterialButton secondButton,
      @NonNull FrameLayout secondFrame, @NonNull MaterialButton thirdButton,
      @NonNull FrameLayout thirdFrame, @NonNull MaterialButton fourthButton,
      @NonNull FrameLayout fourthFrame, @NonNull MaterialButton fifthButton,
      @NonNull FrameLayout fifthFrame, @NonNull MaterialButton sixthButton,
      @NonNull FrameLayout sixthFrame) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.firstButton = firstButton;
    this.firstFrame = firstFrame;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.dividerFive = dividerFive;
    this.secondButton = secondButton;
    this.secondFrame = secondFrame;
    this.thirdButton = thirdButton;
    this.thirdFrame = thirdFrame;
    this.fourthButton = fourthButton;
    this.fourthFrame = fourthFrame;
    this.fifthButton = fifthButton;
    this.fifthFrame = fifthFrame;
    this.sixthButton = sixthButton;
    this.sixthFrame = sixthFrame;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params from it. Attaching
    // is done separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131624005, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the ID being looked up. A break leaves it at the first view that came back null,
    // and that is the one the message reports.
    missingId: {
      id = 2131427380;
      // findChildViewById returns its result through an unchecked generic type. A child with this
      // ID but a different class fails with ClassCastException at this assignment, not with the
      // missing-ID error.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131427769;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131427770;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = 2131427800;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = 2131427801;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = 2131427802;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = 2131427803;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = 2131427804;
      View dividerFive = ViewBindings.findChildViewById(rootView, id);
      if (dividerFive == null) {
        break missingId;
      }

      // Lookups continue in ascending ID order. With several views absent, only the earliest in
      // this sequence is reported.
      id = 2131427854;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131427855;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = 2131428268;
      MaterialButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = 2131428269;
      FrameLayout thirdFrame = ViewBindings.findChildViewById(rootView, id);
      if (thirdFrame == null) {
        break missingId;
      }

      id = 2131428282;
      MaterialButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = 2131428283;
      FrameLayout fourthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fourthFrame == null) {
        break missingId;
      }

      id = 2131428337;
      MaterialButton fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = 2131428338;
      FrameLayout fifthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fifthFrame == null) {
        break missingId;
      }

      id = 2131428486;
      MaterialButton sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = 2131428487;
      FrameLayout sixthFrame = ViewBindings.findChildViewById(rootView, id);
      if (sixthFrame == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null. The root cast throws
      // ClassCastException if the root is not a FrameLayout.
      return new OptionsBinding((FrameLayout) rootView, scrollView, firstButton, firstFrame,
          dividerOne, dividerTwo, dividerThree, dividerFour, dividerFive, secondButton, secondFrame,
          thirdButton, thirdFrame, fourthButton, fourthFrame, fifthButton, fifthFrame, sixthButton,
          sixthFrame);
    }
    // If sixthFrame is the only view absent, id still holds its ID here, and the message ends with
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
