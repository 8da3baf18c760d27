/*
 * Binds each Filter to a row with its name, description and checkbox, and reports checkbox changes
 * to the FilterToggleListener with the filter and its new state. The adapter never changes a
 * filter's isBlocked itself, so acting on a toggle is up to the listener.
 */
package com.melvelix.contentblocker.ui.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.melvelix.fsb.R
import model.Filter

/** The filter lists, each with its name, description and on/off box. */
class FilterAdapter(
    private val filters: List<Filter>,
    private val listener: FilterToggleListener
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    interface FilterToggleListener {
        fun onFilterToggled(filter: Filter, enabled: Boolean)
    }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.filter_name)
        val description: TextView = view.findViewById(R.id.description)
        val toggle: CheckBox = view.findViewById(R.id.cb_active)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filterlist_item, parent, false))

    override fun getItemCount() = filters.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filters[position]
        holder.name.text = filter.name
        holder.description.text = filter.description
        // Cleared before isChecked is set, since a recycled holder still carries the previous
        // row's listener and setting the state would otherwise report a toggle for that earlier
        // filter.
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.isChecked = filter.isBlocked
        holder.toggle.setOnCheckedChangeListener { _, checked -> listener.onFilterToggled(filter, checked) }
    }
}
