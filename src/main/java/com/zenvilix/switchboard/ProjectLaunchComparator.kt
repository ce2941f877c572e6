package com.zenvilix.switchboard

// Projects launched in AG or CC sort first.
class ProjectLaunchComparator : Comparator<MainActivity.ProjectInfo> {
    override fun compare(o1: MainActivity.ProjectInfo, o2: MainActivity.ProjectInfo): Int {
        // Launched in either tool counts the same; which tool does not matter here.
        val l1 = o1.hasAgy || o1.hasClaude
        val l2 = o2.hasAgy || o2.hasClaude
        // Reversed compare so true (launched) sorts before false.
        return l2.compareTo(l1)
    }
}
