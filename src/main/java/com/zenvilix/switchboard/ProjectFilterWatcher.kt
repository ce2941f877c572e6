/*
 * Keeps the unopened-projects list in step with a search box: each text change rebuilds
 * displayedProjects from the full projects list and tells the adapter to redraw. displayedProjects
 * is changed in place, so it must be the same list that backs the adapter.
 */
package com.zenvilix.switchboard

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Search filter for the unopened projects dialog.
 * Re-filters the displayed projects as the user types.
 */
class ProjectFilterWatcher(
    private val displayedProjects: ArrayList<MainActivity.ProjectInfo>,
    private val projects: List<MainActivity.ProjectInfo>,
    private val txtCount: TextView,
    private val btnClear: TextView,
    private val adapter: UnopenedProjectsAdapter
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val query = s?.toString() ?: ""
        filterUnopenedList(displayedProjects, projects, txtCount, btnClear, adapter, query)
    }
    override fun afterTextChanged(s: Editable?) {}
}

// Filter by name or category; an empty query shows all workspaces
fun filterUnopenedList(
    displayedProjects: ArrayList<MainActivity.ProjectInfo>,
    projects: List<MainActivity.ProjectInfo>,
    txtCount: TextView,
    btnClear: TextView,
    adapter: UnopenedProjectsAdapter,
    query: String
) {
    // Matching is a case-insensitive substring test; e.g. the query " Web " becomes "web" and
    // matches the name "MyWebApp" or the category "web".
    val normalized = query.trim().lowercase()
    // Cleared first so each call rebuilds from projects instead of narrowing the previous result.
    displayedProjects.clear()
    if (normalized.isEmpty()) {
        displayedProjects.addAll(projects)
        txtCount.text = "All ${projects.size} workspaces"
        btnClear.visibility = View.GONE
    } else {
        displayedProjects.addAll(projects.filter {
            it.name.lowercase().contains(normalized) ||
            it.category.lowercase().contains(normalized)
        })
        txtCount.text = "${displayedProjects.size} of ${projects.size} workspaces"
        btnClear.visibility = View.VISIBLE
    }
    adapter.notifyDataSetChanged()
}
