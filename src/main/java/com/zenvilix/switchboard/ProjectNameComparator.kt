package com.zenvilix.switchboard

/**
 * Comparator with project name as secondary sort key.
 * Primary sort (launched first) by [primary]; projects with equal launch status
 * are then sorted by name.
 */
class ProjectNameComparator(
    private val primary: Comparator<MainActivity.ProjectInfo>
) : Comparator<MainActivity.ProjectInfo> {
    override fun compare(o1: MainActivity.ProjectInfo, o2: MainActivity.ProjectInfo): Int {
        // Primary order wins; name only breaks ties.
        val cmp = primary.compare(o1, o2)
        if (cmp != 0) return cmp
        // Plain String compare: case-sensitive, so uppercase names sort before lowercase.
        return o1.name.compareTo(o2.name)
    }
}
