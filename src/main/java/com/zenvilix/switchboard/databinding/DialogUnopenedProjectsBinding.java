/*
 * Gives typed, non-null references to the views of the dialog layout for unopened projects: a
 * search field, a list, a count, and header and action text views. inflate builds the tree and
 * hands the root to bind. bind resolves each id in a fixed order and builds the binding once all
 * are found; otherwise it throws, naming the first one that is absent.
 */
package com.zenvilix.switchboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvilix.switchboard.R;

public final class DialogUnopenedProjectsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnClearSearch;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText editSearchProject;

  /**
   * A ListView takes its rows from an adapter set by the caller; this binding sets none.
   */
  @NonNull
  public final ListView listUnopenedProjects;

  @NonNull
  public final TextView txtProjectCount;

  private DialogUnopenedProjectsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnClearSearch,
      @NonNull TextView dialogSubtitle, @NonNull TextView dialogTitle,
      @NonNull EditText editSearchProject, @NonNull ListView listUnopenedProjects,
      @NonNull TextView txtProjectCount) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClearSearch = btnClearSearch;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.editSearchProject = editSearchProject;
    this.listUnopenedProjects = listUnopenedProjects;
    this.txtProjectCount = txtProjectCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnopenedProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnopenedProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root. parent, when given, only informs the
    // layout params, and the add below does the attaching.
    @NonNull View root = inflater.inflate(R.layout.dialog_unopened_projects, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnopenedProjectsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor. Because id is set before every lookup, it
    // names the view that came back null.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClearSearch;
      TextView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.dialogSubtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.editSearchProject;
      // The assignment casts the found view, so a view with this id that is not an EditText throws
      // ClassCastException rather than the missing-view error.
      EditText editSearchProject = ViewBindings.findChildViewById(rootView, id);
      if (editSearchProject == null) {
        break missingId;
      }

      id = R.id.listUnopenedProjects;
      ListView listUnopenedProjects = ViewBindings.findChildViewById(rootView, id);
      if (listUnopenedProjects == null) {
        break missingId;
      }

      id = R.id.txtProjectCount;
      TextView txtProjectCount = ViewBindings.findChildViewById(rootView, id);
      if (txtProjectCount == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new DialogUnopenedProjectsBinding((LinearLayout) rootView, btnCancel, btnClearSearch,
          dialogSubtitle, dialogTitle, editSearchProject, listUnopenedProjects, txtProjectCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
