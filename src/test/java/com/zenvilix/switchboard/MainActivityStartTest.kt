/*
 * Starts MainActivity with no token and no server running, then checks the main screen's views,
 * the version label, the hidden sign-in banner, the POST_NOTIFICATIONS request and the default
 * demo session that loads when the fetch fails.
 */
package com.zenvilix.switchboard

import android.Manifest
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startShowsMainScreenAsksForNotificationsAndLoadsSessions() {
        val activity = startMain().get()
        assertNotNull(activity.findViewById<Spinner>(R.id.sessionSpinner))
        assertNotNull(activity.findViewById<MaterialButton>(R.id.btnRefresh))
        assertNotNull(activity.findViewById<MaterialButton>(R.id.btnAccount))
        assertNotNull(activity.findViewById<WebView>(R.id.sessionWebView))
        // The version label is the same view that ProjectsTest taps to open the projects dialog.
        assertEquals("v34", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.authBanner).visibility)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.POST_NOTIFICATIONS))
        // No server answers here: the default demo session loads
        val spinner = activity.findViewById<Spinner>(R.id.sessionSpinner)
        // Sessions load in the background even when they fall back to defaults, so the test polls
        // until the adapter fills.
        waitFor("sessions") { spinner.adapter.count > 0 }
        assertEquals("Demo-Audio (AG)", (spinner.adapter.getItem(0) as Session).name)
    }
}
