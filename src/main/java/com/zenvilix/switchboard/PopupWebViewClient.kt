/*
 * Watches a popup WebView's navigation to decide when a sign-in flow has finished, sharing two
 * mutable flags by reference with whoever created it. Both URL hooks set isAuthPopup when a URL
 * contains an auth-like substring. onPageFinished flushes cookies and, once that flag is set,
 * treats a finished non-login page on the expected host as completion. Links that are not HTTP(S)
 * are sent to the activity as intents rather than loaded.
 */
package com.zenvilix.switchboard

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref

// Detects Claude auth completion by watching page URLs as popup navigates.
// Flushes CookieManager on every page finish.
open class PopupWebViewClient(
    private val isAuthPopup: Ref.BooleanRef,
    private val activity: MainActivity,
    private val hasCompletedAuth: Ref.BooleanRef,
    private val popupDialog: Dialog
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val u = request?.url?.toString() ?: return false
        if (u.contains("accounts.google.com") || u.contains("auth") || u.contains("login")) {
            isAuthPopup.element = true
        }
        // Returning true stops the WebView from loading this scheme itself; a URI that fails to
        // parse or start returns false, leaving it to the WebView.
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            try {
                val intent = Intent.parseUri(
                    u, Intent.URI_INTENT_SCHEME
                )
                // Only let web content reach browsable activities
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves only action, data and categories to pick
                // the target, so the URI cannot name an explicit class.
                intent.component = null
                intent.selector = null
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        url?.let {
            if (it.contains("accounts.google.com") || it.contains("auth") || it.contains("login")) {
                isAuthPopup.element = true
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        CookieManager.getInstance().flush() // persist cookies immediately
        if (isAuthPopup.element && url != null) {
            val host = Uri.parse(url).host ?: ""
            // Subdomains match through endsWith; a URL on that host still containing /login counts
            // as mid-flow, so the popup stays open.
            if ((host == "claude.ai" || host.endsWith(".claude.ai")) && !url.contains("/login") && !url.contains("accounts.google.com")) {
                hasCompletedAuth.element = true
                try { popupDialog.dismiss() } catch (_: Exception) {}
            }
        }
    }
}
