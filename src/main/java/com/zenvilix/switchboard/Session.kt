/*
 * Holds one session's name, type and URL; lastActive defaults to 0 and isReachable to true.
 */
package com.zenvilix.switchboard

data class Session(
    val name: String,
    val type: String,
    val url: String,
    val lastActive: Long = 0,
    val isReachable: Boolean = true,
)
