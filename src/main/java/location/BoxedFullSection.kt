/*
 * Lists found locations as one TextView row each, showing the region's display name. A tap passes
 * that row's location to the callback given to setOnItemClick.
 */
package location

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.R
import com.fenrivex.model.common.data.Location

/**
 * The found locations, one row each with the region's display name; a tap reports the location.
 */
class BoxedFullSection(private var items: List<Location>) :
    RecyclerView.Adapter<BoxedFullSection.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private var onItemClick: ((Location) -> Unit)? = null

    fun setOnItemClick(onClick: (Location) -> Unit) {
        onItemClick = onClick
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(locations: List<Location>) {
        // The given list is kept as is rather than copied, and every row is rebound.
        items = locations
        notifyDataSetChanged()
    }

    /**
     * The root of item_dropdown must itself be a TextView, because it is cast and used as the
     * whole row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dropdown, parent, false) as TextView
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = items[position]
        holder.textView.text = location.regionDisplayName
        // The lambda reads onItemClick at tap time, so a callback set after binding still applies.
        // With no callback set, a tap does nothing.
        holder.textView.setOnClickListener { onItemClick?.invoke(location) }
    }

    override fun getItemCount(): Int = items.size
}
