/*
 * Gives typed access to the views of the tab_ layout, whose root is a LinearLayout holding a
 * content FrameLayout, a ProgressCompatView, a ViewPager, a CustomTabLayout and a search input.
 * inflate creates the layout and delegates to bind. bind resolves all five children by id and
 * throws NullPointerException naming the first id it cannot find. The private constructor only
 * stores the results, so an instance always has every view.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fenrivex.presentation.common.views.CustomTabLayout;
import com.fenrivex.presentation.common.views.ProgressCompatView;
import com.fenrivex.presentation.common.views.SearchInputView;

import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding {
  private final LinearLayout rootView;

  /**
   * Found under the id contentContainer, not contentFrame.
   */
  public final FrameLayout contentFrame;

  public final ProgressCompatView progressView;

  /**
   * An androidx ViewPager found under the id pager.
   */
  public final ViewPager pager;

  /**
   * Found under the id tabLayout and typed as CustomTabLayout.
   */
  public final CustomTabLayout tabLayout;

  public final SearchInputView searchInput;

  private TabPagerBinding(@NonNull final LinearLayout rootView,
      @NonNull final FrameLayout contentFrame,
      @NonNull final ProgressCompatView progressView, @NonNull final ViewPager pager,
      @NonNull final CustomTabLayout tabLayout,
      @NonNull final SearchInputView searchInput) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.progressView = progressView;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.searchInput = searchInput;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null. The root is inflated detached so parent
   * supplies its layout params, then added.
   */
  @NonNull
  public static TabPagerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.tab_, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, so a layout missing both pager and searchInput reports pager.
   */
  @NonNull
  public static TabPagerBinding bind(@NonNull final View rootView) {
    // The field name and the id differ; search for contentContainer when editing the layout.
    final FrameLayout contentFrame = ViewBindings.<FrameLayout>findChildViewById(rootView, R.id.contentContainer);
    if (contentFrame == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.contentContainer)));
    }
    final ProgressCompatView progressView = ViewBindings.<ProgressCompatView>findChildViewById(rootView, R.id.progressView);
    if (progressView == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.progressView)));
    }
    final ViewPager pager = ViewBindings.<ViewPager>findChildViewById(rootView, R.id.pager);
    if (pager == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.pager)));
    }
    final CustomTabLayout tabLayout = ViewBindings.<CustomTabLayout>findChildViewById(rootView, R.id.tabLayout);
    if (tabLayout == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tabLayout)));
    }
    final SearchInputView searchInput = ViewBindings.<SearchInputView>findChildViewById(rootView, R.id.searchInput);
    if (searchInput == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.searchInput)));
    }

    // The root must be a LinearLayout; otherwise ClassCastException is thrown, but only after all
    // five lookups succeed.
    return new TabPagerBinding((LinearLayout) rootView, contentFrame, progressView, pager, tabLayout, searchInput);
  }
}
