/*
 * Tests the projects dialog that opens when the version label is tapped. Without a vault token the
 * tap only toasts and shows the account dialog. With a token a background scan fills a searchable
 * list whose rows carry launch buttons. openProjects waits for the three personal sessions before
 * tapping, because the rows mark which agent already runs each project from that list. Data comes
 * from stubs/data.json, or from a copy with the projects array emptied.
 */
package com.zenvilix.switchboard

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    private var stub: StubServer? = null

    @After
    fun stopStub() { stub?.close() }

    /** Starts with a token once the sessions are in, taps the version label and waits for the dialog. */
    private fun openProjects(): Pair<MainActivity, Dialog> {
        val activity = startMain(TOKEN).get()
        val spinner = activity.findViewById<Spinner>(R.id.sessionSpinner)
        // Three is the deduplicated personal session count. Waiting for it means the rows' "✓"
        // markers are already computed.
        waitFor("sessions") { spinner.adapter.count == 3 }
        activity.findViewById<View>(R.id.txtVersion).performClick()
        assertTrue(ShadowToast.showedToast("Scanning unopened projects..."))
        // The scan toast appears at once, but the dialog only shows after the background scan,
        // hence the poll for its list view.
        waitFor("projects dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.listUnopenedProjects) != null }
        return activity to ShadowDialog.getLatestDialog()
    }

    @Test
    fun withoutVaultTokenAToastAndTheAccountDialog() {
        val activity = startMain().get()
        activity.findViewById<View>(R.id.txtVersion).performClick()
        assertEquals("Connect your Vault Account first to launch projects", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.editVaultEmail) != null)
    }

    @Test
    fun projectsArePrettifiedMarkedSortedAndFiltered() {
        stub = StubServer()
        // The activity is not needed here, only the dialog.
        val (_, dialog) = openProjects()
        val list = dialog.findViewById<ListView>(R.id.listUnopenedProjects)
        val count = dialog.findViewById<TextView>(R.id.txtProjectCount)
        val clear = dialog.findViewById<TextView>(R.id.btnClearSearch)
        fun names() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MainActivity.ProjectInfo).name }
        fun row(i: Int) = list.adapter.getView(i, null, list)
        // Renders a launch button as text and enabled state, for example "CC ✓/false" for an agent
        // that already has a session.
        fun TextView.state() = "$text/${isEnabled}"

        // These are the project names after the app prettifies and orders them. api-server comes
        // first and is starred.
        assertEquals(listOf("api-server", "audio-lab", "Projects-webapp", "buckets-media", "zeta"), names())
        assertEquals("All 5 workspaces", count.text.toString())
        val api = row(0)
        assertEquals("★ api-server", api.findViewById<TextView>(R.id.txtProjectName).text.toString())
        // api-server has a CC session in the personal list, so CC shows ✓ and is disabled while AG
        // can still be launched.
        assertEquals("+ AG/true", api.findViewById<TextView>(R.id.btnLaunchAgy).state())
        assertEquals("CC ✓/false", api.findViewById<TextView>(R.id.btnLaunchClaude).state())
        // audio-lab runs as an AG session, so its AG button is the one marked and disabled.
        assertEquals("AG ✓/false", row(1).findViewById<TextView>(R.id.btnLaunchAgy).state())
        assertEquals("Projects-webapp", row(2).findViewById<TextView>(R.id.txtProjectName).text.toString())
        assertEquals("Workspace", row(2).findViewById<TextView>(R.id.txtProjectCategory).text.toString())
        assertEquals("Storage Bucket", row(3).findViewById<TextView>(R.id.txtProjectCategory).text.toString())
        assertEquals("Tools", row(4).findViewById<TextView>(R.id.txtProjectCategory).text.toString())

        // "TOOL" leaves only zeta, whose category is Tools.
        dialog.findViewById<EditText>(R.id.editSearchProject).setText("TOOL")
        assertEquals(listOf("zeta"), names())
        // The count switches from "All N" to "M of N" while a filter is active.
        assertEquals("1 of 5 workspaces", count.text.toString())
        assertEquals(View.VISIBLE, clear.visibility)
        // Clearing restores all five rows and hides the clear button again.
        clear.performClick()
        assertEquals(5, list.adapter.count)
        assertEquals("All 5 workspaces", count.text.toString())
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun anEmptyProjectListToasts() {
        // The regex swaps the projects array for an empty one. Its [^\]]* part assumes the array
        // holds no ']' of its own.
        val data = File("target/stub/no-projects.json").apply { writeText(File("stubs/data.json").readText()
            .replace(Regex("\"projects\": \\[[^\\]]*\\]"), "\"projects\": []")) }
        // The server reads the altered copy instead of the default data file.
        stub = StubServer(data)
        val activity = startMain(TOKEN).get()
        activity.findViewById<View>(R.id.txtVersion).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "No workspaces found" }
    }

    @Test
    fun launchClosesTheDialogPostsAndALaterReloadShowsTheSession() {
        stub = StubServer()
        val (activity, dialog) = openProjects()
        val list = dialog.findViewById<ListView>(R.id.listUnopenedProjects)
        // Row 2 is Projects-webapp, and its CC button is enabled because no CC session runs it.
        list.adapter.getView(2, null, list).findViewById<View>(R.id.btnLaunchClaude).performClick()
        assertFalse(dialog.isShowing)
        waitFor("launch") { ShadowToast.showedToast("Launch command sent! Waiting for session to start...") }
        // Moves the clock forward 5 seconds so that a delayed session reload after the launch can
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val spinner = activity.findViewById<Spinner>(R.id.sessionSpinner)
        // The launched project must come back as a reachable CC session under its display name.
        waitFor("launched session") {
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) as Session }
                .any { it.name == "Projects-webapp" && it.type == "CC" && it.isReachable }
        }
    }

    @Test
    fun aRefusedLaunchToastsTheStatus() {
        stub = StubServer()
        val activity = startMain().get()
        // "expired" replaces any token so that the server refuses the launch.
        activity.getSharedPreferences("switchboard_vault", Context.MODE_PRIVATE).edit()
            .putString("vault_token", "expired").commit()
        // Called directly, without the dialog, to test only the refusal path.
        activity.launchProjectRemotely("webapp", "CC")
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Launch failed with server status 403" }
    }
}
