/*
 * Checks that alerts polled from the server become notifications with three actions, and that
 * tapping an action brings the intent back to MainActivity, which answers the alert on the server.
 * The first test delivers the action to a running activity through newIntent. The second destroys
 * the activity first, so the same intent has to start a fresh one. A notification's id is the
 * hashCode of its alert_id, which is how the test finds and checks the cancelled notification.
 */
package com.zenvilix.switchboard

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private var stub: StubServer? = null

    @After
    fun stopStub() { stub?.close() }

    @Test
    fun alertsBecomeNotificationsWhoseActionsAreAnswered() {
        stub = StubServer()
        val controller = startMain(TOKEN)
        val manager = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor("notification") { manager.size() > 0 }
        Thread.sleep(1000) // both start-up polls done
        idleMain()

        // The alert without alert_id is skipped
        val notification = manager.allNotifications.single()
        // Alerts must arrive on this named channel.
        assertEquals("switchboard_watchdog_alerts", notification.channelId)
        assertEquals("⚠️ Stuck Tool Alert: CC (api-server)", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("npm test has run for 20 minutes. Stop it?",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The action order matters: index 0 is the STOP action fired below.
        assertEquals(listOf("🛑 STOP", "▶️ LET RUN", "💬 ASK SIBLING"), notification.actions.map { it.title.toString() })

        // savedIntent is the Intent wrapped by the action's PendingIntent, and it must target
        // MainActivity.
        val intent = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Delivered as a new intent, the way a running activity receives a tapped action.
        controller.newIntent(intent)
        waitFor("answer") { ShadowToast.getTextOfLatestToast() == "Alert a1 answered: stop (code 200)" }
        // Once answered, the notification whose id is "a1".hashCode() must be cancelled.
        assertNull(manager.getNotification("a1".hashCode()))
        // Reads the server's alert list directly to prove a1 was removed on the server side, not
        // just locally.
        val listed = URL("https://switchboard.example/switchboard/api/alerts?token=$TOKEN").readText()
        assertFalse(listed.contains("a1"))
    }

    @Test
    fun anActionAfterTheActivityIsDestroyedStartsItAfreshAndIsAnswered() {
        stub = StubServer()
        val manager = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val first = startMain(TOKEN)
        waitFor("notification") { manager.size() > 0 }
        // Destroying the first instance forces the action intent to create a new activity.
        first.pause().stop().destroy()

        val stop = shadowOf(manager.allNotifications.single().actions[0].actionIntent).savedIntent
        // The action intent becomes the launch intent of the new activity, which must answer the
        // alert during start-up.
        Robolectric.buildActivity(MainActivity::class.java, stop).setup()
        waitFor("answer") { ShadowToast.getTextOfLatestToast() == "Alert a1 answered: stop (code 200)" }
    }
}
