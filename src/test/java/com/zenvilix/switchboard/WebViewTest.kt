/*
 * Tests the session WebView's client callbacks directly: intent: links, scripts run after page
 * loads, main-frame errors, sign-in popups, the file chooser and back navigation. JUnit creates a
 * new instance for each test, so the field initialisers start a fresh activity with no token and
 * no server every time. request builds a minimal main-frame GET so that the client callbacks can
 * be fed any URL. The ShadowFileChooserParams config supplies the parseResult behaviour the file
 * chooser test relies on.
 */
package com.zenvilix.switchboard

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class WebViewTest {
    /**
     * Runs once per test method because JUnit builds a new instance for each test.
     */
    private val activity = startMain().get()
    private val webView = activity.findViewById<WebView>(R.id.sessionWebView)
    private val client = shadowOf(webView).webViewClient
    private val chrome = shadowOf(webView).webChromeClient

    /**
     * Everything except the URL is fixed: a main-frame GET with a gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun sessionPagesHandleIntentLinksScriptsAndErrors() {
        // Nothing handles the zxing scheme, so the percent-encoded fallback is expected to be
        // decoded and loaded in the WebView itself.
        val fallback = "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Fscan;end"
        assertTrue(client.shouldOverrideUrlLoading(webView, request(fallback)))
        assertEquals("https://example.org/scan", shadowOf(webView).lastLoadedUrl)

        // Registers an activity for the market scheme so that this intent: URL resolves and is
        // started as an intent.
        val app = ComponentName("org.example.store", "org.example.store.Details")
        shadowOf(activity.packageManager).addActivityIfNotPresent(app)
        shadowOf(activity.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("market")
        })
        assertTrue(client.shouldOverrideUrlLoading(webView,
            request("intent://details?id=x#Intent;scheme=market;action=android.intent.action.VIEW;end")))
        assertEquals("market://details?id=x", shadowOf(activity).nextStartedActivity.dataString)
        // A plain https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/page")))

        // The injected script depends on the host: one script for antigravity.google.com pages,
        // another for local session pages.
        client.onPageFinished(webView, "https://antigravity.google.com/r/abc")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("setTimeout(tryCollapse, 600)"))
        client.onPageFinished(webView, "http://127.0.0.1:4096/session/s1")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.__opencode_mobile_patched = true"))

        // A refused main-frame load must be logged with its code and description.
        client.onReceivedError(webView, request("http://127.0.0.1:4097/"), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        assertTrue(AppLogger.read(activity).contains(
            "Load error on main frame: code=${android.webkit.WebViewClient.ERROR_CONNECT}, desc=net::ERR_CONNECTION_REFUSED"))
    }

    /**
     * The chrome client must fill the WebViewTransport with a popup WebView and show it in a
     * dialog. Returning true tells the platform that a window was made.
     */
    private fun openPopup(): Pair<android.app.Dialog, WebView> {
        val transport = webView.WebViewTransport()
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(chrome.onCreateWindow(webView, false, true, msg))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return dialog to transport.webView!!
    }

    @Test
    fun signInPopupsCloseWhenSignInCompletesAndReloadTheMainPage() {
        // AG: landing back on antigravity.google.com closes it after 800 ms
        var (dialog, popup) = openPopup()
        // Google's sign-in page carrying the return address in its query doesn't close it
        shadowOf(popup).webViewClient.onPageFinished(popup,
            "https://accounts.google.com/o/oauth2/auth?redirect_uri=https://antigravity.google.com/cb")
        // Waiting 900 ms proves that a sign-in page with the return address only in its query does
        // not start the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertTrue(dialog.isShowing)
        shadowOf(popup).webViewClient.onPageFinished(popup, "https://antigravity.google.com/r/abc")
        assertTrue(dialog.isShowing)
        // The close fires 800 ms after landing on the return host, so 900 ms is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertFalse(dialog.isShowing)
        // Sign-in completed, so the main page reloads once and the popup WebView is destroyed.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertTrue(shadowOf(popup).wasDestroyCalled())

        // CC: a claude.ai page outside login after an auth page
        openPopup().let { dialog = it.first; popup = it.second }
        // The login page on the same host must not count as completed sign-in.
        shadowOf(popup).webViewClient.onPageStarted(popup, "https://claude.ai/login", null)
        shadowOf(popup).webViewClient.onPageFinished(popup, "https://claude.ai/login")
        // An authorisation page on another host, with the return address in its query, still keeps
        // the popup open.
        shadowOf(popup).webViewClient.onPageFinished(popup,
            "https://appleid.apple.com/auth/authorize?redirect_uri=https://claude.ai/callback")
        assertTrue(dialog.isShowing)
        // A non-login page on that host ends sign-in. This path closes without the 800 ms delay
        // and reloads the main page a second time.
        shadowOf(popup).webViewClient.onPageFinished(popup, "https://claude.ai/new")
        idleMain()
        assertFalse(dialog.isShowing)
        assertEquals(2, shadowOf(webView).reloadInvocations)

        // The page's window.close closes it; no sign-in, no reload
        openPopup().let { dialog = it.first; popup = it.second }
        // A close requested by the page dismisses the popup without a reload, so the count stays
        // at 2.
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        idleMain()
        assertFalse(dialog.isShowing)
        assertEquals(2, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun fileInputOpensThePickerAndHandsBackTheChosenFileOrNull() {
        // Starting from an empty array means the later null proves that the callback actually ran
        // with null.
        var received: Array<Uri>? = emptyArray()
        val callback = ValueCallback<Array<Uri>> { received = it }
        // Null params are enough because the activity result is parsed by ShadowFileChooserParams.
        assertTrue(chrome.onShowFileChooser(webView, callback, null))
        var picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val file = Uri.parse("content://org.example.files/report.pdf")
        // An OK result with data yields a one-element array holding the picked Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), received)

        assertTrue(chrome.onShowFileChooser(webView, callback, null))
        picker = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled pick must still call back, with null, so the page's file input does not wait
        // forever.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertNull(received)
    }

    @Test
    fun backGoesBackInHistoryElseFinishes() {
        // Two history entries let the first back press go back one page.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:4096/session/a")
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:4096/session/b")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // With no earlier page left, back finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
