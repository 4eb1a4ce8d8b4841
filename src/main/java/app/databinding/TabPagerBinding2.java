/*
 * Binds a LinearLayoutCompat root that holds a ViewPager and a CustomTabLayout, both required, and
 * exposes the root again as the tab container. inflate builds the layout and passes it to bind,
 * which throws a NullPointerException naming the first of the two children that is missing.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenrivex.presentation.common.views.CustomTabLayout;

public final class TabPagerBinding2 {
    private final LinearLayoutCompat rootView;

    public final CustomTabLayout tabLayout;

    public final LinearLayoutCompat tabContainer;

    public final ViewPager viewPager;

    /**
     * The pager and the tab layout have different types, so swapped arguments fail to compile.
     * tabContainer receives the root itself.
     */
    private TabPagerBinding2(final LinearLayoutCompat rootView, final ViewPager viewPager,
            final CustomTabLayout tabLayout, final LinearLayoutCompat tabContainer) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.tabContainer = tabContainer;
        this.viewPager = viewPager;
    }

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    public static TabPagerBinding2 bind(final View rootView) {
        int id;
        missingId: {
            // Each lookup stores its ID in id first, so the break path reports exactly the child
            // that was missing.
            id = 2131427973;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = 2131427974;
            CustomTabLayout tabLayout = (CustomTabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            // The cast runs after both lookups succeed, so a root of another type throws
            // ClassCastException rather than the missing-view error.
            LinearLayoutCompat tabContainer = (LinearLayoutCompat) rootView;

            return new TabPagerBinding2((LinearLayoutCompat) rootView, viewPager, tabLayout, tabContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TabPagerBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the inflated LinearLayoutCompat rather than the parent, which bind
        // casts. A null parent with attachToParent true throws at addView.
        View view = inflater.inflate(2131623998, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
