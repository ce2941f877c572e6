package com.zenvilix.switchboard

import android.content.SharedPreferences

// Sorts sessions most recent first by effective timestamp = max(lastActive, local visit).
class SessionVisitComparator(private val prefs: SharedPreferences) : Comparator<Session> {
    override fun compare(o1: Session, o2: Session): Int {
        // Sessions never visited locally read 0, so lastActive alone decides.
        val t1 = maxOf(o1.lastActive, prefs.getLong("visit_${o1.url}", 0L))
        val t2 = maxOf(o2.lastActive, prefs.getLong("visit_${o2.url}", 0L))
        // Arguments swapped to get descending order, newest first.
        return t2.compareTo(t1)
    }
}
