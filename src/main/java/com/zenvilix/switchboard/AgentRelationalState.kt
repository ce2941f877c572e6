package com.zenvilix.switchboard

// ── Agent relational classification ──────────────────────────────────────────
enum class AgentRelationalState { ONLY_CHILD, COUSINS, SIBLINGS, TWINS }
