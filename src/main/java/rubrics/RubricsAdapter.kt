/*
 * Shows a shelf's rubric names as RecyclerView rows, all laid out in the one text direction fixed
 * at construction. A click passes the row's rubric to the listener.
 */
package rubrics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.R
import com.fenrivex.model.common.data.Rubric

/**
 * The rubric names of a shelf in a horizontal row; a click hands the rubric to the listener.
 */
class RubricsAdapter(rubrics: List<Rubric>, private val rtl: Boolean) :
    RecyclerView.Adapter<RubricsAdapter.RubricViewHolder>() {

    /**
     * The initial list is copied, so later changes to the caller's list don't reach the adapter.
     * setRubrics replaces the contents and rebinds every row.
     */
    private val rubrics = ArrayList(rubrics)
    private var onRubricClicked: ((Rubric) -> Unit)? = null

    fun setRubrics(newRubrics: List<Rubric>) {
        rubrics.clear()
        rubrics.addAll(newRubrics)
        notifyDataSetChanged()
    }

    fun setOnRubricClicked(listener: ((Rubric) -> Unit)?) {
        onRubricClicked = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RubricViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_rubrics_item, parent, false)
    )

    override fun onBindViewHolder(holder: RubricViewHolder, position: Int) {
        val rubric = rubrics[position]
        holder.itemView.layoutDirection = if (rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        holder.titleView.text = rubric.name
        // The listener field is read at click time, so one set after binding still applies. A null
        // listener makes clicks do nothing.
        holder.itemView.setOnClickListener { onRubricClicked?.invoke(rubric) }
    }

    override fun getItemCount() = rubrics.size

    class RubricViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.rubric_title)
    }
}
