/*
 * Binds a layout rooted at a LinearLayoutCompat that holds a ViewPager and a CustomTabLayout.
 * inflate builds the tree from a fixed layout resource and passes it to bind, which checks both
 * children and throws a NullPointerException naming whichever ID is missing first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.fenrivex.presentation.common.views.CustomTabLayout;

public final class TabsBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final CustomTabLayout tabLayout;

  private TabsBinding(@NonNull LinearLayoutCompat rootView, @NonNull ViewPager viewPager,
      @NonNull CustomTabLayout tabLayout) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static TabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent for layout params without attaching. The explicit addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131624006, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131428184;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Checked after the pager, so if both are missing the message names the pager's ID.
      id = 2131428185;
      CustomTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only children. A
      // root of another type throws ClassCastException.
      return new TabsBinding((LinearLayoutCompat) rootView, viewPager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
