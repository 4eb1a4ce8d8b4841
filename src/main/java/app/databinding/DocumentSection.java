/*
 * Gives typed access to the views of the document_section layout. inflate builds the tree and
 * hands it to bind, which looks up five required children by id, casts each one and passes them,
 * with the root ConstraintLayout, to the private constructor. bind stops at the first id with no
 * matching view and throws a NullPointerException naming it, so a returned instance holds no null
 * field. The field types follow the lookups, so listView holds a Guideline and progressView a
 * RecyclerView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import app.R;

import com.fenrivex.presentation.common.views.ErrorView;
import com.fenrivex.presentation.common.views.SubscriptionView;

import androidx.viewbinding.ViewBindings;

public final class DocumentSection {
  private final ConstraintLayout rootView;

  public final TextView infoText;

  public final ErrorView viewError;

  public final Guideline listView;

  public final RecyclerView progressView;

  public final SubscriptionView subscriptionView;

  private DocumentSection(ConstraintLayout rootView, TextView infoText,
      ErrorView viewError, Guideline listView,
      RecyclerView progressView, SubscriptionView subscriptionView) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.viewError = viewError;
    this.listView = listView;
    this.progressView = progressView;
    this.subscriptionView = subscriptionView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DocumentSection inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the layout's own root comes back and can be cast in bind. Attaching
    // below requires parent to be non-null.
    View root = inflater.inflate(R.layout.document_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DocumentSection bind(View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // A failed check breaks to the throw with id naming the absent view, and the lookups after it
    // are never tried.
    missingId: {
      id = R.id.infoText;
      TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, R.id.infoText);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.viewError;
      ErrorView viewError = (ErrorView) ViewBindings.findChildViewById(rootView, R.id.viewError);
      if (viewError == null) {
        break missingId;
      }

      id = R.id.listView;
      Guideline listView = (Guideline) ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressView;
      RecyclerView progressView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.progressView);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.subscriptionView;
      SubscriptionView subscriptionView = (SubscriptionView) ViewBindings.findChildViewById(rootView, R.id.subscriptionView);
      if (subscriptionView == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or this cast throws ClassCastException even
      // when all five children were found.
      return new DocumentSection((ConstraintLayout) rootView, infoText, viewError, listView,
          progressView, subscriptionView);
    }
    // Turns the saved id into its resource name for the message, so a missing error view is
    // reported as an entry ending in id/viewError.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
