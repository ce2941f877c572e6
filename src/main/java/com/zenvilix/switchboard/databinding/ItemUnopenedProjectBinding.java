/*
 * Gives typed references to the views in one row of the unopened-project list: two launch controls
 * and the name and category text. inflate creates a row from its layout and passes the root to
 * bind. bind looks up all four views in order and throws, naming the first missing id, unless
 * every one is found.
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

public final class ItemUnopenedProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnLaunchAgy;

  @NonNull
  public final TextView btnLaunchClaude;

  @NonNull
  public final TextView txtProjectCategory;

  @NonNull
  public final TextView txtProjectName;

  private ItemUnopenedProjectBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnLaunchAgy, @NonNull TextView btnLaunchClaude,
      @NonNull TextView txtProjectCategory, @NonNull TextView txtProjectName) {
    this.rootView = rootView;
    this.btnLaunchAgy = btnLaunchAgy;
    this.btnLaunchClaude = btnLaunchClaude;
    this.txtProjectCategory = txtProjectCategory;
    this.txtProjectName = txtProjectName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnopenedProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUnopenedProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives the row root. When attachToParent is
    // true, the row is added to parent here, and a null parent throws NullPointerException.
    @NonNull View root = inflater.inflate(R.layout.item_unopened_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnopenedProjectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out leaves the failing id for the message. Views
    // later in the order are not searched after a failure.
    missingId: {
      id = R.id.btnLaunchAgy;
      // A view with this id that is not a TextView fails the cast on assignment with
      // ClassCastException.
      TextView btnLaunchAgy = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchAgy == null) {
        break missingId;
      }

      id = R.id.btnLaunchClaude;
      TextView btnLaunchClaude = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchClaude == null) {
        break missingId;
      }

      id = R.id.txtProjectCategory;
      TextView txtProjectCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtProjectCategory == null) {
        break missingId;
      }

      id = R.id.txtProjectName;
      TextView txtProjectName = ViewBindings.findChildViewById(rootView, id);
      if (txtProjectName == null) {
        break missingId;
      }

      // Casts the root without a check, so a row root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemUnopenedProjectBinding((LinearLayout) rootView, btnLaunchAgy, btnLaunchClaude,
          txtProjectCategory, txtProjectName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
