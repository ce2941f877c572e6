/*
 * Gives typed references to the two text views of one session row in the spinner layout. inflate
 * builds a row and bind finds both views by id. bind returns a binding only when both exist;
 * otherwise it throws with the name of the missing one.
 */
package com.zenvilix.switchboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvilix.switchboard.R;

public final class ItemSessionSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtBadge;

  @NonNull
  public final TextView txtSessionName;

  private ItemSessionSpinnerBinding(@NonNull LinearLayout rootView, @NonNull TextView txtBadge,
      @NonNull TextView txtSessionName) {
    this.rootView = rootView;
    this.txtBadge = txtBadge;
    this.txtSessionName = txtSessionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is the row itself. The row is added to parent only
    // when requested, and parent must then be non-null.
    @NonNull View root = inflater.inflate(R.layout.item_session_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // id holds the lookup in progress, so a break leaves it naming the missing view; txtBadge is
    // checked first.
    missingId: {
      id = R.id.txtBadge;
      TextView txtBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtBadge == null) {
        break missingId;
      }

      id = R.id.txtSessionName;
      TextView txtSessionName = ViewBindings.findChildViewById(rootView, id);
      if (txtSessionName == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root is not a LinearLayout.
      return new ItemSessionSpinnerBinding((LinearLayout) rootView, txtBadge, txtSessionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
