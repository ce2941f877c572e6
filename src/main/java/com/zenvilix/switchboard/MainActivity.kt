/*
 * Hosts a session switcher: a spinner of remote coding sessions above a WebView that shows the
 * chosen one, plus vault account, project-launch and alert features backed by HTTP endpoints.
 * loadSessions is the hub: on a background thread it polls alerts, fetches the session list
 * (falling back to a built-in entry), cleans, deduplicates, rewrites loopback URLs to a LAN
 * address, probes reachability and sorts, then swaps the result into the shared sessions list on
 * the UI thread. There the spinner listener and currentLoadedUrl decide what the WebView loads. It
 * runs at creation, on each resume, every 30 seconds while resumed, after vault sign-in or
 * sign-out, after spinner picks and after remote launches. A SHA-256 vault token kept in
 * preferences gates the personal endpoints, and notification actions come back through onNewIntent
 * to post answers.
 */
package com.zenvilix.switchboard

import android.accounts.AccountManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zenvilix.switchboard.databinding.ActivityMainBinding
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * sessions and currentLoadedUrl are changed only on the main thread, while the background threads
 * started by loadSessions, the project dialog, launches and alert answers read preferences and
 * deliver UI changes through runOnUiThread or the main-looper handler.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    /**
     * Pending WebView file-chooser callback, set by onShowFileChooser and consumed once by the
     * picker result; null when no chooser is open.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. parseResult turns the picker result into a Uri array, or null
     * when the user cancels, and that value goes back to the page.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
            fileUploadCallback?.onReceiveValue(uris)
            // Cleared after delivery so each callback receives exactly one value.
            fileUploadCallback = null
        }

    /**
     * Setup order matters: the binding must exist before any setup method touches views,
     * setupSpinner must create the lateinit adapter before the UI-thread step of loadSessions
     * calls notifyDataSetChanged, and savedAccountEmail must be read before updateAccountUi
     * renders the banner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.i(this, "LIFECYCLE", "SwitchBoard onCreate started")
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Handle edge-to-edge system bars / cutouts safely
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system-bar insets so spinner and WebView stay clear of the
            // status and navigation bars; the insets are returned unchanged so child views still
            // receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Load saved account email for autofill
        val prefs = getSharedPreferences("switchboard", Context.MODE_PRIVATE)
        // Google account name last picked in the account chooser; null until one is chosen, which
        // leaves the banner in its not-selected state.
        savedAccountEmail = prefs.getString(PREF_ACCOUNT_KEY, null)

        setupWebView()
        setupSpinner()
        setupButtons()
        setupBackNavigation()
        updateAccountUi()

        // Request POST_NOTIFICATIONS permission on Android 13+ (API 33)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // If the user refuses, the alert notifications built in postToolAlertNotification
                // are not shown on Android 13 and later.
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        // onResume also starts a load right after this, so two background loads can overlap; each
        // replaces the list wholesale on the UI thread, so the later one wins.
        loadSessions(showToast = false)
        // A notification action may start the activity afresh
        if (savedInstanceState == null) onNewIntent(intent)
    }

    // -----------------------------------------------------------------------
    // Auto-Sync (every 30s while resumed)
    // -----------------------------------------------------------------------

    private val autoSyncHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each run, forming a chain that repeats every 30 000 ms until
     * removeCallbacks breaks it in onPause.
     */
    private val autoSyncRunnable = object : Runnable {
        override fun run() {
            loadSessions(showToast = false)
            autoSyncHandler.postDelayed(this, 30_000)
        }
    }

    /**
     * Removing before posting keeps at most one pending copy of the runnable, so repeated resumes
     * do not multiply the polling rate; the first timed sync comes 30 seconds after the immediate
     * load here.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.d(this, "LIFECYCLE", "onResume: reloading sessions and resuming 30s autoSync")
        loadSessions(showToast = false)
        autoSyncHandler.removeCallbacks(autoSyncRunnable)
        autoSyncHandler.postDelayed(autoSyncRunnable, 30_000)
    }

    override fun onPause() {
        super.onPause()
        AppLogger.d(this, "LIFECYCLE", "onPause: stopping 30s autoSync")
        // Only autoSyncRunnable is removed; one-off refreshes posted to the same handler by
        // launchProjectRemotely stay queued and still run while paused.
        autoSyncHandler.removeCallbacks(autoSyncRunnable)
    }

    /**
     * Handles notification action taps both when a running instance is brought to the front (the
     * CLEAR_TOP plus SINGLE_TOP flags route the intent here) and at cold start, where onCreate
     * passes its launch intent here itself. Intents with any other action, including a normal
     * launcher start, fall through untouched.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This action string must match the one createActionPendingIntent puts on the button
        // intents.
        if (intent.action == "com.zenvilix.switchboard.ACTION_ALERT_ANSWER") {
            val alertId = intent.getStringExtra("EXTRA_ALERT_ID")
            val action = intent.getStringExtra("EXTRA_ACTION")
            // Both extras must be present; otherwise the tap is ignored and no answer is sent.
            if (alertId != null && action != null) {
                submitAlertAnswer(alertId, action)
            }
        }
    }

    /**
     * Backing list for the spinner adapter, in display order; replaced wholesale by loadSessions
     * and reordered by the spinner listener, both on the main thread.
     */
    private val sessions = mutableListOf<Session>()
    private lateinit var adapter: SessionAdapter
    /**
     * URL the WebView is showing or was told to load. Set before loadUrl so the spinner listener
     * can tell a real pick from a programmatic setSelection of the same item, and overwritten by
     * onPageFinished with the final URL after redirects.
     */
    private var currentLoadedUrl: String? = null
    /**
     * Receives the Google account chooser result; KEY_ACCOUNT_NAME carries the chosen account's
     * email. A cancel or a blank name leaves everything unchanged.
     */
    private val accountLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val email = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            if (result.resultCode == RESULT_OK && !email.isNullOrBlank()) {
                saveAccountEmail(email)
                updateAccountUi()
                // Fills the email field of whatever page is loaded if it has an empty one; on
                // other pages the script finds nothing and does nothing.
                tryAutoFillEmail(email)
            }
        }
    private var savedAccountEmail: String? = null

    // Fallback if remote fetch fails
    private val defaultSessions = listOf(
        Session("Demo-Audio (AG)", "AG", "https://antigravity.google.com/r/00000000-0000-0000-0000-000000000000-v2?p=c%2F00000000-0000-0000-0000-000000000000", System.currentTimeMillis())
    )

    /**
     * Hex token written by saveVaultCredentials; callers of the personal endpoints also require
     * exactly 64 characters, the length deriveVaultToken produces.
     */
    private fun getVaultToken(): String? {
        return getSharedPreferences("switchboard_vault", MODE_PRIVATE).getString("vault_token", null)
    }

    private fun getVaultEmail(): String? {
        return getSharedPreferences("switchboard_vault", MODE_PRIVATE).getString("vault_email", null)
    }

    /**
     * Builds the vault credential by hashing a colon-joined string of a fixed prefix, the trimmed
     * lowercased email and the trimmed password, so emails that differ only in case or surrounding
     * spaces yield the same token. SHA-256 gives 32 bytes; at two hex digits each the result is
     * always 64 lowercase characters.
     */
    private fun deriveVaultToken(email: String, password: String): String {
        val combined = "switchboard:${email.trim().lowercase()}:${password.trim()}"
        val bytes = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray())
        // Bytes are formatted as unsigned two-digit hex, e.g. byte -1 becomes ff and byte 10
        // becomes 0a, so every byte contributes exactly two characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Stores only the trimmed email and the derived token; the password itself is not persisted.
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so the
     * updateAccountUi and loadSessions calls that follow already see the change.
     */
    private fun saveVaultCredentials(email: String, password: String) {
        val token = deriveVaultToken(email, password)
        AppLogger.i(this, "AUTH", "Vault credentials saved for $email")
        getSharedPreferences("switchboard_vault", MODE_PRIVATE)
            .edit()
            .putString("vault_email", email.trim())
            .putString("vault_token", token)
            .apply()
    }

    /**
     * Removes both vault keys, after which fetchRemoteSessions skips the personal endpoint and the
     * project, launch and alert features stop before making requests.
     */
    private fun clearVaultCredentials() {
        AppLogger.i(this, "AUTH", "Vault credentials cleared (signed out)")
        getSharedPreferences("switchboard_vault", MODE_PRIVATE)
            .edit()
            .remove("vault_email")
            .remove("vault_token")
            .apply()
    }

    /**
     * Dialog for connecting or disconnecting the vault. Connection status is judged from the
     * stored token, and when connected the email field is prefilled with the stored email; the
     * password field always starts empty.
     */
    private fun showVaultAccountDialog() {
        AppLogger.d(this, "UI", "Showing Vault Account Settings dialog")
        val dialogView = layoutInflater.inflate(R.layout.dialog_account, null)
        val editEmail = dialogView.findViewById<EditText>(R.id.editVaultEmail)
        val editPassword = dialogView.findViewById<EditText>(R.id.editVaultPassword)
        val txtStatus = dialogView.findViewById<TextView>(R.id.txtVaultStatus)
        val btnAutofillAccount = dialogView.findViewById<TextView>(R.id.btnAutofillAccount)
        val btnViewLog = dialogView.findViewById<TextView>(R.id.btnViewLog)

        val vaultEmail = getVaultEmail()
        val vaultToken = getVaultToken()
        if (!vaultToken.isNullOrBlank()) {
            txtStatus.text = "Status: Connected ($vaultEmail)"
            txtStatus.setTextColor(android.graphics.Color.parseColor("#4CAF50"))
            editEmail.setText(vaultEmail)
        } else {
            txtStatus.text = "Status: Not connected (using public fleet)"
            txtStatus.setTextColor(android.graphics.Color.parseColor("#B0B0B0"))
        }

        val builder = AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("Log In") { _, _ ->
                val email = editEmail.text.toString().trim()
                val password = editPassword.text.toString().trim()
                // Both fields were trimmed, so whitespace-only input counts as empty and nothing
                // is saved.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, "Please enter both Email and Password.", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Saving before reloading makes the personal sessions endpoint the first one
                // tried, with a toast reporting the outcome.
                saveVaultCredentials(email, password)
                updateAccountUi()
                Toast.makeText(this, "Vault connected: $email", Toast.LENGTH_SHORT).show()
                loadSessions(showToast = true)
            }
            .setNegativeButton("Skip", null)

        // Sign Out is offered only when a token exists; it clears credentials and reloads, so the
        // list falls back to the public endpoints or the built-in default.
        if (!vaultToken.isNullOrBlank()) {
            builder.setNeutralButton("Sign Out") { _, _ ->
                clearVaultCredentials()
                updateAccountUi()
                Toast.makeText(this, "Signed out of personal vault", Toast.LENGTH_SHORT).show()
                loadSessions(showToast = true)
            }
        }

        val alertDialog = builder.create()

        // Dismisses the vault dialog before launching the account chooser so only one of them is
        // on screen; the chooser's result goes to accountLauncher.
        btnAutofillAccount.setOnClickListener {
            alertDialog.dismiss()
            chooseAccount()
        }

        // btnViewLog is null-checked before wiring, unlike the other views looked up in this
        // layout.
        if (btnViewLog != null) {
            btnViewLog.setOnClickListener {
                alertDialog.dismiss()
                showLogViewerDialog()
            }
        }

        alertDialog.show()
    }

    /**
     * Opens the system account chooser limited to the com.google account type with no
     * preselection; every other argument is null, which keeps the chooser defaults.
     */
    private fun chooseAccount() {
        val intent = AccountManager.newChooseAccountIntent(
            null,   // selectedAccount
            null,   // allowableAccounts — all
            arrayOf("com.google"),
            null,   // descriptionOverrideText
            null,   // authTokenType
            null,   // addAccountOptions
            null    // options
        )
        // Any launch failure, including a missing chooser activity, is logged and toasted instead
        // of crashing the activity.
        try {
            accountLauncher.launch(intent)
        } catch (e: Throwable) {
            AppLogger.e(this, "AUTH", "Account picker launch error", e)
            Toast.makeText(this, "Account picker error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Full-screen viewer over AppLogger output. All view lookups here are used null-safely, so a
     * layout without one of these ids simply loses that control.
     */
    private fun showLogViewerDialog() {
        val dialog = android.app.Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_log_viewer)

        // Apply edge-to-edge system window insets to root view
        val dialogRoot = dialog.findViewById<View>(R.id.dialogLogRoot)
        dialogRoot?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Adds 16 extra pixels on each side beyond the system-bar insets, e.g. a 24-pixel
                // status bar gives 40 pixels of top padding.
                v.setPadding(systemBars.left + 16, systemBars.top + 16, systemBars.right + 16, systemBars.bottom + 16)
                insets
            }
        }

        val txtLogContent = dialog.findViewById<TextView>(R.id.txtLogContent)
        val btnRefreshLog = dialog.findViewById<TextView>(R.id.btnRefreshLog)
        val btnCloseLog = dialog.findViewById<Button>(R.id.btnCloseLog)
        val btnUploadLog = dialog.findViewById<Button>(R.id.btnUploadLog)
        val btnCopyLog = dialog.findViewById<Button>(R.id.btnCopyLog)
        val btnClearLog = dialog.findViewById<Button>(R.id.btnClearLog)

        // Rebuilds the text as header plus stored log; called on open, on refresh and after
        // clearing, so the view is current after each of those actions.
        val reloadText = {
            txtLogContent?.text = AppLogger.header(this) + AppLogger.read(this)
        }
        reloadText()
        btnRefreshLog?.setOnClickListener { reloadText() }
        btnCloseLog?.setOnClickListener { dialog.dismiss() }
        btnClearLog?.setOnClickListener {
            AppLogger.clear(this)
            reloadText()
        }

        // Copies the text as displayed, header included, or an empty string when the text view is
        // missing.
        btnCopyLog?.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = android.content.ClipData.newPlainText("SwitchBoard Log", txtLogContent?.text?.toString() ?: "")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Copied forensic log to clipboard", Toast.LENGTH_SHORT).show()
        }

        // The success flag is not used; the message is toasted either way, posted through
        // runOnUiThread so the callback may arrive on any thread.
        btnUploadLog?.setOnClickListener {
            AppLogger.upload(this) { success, msg ->
                runOnUiThread {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }

        dialog.show()
    }

    /**
     * Persists the chosen account under PREF_ACCOUNT_KEY in the switchboard preferences, the same
     * key onCreate reads back; passing null removes the key.
     */
    private fun saveAccountEmail(email: String?) {
        AppLogger.i(this, "AUTH", "Google Account saved for autofill: $email")
        savedAccountEmail = email
        getSharedPreferences("switchboard", Context.MODE_PRIVATE)
            .edit()
            .putString(PREF_ACCOUNT_KEY, email)
            .apply()
    }

    /**
     * Refreshes three header pieces: the version label, the gear icon tint driven by the vault
     * email, and the banner text driven by the Google account. Called at startup and after any
     * change to either account.
     */
    private fun updateAccountUi() {
        val vaultEmail = getVaultEmail()
        val gmailEmail = savedAccountEmail

        // Render version label
        val version = try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            // Keeps only the last dot-separated part of versionName, e.g. 2.4.17 shows as v17, and
            // a name without dots is used whole. A null name or a failed lookup shows the fixed
            // fallback label.
            if (versionName != null) "v" + versionName.split(".").last() else "v16"
        } catch (e: Exception) {
            "v16"
        }
        binding.txtVersion.text = version

        // Toggle Account Settings Gear Button icon color tint based on vault status
        if (!vaultEmail.isNullOrBlank()) {
            // A saved vault email turns the gear icon green and puts the email in
            // contentDescription for accessibility services; otherwise the theme's primary color
            // is used.
            binding.btnAccount.contentDescription = "Account: $vaultEmail"
            binding.btnAccount.iconTint = ColorStateList.valueOf(android.graphics.Color.parseColor("#A6E3A1"))
        } else {
            binding.btnAccount.contentDescription = "SwitchBoard Account Settings"
            binding.btnAccount.iconTint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.switchboard_primary))
        }

        // Show the selected Google account in the auth banner
        if (!gmailEmail.isNullOrBlank()) {
            // The button label switches between choosing and changing an account depending on
            // whether a Google account is saved.
            binding.txtAuthAccount.text = "Account: $gmailEmail"
            binding.btnBannerChooseAccount.text = "Change"
        } else {
            binding.txtAuthAccount.text = "Google Account: not selected"
            binding.btnBannerChooseAccount.text = "Select Account"
        }
    }

    /**
     * Injects a script into the main WebView that fills the first empty email field on the page
     * with the given address and presses the next button if one exists. JSONObject.quote embeds
     * the address as an escaped JavaScript string literal, so quotes or backslashes in it cannot
     * break the script. The input and change events are fired because setting value alone does not
     * notify page scripts. A field that already holds text is left alone, so repeated calls on one
     * page do nothing.
     */
    private fun tryAutoFillEmail(email: String?) {
        // Inject JavaScript to find the email input on Google's sign-in page and fill+submit it.
        // Google uses a known input type="email" or id="identifierId" for the email step.
        val js = """
            (function() {
                var input = document.querySelector('input[type="email"]') || document.querySelector('#identifierId');
                if (input && (!input.value || input.value.length === 0)) {
                    input.value = ${JSONObject.quote(email)};
                    input.dispatchEvent(new Event('input', { bubbles: true }));
                    input.dispatchEvent(new Event('change', { bubbles: true }));
                    var next = document.querySelector('#identifierNext');
                    if (next) { next.click(); }
                }
            })();
        """.trimIndent()
        // The result callback is null, so the outcome of the script is not reported back.
        binding.sessionWebView.evaluateJavascript(js, null)
    }

    /**
     * Configures the main WebView once: JavaScript and storage on, multiple windows on so
     * window.open reaches onCreateWindow, cookies including third-party ones on, and the two
     * clients below that handle navigation, page hooks, popups and file uploads.
     */
    private fun setupWebView() {
        binding.sessionWebView.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

                // Enable multi-window support (popups)
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true

                // Strip the "; wv" WebView marker and "Version/4.0 " from the User Agent
                userAgentString = userAgentString
                    .replace("; wv", "")
                    .replace("Version/4.0 ", "")
            }

            // Enable cookies and third-party cookies
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Third-party cookies are enabled per WebView, which is why the popup WebView in
            // onCreateWindow enables them separately.
            cookieManager.setAcceptThirdPartyCookies(this@apply, true)

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // A request without a URL is left to the WebView's default handling.
                    val urlStr = request?.url?.toString() ?: return false
                    // Only http and https load inside the WebView; any other scheme is turned into
                    // an Android Intent here and never loaded by the WebView.
                    if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
                        try {
                            // URI_INTENT_SCHEME parses intent: URIs with their extras and wraps
                            // any other scheme as a plain view intent; malformed input throws and
                            // is logged below.
                            val intent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector means the page cannot name a
                            // specific target class; the intent is resolved only among activities
                            // whose filters accept BROWSABLE.
                            intent.component = null
                            intent.selector = null
                            // A browser_fallback_url with an http or https scheme is loaded in the
                            // WebView in place of launching any app; fallback URLs with other
                            // schemes are ignored.
                            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                            if (!fallbackUrl.isNullOrBlank() &&
                                (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                                view?.loadUrl(fallbackUrl)
                            } else {
                                // startActivity runs only if some activity resolves the intent, so
                                // an unhandled scheme does nothing instead of throwing
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                }
                            }
                        } catch (e: Exception) {
                            AppLogger.w(this@MainActivity, "WEBVIEW", "shouldOverrideUrlLoading failed for $urlStr: ${e.message}")
                        }
                        // Returning true for every non-web URL, even after a failure, keeps the
                        // WebView from trying to load it.
                        return true
                    }
                    return false
                }

                // Shows the progress bar and sets the auth banner as soon as navigation starts, so
                // the banner is visible only while on the Google sign-in host.
                override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    AppLogger.d(this@MainActivity, "WEBVIEW", "Page started: $url")
                    binding.loadingProgress.visibility = View.VISIBLE
                    // Show auth banner whenever navigating to a Google sign-in page
                    if (url?.contains("accounts.google.com") == true) {
                        binding.authBanner.visibility = View.VISIBLE
                    } else {
                        binding.authBanner.visibility = View.GONE
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    AppLogger.i(this@MainActivity, "WEBVIEW", "Page finished: $url")
                    binding.loadingProgress.visibility = View.GONE
                    // Records the final URL after redirects. It can differ from the session URL
                    // picked in the spinner, in which case loadSessions finds no matching item to
                    // anchor the spinner to.
                    currentLoadedUrl = url
                    // Persists cookies to storage right after each load, so a fresh login survives
                    // the process being killed.
                    CookieManager.getInstance().flush()

                    val navUrl = url ?: ""
                    // On the sign-in host the banner stays visible, autofill runs with the saved
                    // account, and the early return skips both site-specific script injections
                    // below.
                    if (navUrl.contains("accounts.google.com")) {
                        binding.authBanner.visibility = View.VISIBLE
                        // Auto-fill email if we have a saved account and the email field is present
                        val email = savedAccountEmail
                        if (!email.isNullOrBlank()) {
                            tryAutoFillEmail(email)
                        }
                        return
                    } else {
                        binding.authBanner.visibility = View.GONE
                    }

                    // Auto-collapse Antigravity sidebar once page content has settled
                    if (navUrl.contains("antigravity.google.com")) {
                        // After a 600 ms delay for the page to render, the script treats the
                        // sidebar as open when a leaf element with one of three labels is visible
                        // within the left 320 CSS pixels. It then clicks the first button in the
                        // top 65-pixel strip between 60 and 320 pixels from the left whose parent
                        // text or aria-label matches, or which holds an svg. A closed sidebar
                        // leaves the page untouched.
                        view?.evaluateJavascript(
                                "(function() {\n" +
                                "    function isSidebarOpen() {\n" +
                                "        var els = Array.from(document.querySelectorAll('div, span, p, aside, nav, button'));\n" +
                                "        var ind = els.find(function(el) {\n" +
                                "            var t = (el.textContent || '').trim();\n" +
                                "            return (t === 'New Conversation' || t === 'Conversation History' || t === 'Projects') && el.children.length === 0;\n" +
                                "        });\n" +
                                "        if (!ind) return false;\n" +
                                "        var r = ind.getBoundingClientRect();\n" +
                                "        return r.width > 0 && r.height > 0 && r.left >= 0 && r.left < 320;\n" +
                                "    }\n\n" +
                                "    function tryCollapse() {\n" +
                                "        if (!isSidebarOpen()) return;\n" +
                                "        var btns = Array.from(document.querySelectorAll('button, [role=\"button\"]'));\n" +
                                "        for (var i = 0; i < btns.length; i++) {\n" +
                                "            var btn = btns[i];\n" +
                                "            var r = btn.getBoundingClientRect();\n" +
                                "            if (r.top >= 0 && r.top < 65 && r.left > 60 && r.left < 320) {\n" +
                                "                var p = (btn.parentElement?.textContent || '');\n" +
                                "                var a = (btn.getAttribute('aria-label') || '').toLowerCase();\n" +
                                "                if (p.includes('Antigravity') || a.includes('collapse') || a.includes('sidebar') || btn.querySelector('svg')) {\n" +
                                "                    btn.click();\n" +
                                "                    return;\n" +
                                "                }\n" +
                                "            }\n" +
                                "        }\n" +
                                "    }\n" +
                                "    setTimeout(tryCollapse, 600);\n" +
                                "})();",
                            null
                        )
                    }

                    // Auto-patch opencode on mobile (Enter-to-Newline and prominent Send Button)
                    if (navUrl.contains(":4096") || navUrl.contains("/session/")) {
                        // Runs on URLs containing that port or a /session/ path. The window flag
                        // makes the patch apply once per document although onPageFinished can fire
                        // several times; a new document starts without the flag. A capturing
                        // keydown listener swallows plain Enter in text fields and re-dispatches
                        // it as Shift+Enter, which the same listener ignores because shiftKey is
                        // set, so there is no loop. Enter passes through while a non-empty listbox
                        // or popover exists. A style tag then enlarges and recolors the submit
                        // button.
                        view?.evaluateJavascript(
                            "(function() {\n" +
                            "    if (window.__opencode_mobile_patched) return;\n" +
                            "    window.__opencode_mobile_patched = true;\n\n" +
                            "    // 1. Convert plain Enter on mobile to Shift+Enter (newline) so typing/dictation never sends prematurely\n" +
                            "    document.addEventListener('keydown', function(e) {\n" +
                            "        if (e.key === 'Enter') {\n" +
                            "            if (e.shiftKey || e.ctrlKey || e.metaKey) return;\n\n" +
                            "            // Allow Enter to select autocomplete if a popover is visible\n" +
                            "            var popover = document.querySelector('[role=\"listbox\"], [data-popover], .popover, [data-floating-ui-portal]');\n" +
                            "            if (popover && popover.children && popover.children.length > 0) return;\n\n" +
                            "            var el = document.activeElement;\n" +
                            "            if (el && (el.tagName === 'TEXTAREA' || el.tagName === 'INPUT' || el.isContentEditable || el.getAttribute('contenteditable') === 'true')) {\n" +
                            "                e.stopPropagation();\n" +
                            "                e.stopImmediatePropagation();\n" +
                            "                e.preventDefault();\n\n" +
                            "                var shiftEnter = new KeyboardEvent('keydown', {\n" +
                            "                    key: 'Enter',\n" +
                            "                    code: 'Enter',\n" +
                            "                    keyCode: 13,\n" +
                            "                    which: 13,\n" +
                            "                    shiftKey: true,\n" +
                            "                    bubbles: true,\n" +
                            "                    cancelable: true\n" +
                            "                });\n" +
                            "                el.dispatchEvent(shiftEnter);\n" +
                            "            }\n" +
                            "        }\n" +
                            "    }, true);\n\n" +
                            "    // 2. Inject CSS to make the send button prominent, large, and easy to tap\n" +
                            "    var style = document.createElement('style');\n" +
                            "    style.id = '__opencode_mobile_style';\n" +
                            "    style.innerHTML = `\n" +
                            "        button[data-action=\"prompt-submit\"] {\n" +
                            "            min-width: 44px !important;\n" +
                            "            min-height: 44px !important;\n" +
                            "            padding: 8px !important;\n" +
                            "            border-radius: 8px !important;\n" +
                            "            background-color: #A6E3A1 !important;\n" +
                            "            color: #121214 !important;\n" +
                            "            box-shadow: 0 2px 8px rgba(0,0,0,0.5) !important;\n" +
                            "            opacity: 1 !important;\n" +
                            "        }\n" +
                            "        button[data-action=\"prompt-submit\"]:disabled {\n" +
                            "            opacity: 0.35 !important;\n" +
                            "            background-color: #45475a !important;\n" +
                            "            color: #a6adc8 !important;\n" +
                            "        }\n" +
                            "        button[data-action=\"prompt-submit\"] svg {\n" +
                            "            width: 22px !important;\n" +
                            "            height: 22px !important;\n" +
                            "        }\n" +
                            "    `;\n" +
                            "    document.head.appendChild(style);\n" +
                            "})();",
                            null
                        )
                    }
                }

                // Only main-frame failures are logged; errors on subresources are ignored.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: android.webkit.WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame == true) {
                        AppLogger.e(this@MainActivity, "WEBVIEW", "Load error on main frame: code=${error?.errorCode}, desc=${error?.description}, url=${request.url}")
                    }
                }

                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: android.webkit.WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    if (request?.isForMainFrame == true) {
                        AppLogger.w(this@MainActivity, "WEBVIEW", "HTTP error on main frame: code=${errorResponse?.statusCode}, url=${request.url}")
                    }
                }

                // Logs the error, then calls the default handler, whose documented behavior is to
                // cancel the load, so the page is not shown.
                override fun onReceivedSslError(view: WebView?, handler: android.webkit.SslErrorHandler?, error: android.net.http.SslError?) {
                    AppLogger.e(this@MainActivity, "WEBVIEW", "SSL error: primaryError=${error?.primaryError}, url=${error?.url}")
                    super.onReceivedSslError(view, handler, error)
                }
            }

            webChromeClient = object : WebChromeClient() {
                // Mirrors load progress on the progress bar: visible below 100, hidden at 100.
                // This overlaps the visibility set in onPageStarted and onPageFinished; whichever
                // runs last wins.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    if (newProgress < 100) {
                        binding.loadingProgress.visibility = View.VISIBLE
                    } else {
                        binding.loadingProgress.visibility = View.GONE
                    }
                }

                // Serves window.open and target=_blank popups by creating a second WebView inside
                // a full-screen dialog. The popup is handed to the engine through the
                // WebViewTransport in resultMsg; when it later lands on a page that marks a
                // finished sign-in, the dialog closes and the main page reloads to pick up the new
                // cookies.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    // Without a message there is no transport to hand the popup to, so the window
                    // request is refused.
                    if (resultMsg == null) return false

                    // Captured so the popup callbacks can reach the main WebView; inside the
                    // nested apply below, this refers to the popup instead.
                    val mainWv = this@apply

                    val popupWv = WebView(this@MainActivity).apply {
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            databaseEnabled = true
                            setSupportMultipleWindows(true)
                            javaScriptCanOpenWindowsAutomatically = true
                            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                            // Copies the main WebView's modified user agent so the popup presents
                            // the same browser identity.
                            userAgentString = mainWv.settings.userAgentString
                        }
                        val cookies = CookieManager.getInstance()
                        cookies.setAcceptCookie(true)
                        // Here this is the popup WebView, which needs its own third-party cookie
                        // opt-in; the CookieManager store itself is shared with the main WebView.
                        cookies.setAcceptThirdPartyCookies(this, true)
                    }

                    // Track if we had a successful OAuth redirect closing this popup
                    val isAuthPopup = Ref.BooleanRef()
                    // Ref holders are mutable boxes shared between the dismiss listener and the
                    // popup's WebViewClient: authSucceeded is set by the client and read when the
                    // dialog closes, while isAuthPopup is only passed on to PopupWebViewClient.
                    val authSucceeded = Ref.BooleanRef()

                    // Show as a full-screen dialog
                    val authDialog = android.app.Dialog(this@MainActivity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                    authDialog.setContentView(popupWv, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))

                    // Runs however the dialog closes, whether by the auto-close below, the back
                    // key or any other dismiss. Cookies are flushed first, then the main page
                    // reloads only if a finished sign-in was detected, and the popup WebView is
                    // destroyed last since this dialog is not shown again.
                    authDialog.setOnDismissListener {
                        // Flush cookies so the main page sees the new session
                        CookieManager.getInstance().flush()

                        if (authSucceeded.element) {
                            authSucceeded.element = false
                            // Reload the main page so it picks up the fresh session
                            mainWv.reload()
                        }
                        popupWv.destroy()
                    }

                    // The popup's page closed its window — close the dialog
                    popupWv.webChromeClient = PopupChromeClient(authDialog)

                    // Close the popup once it lands back outside the sign-in flow
                    var oauthCallbackDetected = false
                    // Subclasses PopupWebViewClient and calls its onPageFinished first, then adds
                    // detection of the redirect that ends sign-in.
                    popupWv.webViewClient = object : PopupWebViewClient(isAuthPopup, this@MainActivity, authSucceeded, authDialog) {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // If the popup lands back on antigravity.google.com or google.com,
                            // consider it a completed OAuth and close automatically.
                            val navUrl = url ?: ""
                            // Finish is detected when the host is exactly the site host the
                            // sidebar script targets, or the URL starts with the Google www
                            // address and does not mention the sign-in host; e.g. landing on a
                            // Google search page counts, while any page on the sign-in host does
                            // not.
                            if (!oauthCallbackDetected &&
                                (Uri.parse(navUrl).host == "antigravity.google.com" ||
                                 (navUrl.startsWith("https://www.google.com/") &&
                                  !navUrl.contains("accounts.google.com")))
                            ) {
                                // The flag ensures only one delayed dismiss is posted even if more
                                // pages finish in the 800 ms before it fires.
                                oauthCallbackDetected = true
                                authSucceeded.element = true
                                // Brief delay so cookies settle before closing
                                mainWv.postDelayed({ authDialog.dismiss() }, 800)
                            }
                        }
                    }

                    // If the message carries no WebViewTransport the request is refused and the
                    // dialog is never shown.
                    val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false
                    transport.webView = popupWv
                    // sendToTarget hands the popup to the engine, which then loads the requested
                    // URL in it; the dialog is shown afterwards.
                    resultMsg.sendToTarget()
                    authDialog.show()
                    return true
                }

                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                }

                // Any earlier callback is answered with null first, so a previous request from the
                // page is closed off before a new one is stored. If the picker cannot launch, the
                // callback is dropped and false is returned, telling the WebView the chooser was
                // not handled.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    fileUploadCallback?.onReceiveValue(null)
                    fileUploadCallback = filePathCallback

                    // Prefers the intent built from the page's accepted types; without params it
                    // falls back to a generic openable-content picker for any MIME type.
                    return try {
                        val intent = fileChooserParams?.createIntent()
                            ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                                addCategory(Intent.CATEGORY_OPENABLE)
                                type = "*/*"
                            }
                        filePickerLauncher.launch(intent)
                        true
                    } catch (e: Exception) {
                        fileUploadCallback = null
                        false
                    }
                }
            }
        }
    }

    /**
     * Preference keys: PREF_MRU_PREFIX plus a session URL names a per-URL visit timestamp, and
     * PREF_MRU_LAST_URL holds the URL of the latest visit.
     */
    companion object {
        private const val PREF_ACCOUNT_KEY = "account_email"
        private const val PREF_MRU_PREFIX = "visit_"
        private const val PREF_MRU_LAST_URL = "last_url"
    }

    /**
     * Records a visit in the switchboard_mru preferences: the current time under the
     * prefix-plus-URL key and the URL as the last one visited. Callers pass URLs already rewritten
     * by loadSessions.
     */
    private fun saveSessionVisit(url: String) {
        getSharedPreferences("switchboard_mru", MODE_PRIVATE).edit()
            .putLong("$PREF_MRU_PREFIX$url", System.currentTimeMillis())
            .putString(PREF_MRU_LAST_URL, url)
            .apply()
    }

    /**
     * Binds the adapter to the shared sessions list and reacts to every selection, including
     * programmatic setSelection calls; comparing with currentLoadedUrl separates a real switch
     * from reselecting the page already showing.
     */
    private fun setupSpinner() {
        adapter = SessionAdapter()
        binding.sessionSpinner.adapter = adapter

        binding.sessionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // An out-of-range position, possible if the list changed meanwhile, is ignored.
                val session = sessions.getOrNull(position) ?: return
                // Unreachable sessions only show a toast; nothing loads and currentLoadedUrl keeps
                // pointing at the page still on screen.
                if (!session.isReachable) {
                    // Reminder that session is active on PC but unreachable due to different network
                    Toast.makeText(
                        this@MainActivity,
                        "${session.name} is running on PC, but unreachable (phone is not on the same home network).",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // Selecting the session already loaded does nothing, which keeps the setSelection
                // calls in loadSessions and below from reloading the page.
                if (session.url != currentLoadedUrl) {
                    currentLoadedUrl = session.url
                    saveSessionVisit(session.url)
                    binding.sessionWebView.loadUrl(session.url)
                    // After user picks a session, promote it to the top of the list
                    if (position > 0) {
                        // Example: picking item 2 of [A, B, C] loads C and reorders the list to
                        // [C, A, B]; setSelection(0) then fires this listener again, but C's URL
                        // now equals currentLoadedUrl so it stops there.
                        sessions.removeAt(position)
                        sessions.add(0, session)
                        adapter.notifyDataSetChanged()
                        // Reset selection to top so the promoted session is shown
                        binding.sessionSpinner.setSelection(0)
                    }
                    // The reload recomputes order and reachability with the new visit recorded.
                    loadSessions(showToast = false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Jumps to a session by URL. A URL already in the list is selected through the spinner, so the
     * listener does the loading, visit recording and promotion; otherwise it is loaded directly if
     * reachable, without being added to the list.
     */
    private fun switchToSession(target: Session) {
        // Check it's in the spinner list first
        val idx = sessions.indexOfFirst { it.url == target.url }
        if (idx >= 0) {
            binding.sessionSpinner.setSelection(idx)
            return
        }
        // Not in list — load directly
        if (target.isReachable) {
            currentLoadedUrl = target.url
            saveSessionVisit(target.url)
            binding.sessionWebView.loadUrl(target.url)
        }
    }

    /**
     * Wires the toolbar: the gear opens the vault dialog, the banner button opens the account
     * chooser, refresh reloads both the list and the current page, and the version label opens the
     * project dialog.
     */
    private fun setupButtons() {
        binding.btnAccount.setOnClickListener {
            showVaultAccountDialog()
        }

        binding.btnBannerChooseAccount.setOnClickListener {
            chooseAccount()
        }

        binding.btnRefresh.setOnClickListener {
            loadSessions(showToast = true)
            binding.sessionWebView.reload()
        }

        // Tapping the version text opens the unopened projects dialog
        binding.txtVersion.isClickable = true
        binding.txtVersion.setOnClickListener {
            showUnopenedProjectsDialog()
        }
    }

    /**
     * Fetches the vault's project list on a background thread, tidies names, marks which already
     * run as AG or CC sessions, sorts, and shows the picker. Without a 64-character token it opens
     * the vault dialog instead.
     */
    private fun showUnopenedProjectsDialog() {
        val vaultToken = getVaultToken()
        if (vaultToken.isNullOrBlank() || vaultToken.length != 64) {
            Toast.makeText(this, "Connect your Vault Account first to launch projects", Toast.LENGTH_LONG).show()
            showVaultAccountDialog()
            return
        }

        Toast.makeText(this, "Scanning unopened projects...", Toast.LENGTH_SHORT).show()
        // The fetch thread reads this copy; only the UI thread changes sessions
        val runningSessions = sessions.toList()

        Thread {
            try {
                // The token travels as a query parameter; the request gets 5 seconds to connect
                // and 5 seconds per read.
                val url = URL("https://switchboard.example/switchboard/api/projects?token=${vaultToken}")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.requestMethod = "GET"

                // Reading responseCode sends the request; any status but 200 is reported in a
                // toast.
                if (conn.responseCode == 200) {
                    val reader = java.io.BufferedReader(java.io.InputStreamReader(conn.inputStream))
                    val jsonStr = reader.readText()
                    reader.close()

                    // Trims and removes a leading byte-order mark so the text starts with the
                    // array bracket JSONArray expects.
                    val cleanJson = jsonStr.trim().removePrefix("\uFEFF").trim()
                    val jsonArray = org.json.JSONArray(cleanJson)
                    val projects = mutableListOf<ProjectInfo>()
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        // Each field is read under a capitalized key first, then a lowercase one,
                        // then a default: empty name, category Projects, flags false.
                        val name = obj.optString("Name", obj.optString("name", ""))
                        val category = obj.optString("Category", obj.optString("category", "Projects"))
                        val hasClaude = obj.optBoolean("HasClaudeSession", obj.optBoolean("hasClaudeSession", false))
                        val hasAgy = obj.optBoolean("HasAgySession", obj.optBoolean("hasAgySession", false))

                        // Entries with a blank name are dropped.
                        if (name.isNotBlank()) {
                            projects.add(ProjectInfo(
                                name = name,
                                category = category,
                                hasClaude = hasClaude,
                                hasAgy = hasAgy
                            ))
                        }
                    }

                    // Compute active session matches and prettify names
                    val adjustedProjects = projects.map { proj ->
                        val baseName = proj.name
                            .replace(Regex("^C--.*-output-buckets-"), "buckets-")
                            .replace(Regex("^C--.*-Projects-"), "Projects-")
                            .replace(Regex("^C--[A-Za-z0-9_-]+-"), "")

                        // Check whether an Antigravity or Claude Code session with this name is in the sessions list
                        val isAgyRunning = runningSessions.any { s -> s.type.equals("AG", true) && s.name.equals(baseName, true) }
                        val isClaudeRunning = runningSessions.any { s -> s.type.equals("CC", true) && s.name.equals(baseName, true) }

                        // baseName applies three replacements in order; the third strips C-- and
                        // everything up to the last hyphen of the following run of letters,
                        // digits, underscores and hyphens, e.g. C--a-b-c becomes c, while
                        // C--x-Projects-foo is caught by the second and becomes Projects-foo
                        // first. The server's session flags are then replaced by matches against
                        // the sessions snapshot: same type and same name, ignoring case.
                        proj.copy(
                            name = baseName,
                            hasAgy = isAgyRunning,
                            hasClaude = isClaudeRunning
                        )
                    }.distinctBy { it.name }

                    // distinctBy keeps the first project per tidied name, so raw names that tidy
                    // alike show once; ProjectNameComparator wrapping ProjectLaunchComparator sets
                    // the order.
                    val sortedProjects = adjustedProjects.sortedWith(
                        ProjectNameComparator(ProjectLaunchComparator())
                    )

                    // Back on the main thread, an empty result shows a toast instead of an empty
                    // dialog.
                    runOnUiThread {
                        if (sortedProjects.isEmpty()) {
                            Toast.makeText(this, "No workspaces found", Toast.LENGTH_SHORT).show()
                        } else {
                            showUnopenedProjectsListDialog(sortedProjects)
                        }
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "Could not fetch projects (${conn.responseCode})", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Network, parse and timeout failures all end here and surface their message in a
                // toast.
                runOnUiThread {
                    Toast.makeText(this, "Error fetching projects: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Row model for the project picker; hasClaude and hasAgy hold whether a CC or AG session of
     * the same name is in the session list, as computed in showUnopenedProjectsDialog, not the
     * server's values.
     */
    data class ProjectInfo(
        val name: String,
        val category: String,
        val hasClaude: Boolean,
        val hasAgy: Boolean
    )

    /**
     * Shows the picker with a search box. The list view displays filteredProjects while the full
     * projects list stays intact; both, together with the count label, clear button and adapter,
     * go to ProjectFilterWatcher, which receives every text change.
     */
    private fun showUnopenedProjectsListDialog(projects: List<ProjectInfo>) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_unopened_projects, null)
        val listView = dialogView.findViewById<android.widget.ListView>(R.id.listUnopenedProjects)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
        val editSearch = dialogView.findViewById<EditText>(R.id.editSearchProject)
        val btnClearSearch = dialogView.findViewById<TextView>(R.id.btnClearSearch)
        val txtProjectCount = dialogView.findViewById<TextView>(R.id.txtProjectCount)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        btnCancel.setOnClickListener { dialog.dismiss() }

        /**
         * A separate ArrayList, so filtering can change what is shown without touching the
         * caller's list.
         */
        val filteredProjects = ArrayList(projects)
        txtProjectCount.text = "All ${projects.size} workspaces"

        val adapter = UnopenedProjectsAdapter(this, filteredProjects, dialog)
        listView.adapter = adapter

        // Search filter logic
        editSearch.addTextChangedListener(
            ProjectFilterWatcher(filteredProjects, projects, txtProjectCount, btnClearSearch, adapter)
        )

        /**
         * Clearing the text goes through the normal text-change path, so the watcher sees an empty
         * query.
         */
        btnClearSearch.setOnClickListener {
            editSearch.setText("")
        }

        dialog.show()
    }

    /**
     * Asks the vault server to start a project on the desktop with the given agent in background
     * mode, then schedules session refreshes so the new session shows up in the spinner. Returns
     * at once without a stored token.
     */
    fun launchProjectRemotely(projectName: String, agent: String) {
        val token = getVaultToken() ?: return
        
        Toast.makeText(this, "Launching $projectName in background on desktop...", Toast.LENGTH_LONG).show()

        // Network work runs on a plain thread; UI updates go through runOnUiThread and the
        // main-looper handler.
        Thread {
            try {
                val url = URL("https://switchboard.example/switchboard/api/launch")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 6000
                conn.readTimeout = 6000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")

                // JSON body with the token, project name, agent and a fixed mode of background.
                val postData = JSONObject().apply {
                    put("token", token)
                    put("project", projectName)
                    put("agent", agent)
                    put("mode", "background")
                }

                // The body is written and the stream closed before responseCode is read, which
                // completes the request.
                val os = conn.outputStream
                os.write(postData.toString().toByteArray())
                os.flush()
                os.close()

                val code = conn.responseCode
                // Only a 200 schedules the follow-up refreshes, at 5, 12 and 22 seconds after the
                // response, on the main-looper handler; each starts its own background load.
                if (code == 200) {
                    runOnUiThread {
                        Toast.makeText(this, "Launch command sent! Waiting for session to start...", Toast.LENGTH_SHORT).show()
                    }
                    
                    // Refresh the sessions list a few times while the new session starts
                    autoSyncHandler.postDelayed({ loadSessions(false) }, 5000)
                    autoSyncHandler.postDelayed({ loadSessions(false) }, 12000)
                    autoSyncHandler.postDelayed({ loadSessions(false) }, 22000)
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "Launch failed with server status $code", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "Failed to send launch command: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Back first walks the WebView's own history; only at its start does it finish the activity.
     */
    private fun setupBackNavigation() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.sessionWebView.canGoBack()) {
                    binding.sessionWebView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Purely textual host check with no DNS lookup: the two loopback names and hosts starting with
     * any of four numeric prefixes count as local, e.g. a host starting with 192.168. matches
     * while a DNS name does not. A null host or parse failure counts as not local.
     */
    private fun isLanUrl(urlStr: String): Boolean {
        return try {
            val host = Uri.parse(urlStr).host ?: ""
            host == "localhost" || host == "127.0.0.1" ||
            host.startsWith("192.168.") || host.startsWith("10.") || host.startsWith("172.") || host.startsWith("100.")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Non-local URLs are taken as reachable without probing. Local ones get a TCP connect with an
     * 800 ms timeout, so the call can block that long and must stay off the main thread;
     * loadSessions calls it from its worker thread.
     */
    private fun checkReachability(urlStr: String): Boolean {
        if (!isLanUrl(urlStr)) return true
        return try {
            val uri = Uri.parse(urlStr)
            val host = uri.host ?: return false
            // A missing port defaults by scheme, 443 for https and 80 for anything else; an
            // explicit port such as 8080 is probed as given.
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
            // use closes the socket right after connecting; only whether the connection opened
            // matters.
            java.net.Socket().use { socket ->
                socket.connect(java.net.InetSocketAddress(host, port), 800)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Builds the spinner list off the main thread, then swaps it in on the main thread. Every list
     * refresh goes through here, and each call also checks remote alerts, so alert polling follows
     * the same schedule.
     */
    private fun loadSessions(showToast: Boolean = false) {
        Thread {
            // Check for remote tool alerts every time the sessions list refreshes
            checkRemoteAlerts()

            // Walks the endpoint list until one yields sessions; an empty result means every
            // endpoint failed or was empty.
            val remoteSessions = fetchRemoteSessions()

            val activeSessions = if (remoteSessions.isNotEmpty()) {
                remoteSessions
            } else {
                defaultSessions
            }

            // Get MRU timestamps and PC IP from SharedPreferences
            val prefs = getSharedPreferences("switchboard_mru", MODE_PRIVATE)
            val configPrefs = getSharedPreferences("switchboard_settings", MODE_PRIVATE)
            // LAN address used to rewrite loopback session URLs, read from switchboard_settings
            // with a built-in default.
            val pcIp = configPrefs.getString("pc_lan_ip", "192.168.68.44") ?: "192.168.68.44"

            // Strip prefixes like `piwin: ` from session names before deduplication
            val stripPrefixRegex = Regex("^(?i)piwin:\\s*")
            // Repeats the prefix removal fetchRemoteSessions does and trims, so defaultSessions
            // get the same treatment; the grouping that follows uses type and cleaned name, so
            // prefixed and unprefixed names merge. Within a group the largest lastActive wins,
            // e.g. AG:Alpha at 100 and AG:Alpha at 200 leave only the 200 entry.
            val cleanedSessions = activeSessions.map { session ->
                session.copy(name = session.name.replace(stripPrefixRegex, "").trim())
            }

            // Deduplicate sessions by type and name (keeping the most recently active one) to show them as 1 session
            val deduplicated = cleanedSessions
                .groupBy { "${it.type}:${it.name}" }
                .map { (_, group) -> group.maxByOrNull { it.lastActive } ?: group.first() }

            // Replace loopback hosts with the PC's LAN IP and check reachability
            val resolvedRemote = deduplicated.map { session ->
                var resolvedUrl = session.url
                if (session.url.contains("127.0.0.1") || session.url.contains("localhost")) {
                    resolvedUrl = session.url
                        .replace("127.0.0.1", pcIp)
                        .replace("localhost", pcIp)
                }
                // Probes run one after another, so each off-network local session can add about
                // 800 ms before the list appears.
                session.copy(url = resolvedUrl, isReachable = checkReachability(resolvedUrl))
            }

            // Sort remote sessions in MRU order (newest first), by the resolved URLs that visits are saved under
            val sortedRemoteWithReachability = resolvedRemote.sortedWith(SessionVisitComparator(prefs))

            // The list is mutated only here on the main thread, so the adapter never sees a
            // half-built list.
            runOnUiThread {
                sessions.clear()
                sessions.addAll(sortedRemoteWithReachability)
                
                adapter.notifyDataSetChanged()

                // The toast counts fetched entries before deduplication, so it can exceed the
                // number of spinner rows.
                if (remoteSessions.isNotEmpty()) {
                    if (showToast) {
                        Toast.makeText(this, "Loaded ${remoteSessions.size} active session(s)", Toast.LENGTH_SHORT).show()
                    }
                } else if (showToast) {
                    Toast.makeText(this, "Could not fetch remote sessions (using defaults)", Toast.LENGTH_SHORT).show()
                }

                // Select the most recently used session automatically on first launch
                if (currentLoadedUrl == null && sessions.isNotEmpty()) {
                    // Prefer starting at MRU session that is reachable
                    val lastSession = sessions.firstOrNull { it.isReachable } ?: sessions[0]
                    // lastSession came from this list, so it is always found; the zero fallback
                    // below is only a guard.
                    val targetIdx = sessions.indexOf(lastSession)
                    
                    // Recorded before setSelection so the spinner listener sees the same URL and
                    // does not load it a second time. It is recorded even when the session is
                    // unreachable and nothing loads, after which later refreshes take the
                    // anchoring branch below.
                    currentLoadedUrl = lastSession.url
                    binding.sessionSpinner.setSelection(if (targetIdx >= 0) targetIdx else 0)
                    
                    // Only a reachable session is loaded; otherwise the WebView stays as it was.
                    if (lastSession.isReachable) {
                        binding.sessionWebView.loadUrl(lastSession.url)
                    }
                } else if (currentLoadedUrl != null) {
                    // Keep spinner anchored to the currently loaded URL
                    val currentIdx = sessions.indexOfFirst { it.url == currentLoadedUrl }
                    // Re-selects the item for the loaded URL after a re-sort; no match, e.g. after
                    // a redirect, leaves the spinner as it is. The listener this fires stops
                    // because the URL already matches.
                    if (currentIdx >= 0 && binding.sessionSpinner.selectedItemPosition != currentIdx) {
                        binding.sessionSpinner.setSelection(currentIdx)
                    }
                }
            }
        }.start()
    }

    // -----------------------------------------------------------------------
    // Remote Alert Check & Responses (Stuck tool watchdog)
    // -----------------------------------------------------------------------
    private fun checkRemoteAlerts() {
        // Runs on the worker thread of loadSessions before the session fetch, so its timeouts add
        // to each refresh. A token not of the derived 64-character form skips alerts entirely.
        val token = getVaultToken()
        if (token.isNullOrBlank() || token.length != 64) return

        try {
            val url = URL("https://switchboard.example/switchboard/api/alerts?token=$token")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.requestMethod = "GET"

            if (conn.responseCode == 200) {
                val jsonStr = conn.inputStream.bufferedReader().use { it.readText() }
                val obj = JSONObject(jsonStr)
                val alertsArray = obj.optJSONArray("alerts")
                // Every alert in the response is posted; the same alert on the next refresh
                // replaces its notification instead of adding one, because the notification id
                // comes from alertId.
                if (alertsArray != null && alertsArray.length() > 0) {
                    for (i in 0 until alertsArray.length()) {
                        val alert = alertsArray.getJSONObject(i)
                        postToolAlertNotification(alert)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged; the session refresh continues regardless.
            AppLogger.w(this, "ALERT", "Failed to check remote alerts: ${e.message}")
        }
    }

    /**
     * Turns one alert object into a high-priority notification with three action buttons. Each
     * button carries the alert id and an answer; tapping one starts this activity, and onNewIntent
     * sends the answer through submitAlertAnswer.
     */
    private fun postToolAlertNotification(alert: JSONObject) {
        val alertId = alert.optString("alert_id")
        // An alert without alert_id is skipped, since the id keys both the notification and the
        // answers.
        if (alertId.isBlank()) return

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        
        // Ensure the high priority high-importance notification channel exists
        val channel = android.app.NotificationChannel(
            "switchboard_watchdog_alerts",
            "SwitchBoard Watchdog Alerts",
            android.app.NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "High priority stuck tool watchdog alerts"
            enableVibration(true)
            // Pattern in milliseconds alternating delay and vibration: start at once, then three
            // 500 ms buzzes separated by 250 ms pauses.
            vibrationPattern = longArrayOf(0, 500, 250, 500, 250, 500)
            // Uses the default alarm sound, or the default notification sound when no alarm sound
            // is set, played with alarm usage.
            setSound(
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM) ?: android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION),
                android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                    .build()
            )
        }
        // Called for every alert. Creating a channel whose id already exists does not change its
        // sound or vibration, so edits to the settings above reach only devices that have not
        // created the channel yet.
        notificationManager.createNotificationChannel(channel)

        // Fallbacks for missing fields; the question defaults to a sentence naming the stuck
        // command, which is empty if that field is missing too.
        val agent = alert.optString("agent", "AGENT")
        val project = alert.optString("project", "Project")
        val question = alert.optString("question", "A tool appears stuck: ${alert.optString("command")}")

        // Action 1: Stop
        val stopIntent = createActionPendingIntent(this, alertId, "stop", 1)
        // Action 2: Let run
        val letRunIntent = createActionPendingIntent(this, alertId, "let_run", 2)
        // Action 3: Ask Sibling
        val siblingIntent = createActionPendingIntent(this, alertId, "ask_sibling", 3)

        // submitAlertAnswer cancels the notification after sending, since tapping an action button
        // does not dismiss it by itself.
        val notifBuilder = androidx.core.app.NotificationCompat.Builder(this, "switchboard_watchdog_alerts")
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle("⚠️ Stuck Tool Alert: $agent ($project)")
            .setContentText(question)
            .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(question))
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
            .setCategory(androidx.core.app.NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .addAction(0, "🛑 STOP", stopIntent)
            .addAction(0, "▶️ LET RUN", letRunIntent)
            .addAction(0, "💬 ASK SIBLING", siblingIntent)

        // The id is alertId.hashCode(), the same value submitAlertAnswer cancels; two alerts whose
        // hashes collide would share one notification slot.
        notificationManager.notify(alertId.hashCode(), notifBuilder.build())
    }

    /**
     * Builds the intent behind one action button, aimed at this activity with the answer action
     * and the two extras onNewIntent reads.
     */
    private fun createActionPendingIntent(
        context: Context,
        alertId: String,
        action: String,
        requestCode: Int
    ): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            this.action = "com.zenvilix.switchboard.ACTION_ALERT_ANSWER"
            putExtra("EXTRA_ALERT_ID", alertId)
            putExtra("EXTRA_ACTION", action)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task and
            // delivers the intent to its onNewIntent.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_IMMUTABLE fixes the intent once created; FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Extras do not count when PendingIntents are matched, so each button needs its own
        // request code or all three would collapse into one carrying the last answer: with h as
        // alertId.hashCode() the buttons get h+1, h+2 and h+3, wrapping on Int overflow.
        return PendingIntent.getActivity(context, requestCode + alertId.hashCode(), intent, flags)
    }

    /**
     * Posts the chosen answer for an alert to the vault server on a background thread, then
     * removes the notification and toasts the HTTP status.
     */
    private fun submitAlertAnswer(alertId: String, action: String) {
        Thread {
            // Without a stored token nothing is sent and the notification stays up.
            val token = getVaultToken() ?: return@Thread
            try {
                val url = URL("https://switchboard.example/switchboard/api/alert_answer")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")

                val postData = JSONObject().apply {
                    put("token", token)
                    put("alert_id", alertId)
                    put("action", action)
                    put("answered_by", "SAM")
                    put("via", "phone")
                }

                // use closes the output stream, finishing the body before responseCode reads the
                // reply.
                conn.outputStream.use { os ->
                    os.write(postData.toString().toByteArray())
                }

                val code = conn.responseCode

                // Cancel notification
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                // Cancelled whatever the status code, so a rejected answer also clears the
                // notification; an exception before this point leaves it up.
                manager.cancel(alertId.hashCode())

                runOnUiThread {
                    Toast.makeText(this, "Alert $alertId answered: $action (code $code)", Toast.LENGTH_SHORT).show()
                }

                AppLogger.i(this, "ALERT", "Alert $alertId answered: $action via phone")
            } catch (e: Exception) {
                AppLogger.e(this, "ALERT", "Failed to submit alert answer: ${e.message}", e)
            }
        }.start()
    }

    /**
     * Fetches the session list from a fixed list of endpoints, stopping at the first that returns
     * 200 with at least one entry. Any exception, including a missing name or url field, discards
     * what that endpoint produced and moves on; an empty return means no endpoint produced
     * sessions.
     */
    private fun fetchRemoteSessions(): List<Session> {
        val sessionsList = mutableListOf<Session>()
        
        val token = getVaultToken()
        
        // Try the personal sessions endpoint first (if a valid token exists), then the public JSON files
        val urls = mutableListOf<String>()
        // The personal endpoint is tried only with a 64-character token, the form deriveVaultToken
        // produces.
        if (!token.isNullOrBlank() && token.length == 64) {
            urls.add("https://switchboard.example/switchboard/api/sessions?token=${token}")
        }
        urls.add("https://switchboard.example/switchboard/settings.json")
        urls.add("https://switchboard.example/switchboard/sessions.json")
        urls.add("https://switchboard.example/sessions.json")
        
        for (urlStr in urls) {
            try {
                val url = URL(urlStr)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.requestMethod = "GET"

                // A non-200 status skips to the next URL without reading the body.
                if (conn.responseCode == 200) {
                    val reader = java.io.BufferedReader(java.io.InputStreamReader(conn.inputStream))
                    val jsonStr = reader.readText()
                    reader.close()

                    val cleanJson = jsonStr.trim().removePrefix("\uFEFF").trim()
                    val jsonArray = org.json.JSONArray(cleanJson)
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        // getString throws when name or url is missing, sending control to the
                        // catch, which drops this endpoint's partial list.
                        val name = obj.getString("name").replace(Regex("^(?i)piwin:\\s*"), "")
                        val rawType = obj.optString("type", "")
                        // An explicit type is uppercased; otherwise the name decides, with DS
                        // checked before CC, so a name containing both becomes DS and one
                        // containing neither becomes AG. The test is a case-insensitive substring
                        // match, so a name containing ads also becomes DS.
                        val type = if (rawType.isNotBlank()) {
                            rawType.uppercase()
                        } else {
                            when {
                                name.contains("DS", ignoreCase = true) -> "DS"
                                name.contains("CC", ignoreCase = true) -> "CC"
                                else -> "AG"
                            }
                        }
                        val sessionUrl = obj.getString("url")
                        // A missing lastActive defaults to the fetch time, which makes that entry
                        // win deduplication against older ones of the same name.
                        val lastActive = obj.optLong("lastActive", System.currentTimeMillis())
                        sessionsList.add(Session(name, type, sessionUrl, lastActive))
                    }

                    // Stop fetching if we successfully loaded a remote list
                    if (sessionsList.isNotEmpty()) {
                        // Only a non-empty list stops the loop; a 200 with an empty array falls
                        // through to the next endpoint.
                        break
                    }
                }
            } catch (e: Exception) {
                // Drop any partial list and try the next URL
                sessionsList.clear()
            }
        }
        return sessionsList
    }

    /**
     * Reads the activity's sessions list directly, so notifyDataSetChanged must follow each change
     * to it; the closed spinner and its dropdown rows share one layout and binding.
     */
    private inner class SessionAdapter : BaseAdapter() {
        override fun getCount(): Int = sessions.size
        /**
         * Positions index straight into sessions; the spinner only asks for positions below
         * getCount.
         */
        override fun getItem(position: Int): Any = sessions[position]
        /**
         * Ids are positions, so they change whenever sessions are reordered.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return createViewFromResource(position, convertView, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return createViewFromResource(position, convertView, parent)
        }

        private fun createViewFromResource(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses convertView when given, so every visual property below is set in both
            // branches to overwrite what the previous row left.
            val view = convertView ?: layoutInflater.inflate(R.layout.item_session_spinner, parent, false)
            val session = sessions[position]

            val txtBadge = view.findViewById<TextView>(R.id.txtBadge)
            val txtSessionName = view.findViewById<TextView>(R.id.txtSessionName)

            // Set color/badge based on type (AG = Blue, DS = Green, CC = Orange)
            val typeUpper = session.type.uppercase()
            // Any type other than AG or DS, including an empty one, gets the CC badge and orange
            // color.
            txtBadge.text = when {
                typeUpper == "AG" -> "[AG]"
                typeUpper == "DS" -> "[DS]"
                else -> "[CC]"
            }

            val badgeColor = when {
                typeUpper == "AG" -> ContextCompat.getColor(this@MainActivity, R.color.switchboard_ag_blue)
                typeUpper == "DS" -> ContextCompat.getColor(this@MainActivity, R.color.switchboard_ds_green)
                else -> ContextCompat.getColor(this@MainActivity, R.color.switchboard_cc_orange)
            }

            // Strip type suffixes from the clean display name to prevent double tags
            val cleanName = session.name
                .replace(" (AG)", "")
                .replace(" (CC)", "")
                .replace(" (DS)", "")
                .replace(" (ag)", "")
                .replace(" (cc)", "")
                .replace(" (ds)", "")
                .trim()

            // cleanName has lost exact suffixes like (AG) written all upper or all lower case,
            // e.g. Alpha (AG) shows as Alpha while Alpha (Ag) keeps its suffix. Unreachable rows
            // get strikethrough, red text and an off-LAN note.
            if (!session.isReachable) {
                // Turn it dull red, strikethrough, and mark it as off LAN
                txtSessionName.paintFlags = txtSessionName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                txtSessionName.text = "${cleanName} (Off LAN)"
                txtSessionName.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.switchboard_unreachable_red))
                txtBadge.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.switchboard_unreachable_red))
            } else {
                // Return to normal state
                txtSessionName.paintFlags = txtSessionName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                // Clears only the strikethrough bit, so a recycled row that was unreachable
                // returns to normal.
                txtSessionName.text = cleanName
                txtSessionName.setTextColor(android.graphics.Color.WHITE)
                txtBadge.setTextColor(badgeColor)
            }

            return view
        }
    }
}
