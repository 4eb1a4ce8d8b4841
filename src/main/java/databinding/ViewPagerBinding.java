/*
 * Wraps the pager layout, whose root view is the ViewPager2 itself. inflate builds it and passes
 * the root to bind, which casts that root and stores it twice.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.R;

/**
 * View binding of layout view_pager: the root is the pager itself.
 */
public final class ViewPagerBinding {
  @NonNull
  private final ViewPager2 rootView;

  @NonNull
  public final ViewPager2 viewPager;

  private ViewPagerBinding(@NonNull ViewPager2 rootView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No lookup by id happens. A root of any other class fails here with a ClassCastException, so
    // rootView and viewPager are always the same object.
    ViewPager2 viewPager = (ViewPager2) rootView;
    return new ViewPagerBinding(viewPager, viewPager);
  }
}
