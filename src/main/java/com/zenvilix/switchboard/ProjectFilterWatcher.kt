package com.zenvilix.switchboard

import android.text.Editable
import android.text.TextWatcher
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
    /**
     * Re-filters on every keystroke; a null sequence counts as an empty query.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val query = s?.toString() ?: ""
        // Filtering writes into displayedProjects, the list backing the adapter, while projects
        // remains the full source list.
        filterUnopenedList(displayedProjects, projects, txtCount, btnClear, adapter, query)
    }
    override fun afterTextChanged(s: Editable?) {}
}
