/*
 * Shows a list of detail strings in a RecyclerView, one row per string, and hides the divider on
 * the last row. The adapter keeps its own mutable copy of the list, which replaceItems swaps out
 * before every row is redrawn.
 */
package app.magazine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.R

/**
 * Adapter for displaying list of details.
 */
class DetailsAdapter(detailsList: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView: TextView = itemView.findViewById(R.id.detail_text)
    val divider: View = itemView.findViewById(R.id.detail_divider)
  }

  private val items = detailsList.toMutableList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.magazine_detail_entry, parent, false)

    return DetailViewHolder(view)
  }

  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only creates DetailViewHolder; with three items,
    // position 2 is the last and gets no divider.
    bindDetail(holder as DetailViewHolder, items[position], position == items.size - 1)
  }

  fun replaceItems(newItems: List<String>) {
    items.clear()
    items.addAll(newItems)

    // Redraws all rows because no per-item difference is computed.
    notifyDataSetChanged()
  }

  private fun bindDetail(detailHolder: DetailViewHolder, item: String, isLastItem: Boolean) {
    detailHolder.textView.text = item
    detailHolder.divider.visibility = if (isLastItem) View.GONE else View.VISIBLE
  }
}
