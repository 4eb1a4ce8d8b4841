/*
 * Wraps a FrameLayout root with no child lookups. inflate delegates to inflateWithParent, which
 * inflates the layout and passes its root to bind. bind only checks for null and casts.
 */
package app.databinding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RootFrameBinding {

    private final FrameLayout rootView;

    private RootFrameBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    public static RootFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static RootFrameBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // parent must be non-null when attachToParent is true. Attaching happens here so the
        // inflater returns the layout root rather than the parent.
        View root = inflater.inflate(R.layout.root_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RootFrameBinding bind(@NonNull View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the view is not a FrameLayout.
        FrameLayout rootView = (FrameLayout) view;
        return new RootFrameBinding(rootView);
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }
}
