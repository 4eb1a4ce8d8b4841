package subscription

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SingleTextBinding

/**
 * Pages of the select-subscription description pager: one plan description line per page.
 */
class DescriptionAdapter(private var items: List<String>) :
    RecyclerView.Adapter<DescriptionAdapter.ViewHolder>() {

    class ViewHolder(val binding: SingleTextBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces every page with the descriptions the server sent.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setServerItems(serverItems: List<String>) {
        items = serverItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(SingleTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.textView.text = items[position]
    }

    override fun getItemCount(): Int = items.size
}
