/*
 * Gives typed, non-null references to the views of the main activity layout. inflate builds the
 * tree from that layout and passes its root to bind, and bind can also be called on a tree that
 * already exists. bind looks up every required view by id and either passes them all to the
 * private constructor or throws, so no instance exists with a view missing. The root must be a
 * LinearLayout, and it is exposed both by getRoot and as rootLayout.
 */
package com.zenvilix.switchboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenvilix.switchboard.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout authBanner;

  @NonNull
  public final MaterialButton btnAccount;

  @NonNull
  public final MaterialButton btnBannerChooseAccount;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Same object as the root view; bind gets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Spinner sessionSpinner;

  @NonNull
  public final WebView sessionWebView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView txtAuthAccount;

  @NonNull
  public final TextView txtVersion;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout authBanner,
      @NonNull MaterialButton btnAccount, @NonNull MaterialButton btnBannerChooseAccount,
      @NonNull MaterialButton btnRefresh, @NonNull ProgressBar loadingProgress,
      @NonNull LinearLayout rootLayout, @NonNull Spinner sessionSpinner,
      @NonNull WebView sessionWebView, @NonNull LinearLayout topBar,
      @NonNull TextView txtAuthAccount, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.authBanner = authBanner;
    this.btnAccount = btnAccount;
    this.btnBannerChooseAccount = btnBannerChooseAccount;
    this.btnRefresh = btnRefresh;
    this.loadingProgress = loadingProgress;
    this.rootLayout = rootLayout;
    this.sessionSpinner = sessionSpinner;
    this.sessionWebView = sessionWebView;
    this.topBar = topBar;
    this.txtAuthAccount = txtAuthAccount;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, even when attachToParent is true. Attaching inflate
    // would return parent, but bind needs the layout root, so parent only supplies layout params
    // here and the attaching is done by hand below.
    @NonNull View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that failed. Lookups
    // run in a fixed order, and only the first missing view is reported.
    int id;
    missingId: {
      id = R.id.authBanner;
      // Returns null when no view below rootView has the id. A view that has the id but is of
      // another class fails the cast on assignment with ClassCastException instead.
      LinearLayout authBanner = ViewBindings.findChildViewById(rootView, id);
      if (authBanner == null) {
        break missingId;
      }

      id = R.id.btnAccount;
      MaterialButton btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btnBannerChooseAccount;
      MaterialButton btnBannerChooseAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnBannerChooseAccount == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // There is no lookup here: the root itself is rootLayout, so a root that is not a
      // LinearLayout throws ClassCastException at this point.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.sessionSpinner;
      Spinner sessionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sessionSpinner == null) {
        break missingId;
      }

      id = R.id.sessionWebView;
      WebView sessionWebView = ViewBindings.findChildViewById(rootView, id);
      if (sessionWebView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txtAuthAccount;
      TextView txtAuthAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAuthAccount == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, authBanner, btnAccount,
          btnBannerChooseAccount, btnRefresh, loadingProgress, rootLayout, sessionSpinner,
          sessionWebView, topBar, txtAuthAccount, txtVersion);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message, such as one ending in id/topBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
