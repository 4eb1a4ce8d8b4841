/*
 * Binds the main screen layout: a CoordinatorLayout root holding an app bar, a content frame, a
 * fragment container, bottom navigation and an error view. inflate delegates to inflateWithParent
 * with no parent, which inflates the layout and passes its root to bind. bind resolves each child
 * by ID, throws on the first one missing, and casts the root. The root is stored both as the
 * private rootView and as coordinator, so the two always refer to the same view.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenrivex.presentation.common.navigation.NavigationAppBarView;
import com.fenrivex.presentation.common.views.ErrorView;

import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding {


    /**
     * With a null parent the inflater has no parent to generate layout params from. The root's own
     * layout attributes may therefore not apply until it is added to a container.
     */
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static MainScreenBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // attachToRoot stays false so that the layout root, not the parent, is returned to bind.
        // parent must be non-null when attachToParent is true, because addView is then called on
        // it.
        android.view.View root = inflater.inflate(R.layout.main_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Same instance as coordinator. getRootView returns it.
     */
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout coordinator;
    public final NavigationAppBarView appBar;
    public final FrameLayout contentFrame;
    public final FragmentContainerView fragmentContainer;
    public final BottomNavigationView bottomNavigation;
    public final ErrorView errorView;

    private MainScreenBinding(CoordinatorLayout rootView,
                              CoordinatorLayout coordinator,
                              NavigationAppBarView appBar,
                              FrameLayout contentFrame,
                              FragmentContainerView fragmentContainer,
                              BottomNavigationView bottomNavigation,
                              ErrorView errorView) {
        this.rootView = rootView;
        this.coordinator = coordinator;
        this.appBar = appBar;
        this.contentFrame = contentFrame;
        this.fragmentContainer = fragmentContainer;
        this.bottomNavigation = bottomNavigation;
        this.errorView = errorView;
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static MainScreenBinding bind(@NonNull View view) {
        // Custom view types such as NavigationAppBarView and ErrorView are checked the same way. A
        // view with the ID but a different class throws ClassCastException at assignment.
        NavigationAppBarView appBar = ViewBindings.findChildViewById(view, R.id.appBar);
        if (appBar == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    view.getResources().getResourceName(R.id.appBar));
        }

        BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(view, R.id.bottomNav);
        if (bottomNavigation == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    view.getResources().getResourceName(R.id.bottomNav));
        }

        FrameLayout contentFrame = ViewBindings.findChildViewById(view, R.id.content);
        if (contentFrame == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    view.getResources().getResourceName(R.id.content));
        }

        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(view, R.id.fragmentContainer);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    view.getResources().getResourceName(R.id.fragmentContainer));
        }

        // Taken from the argument itself, not from a child. A root that is not a CoordinatorLayout
        // throws ClassCastException here, after the first four lookups have passed.
        CoordinatorLayout coordinator = (CoordinatorLayout) view;

        ErrorView errorView = ViewBindings.findChildViewById(view, R.id.errorView);
        if (errorView == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    view.getResources().getResourceName(R.id.errorView));
        }

        return new MainScreenBinding(
                coordinator,
                coordinator,
                appBar,
                contentFrame,
                fragmentContainer,
                bottomNavigation,
                errorView
        );
    }
}
