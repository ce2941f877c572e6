/*
 * Gives typed references to the views of the log viewer dialog layout: its buttons, a refresh
 * control, the content and subtitle text, and the root. inflate creates the tree and passes its
 * root to bind. bind checks each required id in turn and either builds the binding or throws,
 * naming the first view it could not find.
 */
package com.zenvilix.switchboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvilix.switchboard.R;

public final class DialogLogViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClearLog;

  @NonNull
  public final Button btnCloseLog;

  @NonNull
  public final Button btnCopyLog;

  @NonNull
  public final TextView btnRefreshLog;

  @NonNull
  public final Button btnUploadLog;

  /**
   * The dialog's root, identical to rootView; bind assigns it by a cast, not by a lookup.
   */
  @NonNull
  public final LinearLayout dialogLogRoot;

  @NonNull
  public final TextView txtLogContent;

  @NonNull
  public final TextView txtLogSubtitle;

  private DialogLogViewerBinding(@NonNull LinearLayout rootView, @NonNull Button btnClearLog,
      @NonNull Button btnCloseLog, @NonNull Button btnCopyLog, @NonNull TextView btnRefreshLog,
      @NonNull Button btnUploadLog, @NonNull LinearLayout dialogLogRoot,
      @NonNull TextView txtLogContent, @NonNull TextView txtLogSubtitle) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnCloseLog = btnCloseLog;
    this.btnCopyLog = btnCopyLog;
    this.btnRefreshLog = btnRefreshLog;
    this.btnUploadLog = btnUploadLog;
    this.dialogLogRoot = dialogLogRoot;
    this.txtLogContent = txtLogContent;
    this.txtLogSubtitle = txtLogSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLogViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLogViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached here, even if attaching is requested. Attaching inflate would
    // return parent, but bind needs the layout root. parent still shapes the root's layout params.
    @NonNull View root = inflater.inflate(R.layout.dialog_log_viewer, parent, false);
    // Requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLogViewerBinding bind(@NonNull View rootView) {
    int id;
    // The id variable tracks the lookup in progress, so on any break it identifies the view that
    // is absent from the tree.
    missingId: {
      id = R.id.btnClearLog;
      Button btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btnCloseLog;
      Button btnCloseLog = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseLog == null) {
        break missingId;
      }

      id = R.id.btnCopyLog;
      Button btnCopyLog = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLog == null) {
        break missingId;
      }

      id = R.id.btnRefreshLog;
      TextView btnRefreshLog = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshLog == null) {
        break missingId;
      }

      id = R.id.btnUploadLog;
      Button btnUploadLog = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadLog == null) {
        break missingId;
      }

      // No id lookup is made for the root. If rootView is not a LinearLayout, this cast throws
      // ClassCastException before txtLogContent is searched.
      LinearLayout dialogLogRoot = (LinearLayout) rootView;

      id = R.id.txtLogContent;
      TextView txtLogContent = ViewBindings.findChildViewById(rootView, id);
      if (txtLogContent == null) {
        break missingId;
      }

      id = R.id.txtLogSubtitle;
      TextView txtLogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLogSubtitle == null) {
        break missingId;
      }

      return new DialogLogViewerBinding((LinearLayout) rootView, btnClearLog, btnCloseLog,
          btnCopyLog, btnRefreshLog, btnUploadLog, dialogLogRoot, txtLogContent, txtLogSubtitle);
    }
    // Builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
