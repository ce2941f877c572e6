/*
 * Gives typed, non-null references to the views of the account dialog layout, which include the
 * email and password fields, the status and header text, and two tappable text views. inflate
 * builds the layout and hands its root to bind. bind looks up all seven views by id and builds the
 * binding only when every one is present, and throws otherwise.
 */
package com.zenvilix.switchboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvilix.switchboard.R;

public final class DialogAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the layout may use any TextView subclass here. A view of another class
   * fails in bind.
   */
  @NonNull
  public final TextView btnAutofillAccount;

  @NonNull
  public final TextView btnViewLog;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText editVaultEmail;

  @NonNull
  public final EditText editVaultPassword;

  @NonNull
  public final TextView txtVaultStatus;

  private DialogAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAutofillAccount, @NonNull TextView btnViewLog,
      @NonNull TextView dialogSubtitle, @NonNull TextView dialogTitle,
      @NonNull EditText editVaultEmail, @NonNull EditText editVaultPassword,
      @NonNull TextView txtVaultStatus) {
    this.rootView = rootView;
    this.btnAutofillAccount = btnAutofillAccount;
    this.btnViewLog = btnViewLog;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.editVaultEmail = editVaultEmail;
    this.editVaultPassword = editVaultPassword;
    this.txtVaultStatus = txtVaultStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container from which to build the root's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so root is the layout's own root. When attaching is requested,
    // the view is added to parent afterwards, and parent must then not be null.
    @NonNull View root = inflater.inflate(R.layout.dialog_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccountBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out with id still naming that view, so the exception
    // reports the first missing view in lookup order.
    missingId: {
      id = R.id.btnAutofillAccount;
      TextView btnAutofillAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAutofillAccount == null) {
        break missingId;
      }

      id = R.id.btnViewLog;
      TextView btnViewLog = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLog == null) {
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

      id = R.id.editVaultEmail;
      EditText editVaultEmail = ViewBindings.findChildViewById(rootView, id);
      if (editVaultEmail == null) {
        break missingId;
      }

      id = R.id.editVaultPassword;
      EditText editVaultPassword = ViewBindings.findChildViewById(rootView, id);
      if (editVaultPassword == null) {
        break missingId;
      }

      id = R.id.txtVaultStatus;
      TextView txtVaultStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtVaultStatus == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout throws
      // ClassCastException here, after all the lookups have passed.
      return new DialogAccountBinding((LinearLayout) rootView, btnAutofillAccount, btnViewLog,
          dialogSubtitle, dialogTitle, editVaultEmail, editVaultPassword, txtVaultStatus);
    }
    // Only a break reaches this line. The message carries the resource name of the id that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
