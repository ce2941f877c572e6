/*
 * Draws each row of the unopened-projects dialog: a name, a category label and two launch buttons.
 * Row state comes only from the item's hasAgy and hasClaude flags. A tap on an enabled button
 * dismisses the dialog and asks the activity to launch the project remotely with the tag "AG" or
 * "CC".
 */
package com.zenvilix.switchboard

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

// Unopened projects adapter with two launch buttons per row (AG | CC):
//   Launched:     "AG ✓" / "CC ✓" (muted) — tap disabled
//   Not launched: "+ AG"  (blue)  — tap launches remotely
//   Not launched: "+ CC"  (yellow)— tap launches remotely
// Row name: starred and green if either AG or CC is launched.
class UnopenedProjectsAdapter(
    private val activity: MainActivity,
    data: ArrayList<MainActivity.ProjectInfo>,
    private val dialog: AlertDialog
) : ArrayAdapter<MainActivity.ProjectInfo>(activity, 0, data) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled, so every branch below resets text, colours, enabled state and
        // listener; skipping any of these would carry a previous row's state over.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_unopened_project, parent, false)
        // A null item returns the view unchanged, possibly still showing a recycled row's
        // contents.
        val info = getItem(position) ?: return view

        val name     = view.findViewById<TextView>(R.id.txtProjectName)
        val category = view.findViewById<TextView>(R.id.txtProjectCategory)
        val btnAgy   = view.findViewById<TextView>(R.id.btnLaunchAgy)
        val btnCC    = view.findViewById<TextView>(R.id.btnLaunchClaude)

        val anyLaunched = info.hasAgy || info.hasClaude
        name.text = if (anyLaunched) "★ ${info.name}" else info.name
        name.setTextColor(if (anyLaunched) Color.parseColor("#A6E3A1") else Color.parseColor("#CDD6F4"))

        // The buckets- prefix is checked before category; e.g. the name "buckets-logs" with
        // category "Tools" shows "Storage Bucket", while a blank or "projects" category shows
        // "Workspace".
        category.text = when {
            info.name.startsWith("buckets-", ignoreCase = true) -> "Storage Bucket"
            info.category.isBlank() || info.category.equals("Projects", ignoreCase = true) -> "Workspace"
            else -> info.category
        }

        // ── AG button ──────────────────────────────────────────────────────
        if (info.hasAgy) {
            btnAgy.text = "AG ✓"
            btnAgy.setTextColor(Color.parseColor("#6C7086"))
            btnAgy.setBackgroundColor(Color.parseColor("#181825"))
            btnAgy.isEnabled = false   // already launched — tap ignored
            // The listener is removed as well as the view disabled, so a recycled view cannot keep
            // another row's launch action.
            btnAgy.setOnClickListener(null)
        } else {
            btnAgy.text = "+ AG"
            btnAgy.setTextColor(Color.parseColor("#89B4FA"))
            btnAgy.setBackgroundColor(Color.parseColor("#1E3A5F"))
            btnAgy.isEnabled = true
            // The lambda captures this bind's info, so it launches the project shown when the row
            // was bound.
            btnAgy.setOnClickListener {
                dialog.dismiss()
                activity.launchProjectRemotely(info.name, "AG")
            }
        }

        // ── CC button ──────────────────────────────────────────────────────
        if (info.hasClaude) {
            btnCC.text = "CC ✓"
            btnCC.setTextColor(Color.parseColor("#6C7086"))
            btnCC.setBackgroundColor(Color.parseColor("#181825"))
            btnCC.isEnabled = false
            btnCC.setOnClickListener(null)
        } else {
            btnCC.text = "+ CC"
            btnCC.setTextColor(Color.parseColor("#F9E2AF"))
            btnCC.setBackgroundColor(Color.parseColor("#4A3B18"))
            btnCC.isEnabled = true
            btnCC.setOnClickListener {
                dialog.dismiss()
                activity.launchProjectRemotely(info.name, "CC")
            }
        }

        return view
    }
}
