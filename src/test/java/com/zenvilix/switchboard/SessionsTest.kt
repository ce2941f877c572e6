/*
 * Tests how MainActivity loads, cleans, orders and shows sessions, with and without a vault token,
 * and how picks, refreshes and periodic sync change the spinner and WebView. The listed helper
 * reads the spinner's adapter, so each call sees the current list. Picks are recorded in the
 * switchboard_mru preferences and move the session to the top. Auto-sync is expected to stop when
 * the activity pauses. A failed fetch falls back to the single demo session.
 */
package com.zenvilix.switchboard

import android.content.Context
import android.graphics.Paint
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private var stub: StubServer? = null

    @After
    fun stopStub() { stub?.close() }

    /**
     * The extension helpers look views up again on every call, so they keep working after the
     * adapter is replaced.
     */
    private fun MainActivity.spinner() = findViewById<Spinner>(R.id.sessionSpinner)
    private fun MainActivity.listed() = (0 until spinner().adapter.count).map { spinner().adapter.getItem(it) as Session }
    private fun MainActivity.webView() = shadowOf(findViewById<WebView>(R.id.sessionWebView))

    @Test
    fun personalSessionsAreCleanedSortedCheckedAndShown() {
        stub = StubServer()
        val activity = startMain(TOKEN).get()
        // The server returns four sessions, but three are expected once the AG pair is merged.
        waitFor("sessions") { activity.listed().size == 3 }
        val listed = activity.listed()
        // piwin: stripped, the AG pair deduplicated keeping the newest, newest first, loopback rewritten
        assertEquals(listOf("api-server", "notes (DS)", "audio-lab"), listed.map { it.name })
        assertEquals(listOf("CC", "DS", "AG"), listed.map { it.type })
        // The host equals the pc_lan_ip value that startMain stores.
        assertEquals("http://127.0.0.1:4096/session/audio-lab", listed[2].url)
        // The off-LAN CC session stays listed but is marked unreachable.
        assertEquals(listOf(false, true, true), listed.map { it.isReachable })
        // The most recent reachable one opens
        waitFor("page") { activity.webView().lastLoadedUrl == "http://127.0.0.1:4096/session/notes" }

        fun row(i: Int) = activity.spinner().adapter.getView(i, null, activity.spinner())
        val off = row(0)
        val offName = off.findViewById<TextView>(R.id.txtSessionName)
        // Each row shows a type badge in brackets, and an unreachable name gets "(Off LAN)",
        // strike-through and the unreachable red.
        assertEquals("[CC]", off.findViewById<TextView>(R.id.txtBadge).text.toString())
        assertEquals("api-server (Off LAN)", offName.text.toString())
        assertTrue(offName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(ContextCompat.getColor(activity, R.color.switchboard_unreachable_red), offName.currentTextColor)
        val ds = row(1)
        assertEquals("[DS]", ds.findViewById<TextView>(R.id.txtBadge).text.toString())
        // The DS suffix shown in the list is dropped from the row's name text and carried by the
        // badge instead.
        assertEquals("notes", ds.findViewById<TextView>(R.id.txtSessionName).text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.switchboard_ds_green),
            ds.findViewById<TextView>(R.id.txtBadge).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.switchboard_ag_blue),
            row(2).findViewById<TextView>(R.id.txtBadge).currentTextColor)
    }

    @Test
    fun withoutTokenThePublicSessionsFileIsUsed() {
        stub = StubServer()
        val activity = startMain().get()
        waitFor("sessions") { activity.listed().isNotEmpty() }
        val only = activity.listed().single()
        assertEquals("fleet-docs", only.name)
        assertEquals("AG", only.type)
        assertEquals("http://127.0.0.1:4096/session/fleet-docs", only.url)
    }

    @Test
    fun pickingASessionOpensRecordsAndPromotesItAndAnUnreachableOneOnlyToasts() {
        stub = StubServer()
        val activity = startMain(TOKEN).get()
        waitFor("sessions") { activity.listed().size == 3 }
        waitFor("first page") { activity.webView().lastLoadedUrl != null }

        // Index 2 is audio-lab in the initial order.
        activity.spinner().setSelection(2)
        val audioLab = "http://127.0.0.1:4096/session/audio-lab"
        waitFor("audio-lab page") { activity.webView().lastLoadedUrl == audioLab }
        // The picked session moves to the top of the list.
        waitFor("promoted") { activity.listed().first().url == audioLab }
        val visits = activity.getSharedPreferences("switchboard_mru", Context.MODE_PRIVATE)
        // Each visit stores a timestamp under "visit_" plus the URL, and the URL is also kept as
        // last_url.
        assertTrue(visits.getLong("visit_$audioLab", 0) > 0)
        assertEquals(audioLab, visits.getString("last_url", null))

        // Looked up again because the promotion shifted the positions.
        val offLan = activity.listed().indexOfFirst { !it.isReachable }
        activity.spinner().setSelection(offLan)
        waitFor("toast") { ShadowToast.getTextOfLatestToast()?.contains("unreachable") == true }
        // An unreachable pick only toasts, so the page stays on audio-lab.
        assertEquals(audioLab, activity.webView().lastLoadedUrl)
    }

    @Test
    fun refreshReloadsListAndPageAndAutoSyncRunsOnlyWhileResumed() {
        stub = StubServer()
        val controller = startMain(TOKEN)
        val activity = controller.get()
        waitFor("sessions") { activity.listed().size == 3 }

        activity.findViewById<TextView>(R.id.btnRefresh).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Loaded 4 active session(s)" }
        // Refresh must reload the current page exactly once as well as refetch the list.
        assertEquals(1, activity.webView().reloadInvocations)

        // %s takes the project name, so each POST adds a new session as if another client had
        // launched it.
        val launch = """{"token":"$TOKEN","project":"%s","agent":"CC","mode":"background"}"""
        postJson("https://switchboard.example/switchboard/api/launch", launch.format("synced"))
        // Moving the clock 30 seconds lets the auto-sync timer fire while the activity is resumed.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS)
        waitFor("auto-sync") { activity.listed().any { it.name == "synced" } }

        controller.pause()
        postJson("https://switchboard.example/switchboard/api/launch", launch.format("after-pause"))
        // After pausing, 61 seconds of clock and a real sleep for any request in flight still must
        // not bring in the new session.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Thread.sleep(1500)
        idleMain()
        assertFalse(activity.listed().any { it.name == "after-pause" })
    }

    @Test
    fun refreshWithServerDownFallsBackToDefaults() {
        // No server runs, so the refresh fails and falls back to the defaults.
        val activity = startMain().get()
        activity.findViewById<TextView>(R.id.btnRefresh).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Could not fetch remote sessions (using defaults)" }
        assertEquals("Demo-Audio (AG)", activity.listed().single().name)
    }
}
