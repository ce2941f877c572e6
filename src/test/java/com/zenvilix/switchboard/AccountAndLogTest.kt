/*
 * Robolectric tests for MainActivity's account dialog, its Google account chooser and sign-in
 * banner, and its log viewer, checked through stored preferences, toasts, view state and files the
 * local server keeps. Tests that need HTTP start a StubServer and keep it in the stub field, so
 * the @After method stops that process even when an assertion fails. openAccountDialog and
 * openLogViewer click a button and then take the newest dialog from ShadowDialog, so each must run
 * after the click that shows it. idleMain runs work already queued on the main looper, while
 * waitFor polls for results that arrive from background network calls.
 */
package com.zenvilix.switchboard

import android.accounts.AccountManager
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AccountAndLogTest {
    /**
     * Null in tests that start no server, so stopStub has nothing to close for them.
     */
    private var stub: StubServer? = null

    @After
    fun stopStub() { stub?.close() }

    /**
     * The cast assumes the account button always shows an AlertDialog, since getLatestDialog only
     * returns the newest dialog of any kind.
     */
    private fun openAccountDialog(activity: MainActivity): AlertDialog {
        activity.findViewById<View>(R.id.btnAccount).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Uses the same preferences file that startMain writes vault_email and vault_token into, so
     * both sides see one token.
     */
    private fun vault() = appContext.getSharedPreferences("switchboard_vault", Context.MODE_PRIVATE)

    @Test
    fun logInStoresDerivedTokenTintsGearAndLoadsPersonalSessionsThenSignOutClears() {
        stub = StubServer()
        val activity = startMain().get()

        var dialog = openAccountDialog(activity)
        // Both fields are empty here, so the test expects a toast and expects no token to be
        // written.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("Please enter both Email and Password.", ShadowToast.getTextOfLatestToast())
        assertNull(vault().getString("vault_token", null))

        dialog = openAccountDialog(activity)
        // The email is padded and mixed-case on purpose. The expected digest uses the trimmed,
        // lowercased form, while the toast keeps the original casing with only the spaces removed.
        dialog.findViewById<EditText>(R.id.editVaultEmail)!!.setText(" Sam@Example.com ")
        dialog.findViewById<EditText>(R.id.editVaultPassword)!!.setText("secret")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        // The expected token is SHA-256 over "switchboard:" plus the normalised email plus ":"
        // plus the password.
        val digest = MessageDigest.getInstance("SHA-256").digest("switchboard:sam@example.com:secret".toByteArray())
        // "%02x" turns each byte into two lowercase hex digits. Byte 10 becomes "0a" and byte -1
        // becomes "ff", so the token always has 64 characters.
        assertEquals(digest.joinToString("") { "%02x".format(it) }, vault().getString("vault_token", null))
        assertTrue(ShadowToast.showedToast("Vault connected: Sam@Example.com"))
        assertEquals(Color.parseColor("#A6E3A1"),
            activity.findViewById<MaterialButton>(R.id.btnAccount).iconTint!!.defaultColor)
        // The personal session fetch runs in the background, so the test polls for the count
        // toast. Four sessions come back, even though the list shown elsewhere holds three after
        // deduplication.
        waitFor("personal sessions") { ShadowToast.showedToast("Loaded 4 active session(s)") }

        dialog = openAccountDialog(activity)
        assertEquals("Status: Connected (Sam@Example.com)",
            dialog.findViewById<TextView>(R.id.txtVaultStatus)!!.text.toString())
        // The neutral button signs out, and the test expects it to remove the stored token.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleMain()
        assertNull(vault().getString("vault_token", null))
        assertTrue(ShadowToast.showedToast("Signed out of personal vault"))
    }

    @Test
    fun chosenGoogleAccountIsSavedShownAndFilledAndBannerFollowsSignInPages() {
        // No server is started because nothing in this test needs the network.
        val activity = startMain().get()
        val webView = activity.findViewById<WebView>(R.id.sessionWebView)
        val banner = activity.findViewById<View>(R.id.authBanner)

        val dialog = openAccountDialog(activity)
        dialog.findViewById<View>(R.id.btnAutofillAccount)!!.performClick()
        // Tapping autofill dismisses the dialog before the chooser starts.
        assertFalse(dialog.isShowing)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // Only the components are compared because Intent has no value equality. The request asks
        // for the "com.google" account type.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null)
            .component, chooser.intent.component)
        // The banner button starts a second chooser, and the result is delivered to that second
        // request by matching its intent.
        activity.findViewById<View>(R.id.btnBannerChooseAccount).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "sam@gmail.com"))

        // The chosen account is stored under account_email in the "switchboard" file, apart from
        // the vault preferences.
        assertEquals("sam@gmail.com", activity.getSharedPreferences("switchboard", Context.MODE_PRIVATE)
            .getString("account_email", null))
        assertEquals("Account: sam@gmail.com", activity.findViewById<TextView>(R.id.txtAuthAccount).text.toString())
        assertEquals("Change", activity.findViewById<TextView>(R.id.btnBannerChooseAccount).text.toString())
        // The email reaches the session page through evaluated JavaScript that sets an input's
        // value.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("input.value = \"sam@gmail.com\""))

        val client = shadowOf(webView).webViewClient
        // The banner follows the host of each page start: visible on the accounts sign-in host,
        // hidden again once a page on another host starts.
        client.onPageStarted(webView, "https://accounts.google.com/signin/v2", null)
        assertEquals(View.VISIBLE, banner.visibility)
        client.onPageStarted(webView, "https://antigravity.google.com/r/x", null)
        assertEquals(View.GONE, banner.visibility)
    }

    /**
     * The log viewer opens from the account dialog, and its result is a plain Dialog rather than
     * an AlertDialog.
     */
    private fun openLogViewer(activity: MainActivity): android.app.Dialog {
        openAccountDialog(activity).findViewById<View>(R.id.btnViewLog)!!.performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun logViewerShowsRefreshesCopiesClearsUploadsAndCloses() {
        stub = StubServer()
        // With a token the primary relay accepts the upload; compare
        // uploadFallsBackWhenThePrimaryRelayRefuses.
        val activity = startMain(TOKEN).get()
        val viewer = openLogViewer(activity)
        val content = viewer.findViewById<TextView>(R.id.txtLogContent)
        // The buffer opens with a device header, and the onCreate line shows that start-up logging
        // landed before the viewer opened.
        assertTrue(content.text.startsWith("----- device "))
        assertTrue(content.text.contains("INFO: SwitchBoard onCreate started"))

        // This line is written after the viewer is showing, so it can only appear once Refresh
        // re-reads the log.
        AppLogger.w(activity, "TEST", "fresh line")
        viewer.findViewById<View>(R.id.btnRefreshLog).performClick()
        assertTrue(content.text.contains("[TEST] WARN: fresh line"))

        viewer.findViewById<View>(R.id.btnCopyLog).performClick()
        // The clipboard must hold exactly the text on screen.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(content.text.toString(), clip.getItemAt(0).text.toString())

        // Clearing the log empties the buffer but writes a marker line, which the later upload
        // check also looks for.
        viewer.findViewById<View>(R.id.btnClearLog).performClick()
        assertFalse(content.text.contains("fresh line"))
        assertTrue(content.text.contains("Log buffer cleared"))

        viewer.findViewById<View>(R.id.btnUploadLog).performClick()
        waitFor("upload") { ShadowToast.getTextOfLatestToast()?.startsWith("Uploaded (") == true }
        // The file name holds the server's sequence number and then the host that received the
        // upload, here the primary relay.
        val kept = File(stub!!.uploads, "1-relay.example.txt").readText()
        assertTrue(kept.startsWith("----- device ") && kept.contains("Log buffer cleared"))
        // The token goes in a header, not in the URL that the server's access log records
        assertFalse(File("target/stub/stub.log").readText().contains("/api/log?token="))

        // Close must dismiss the viewer itself, not just hide its content.
        viewer.findViewById<View>(R.id.btnCloseLog).performClick()
        assertFalse(viewer.isShowing)
    }

    @Test
    fun uploadFallsBackWhenThePrimaryRelayRefuses() {
        stub = StubServer()
        val activity = startMain().get()
        openLogViewer(activity).findViewById<View>(R.id.btnUploadLog).performClick()
        waitFor("upload") { ShadowToast.getTextOfLatestToast()?.startsWith("Uploaded (") == true }
        // Exactly one file exists, so the refused attempt left nothing behind and the fallback
        // stored the log once.
        assertEquals(listOf("1-api.relay.example.txt"), stub!!.uploads.list()!!.toList())
        assertTrue(AppLogger.read(activity).contains("Upload to https://relay.example/switchboard/api/log returned HTTP 403"))
    }

    @Test
    fun logRollsPastItsCapKeepingTheNewestHalf() {
        val line = "x".repeat(1000)
        repeat(270) { AppLogger.d(appContext, "FILL", "$it $line") }
        AppLogger.i(appContext, "LAST", "newest")
        val log = AppLogger.read(appContext)
        assertTrue(log.startsWith("...(rolled)...\n"))
        assertTrue(log.length < 256 * 1024)
        assertTrue(log.contains("[LAST] INFO: newest"))
        assertFalse(log.contains("DEBUG: 0 x"))
    }
}
