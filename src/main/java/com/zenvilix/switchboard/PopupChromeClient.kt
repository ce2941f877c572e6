/*
 * Closes the popup dialog when page script calls window.close(), flushing cookies first so they
 * persist; any exception during dismissal is swallowed.
 */
package com.zenvilix.switchboard

import android.app.Dialog
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView

// Handles JS-triggered popup window closes via window.close().
class PopupChromeClient(private val popupDialog: Dialog) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        try {
            CookieManager.getInstance().flush()
            popupDialog.dismiss()
        } catch (_: Exception) {}
    }
}
