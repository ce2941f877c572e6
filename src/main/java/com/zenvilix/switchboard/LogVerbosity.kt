package com.zenvilix.switchboard

// Log verbosity level.
enum class LogVerbosity { OFF, LOW, MEDIUM, HIGH }
