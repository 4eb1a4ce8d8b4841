/*
 * Shows a list of CategoryItem titles in a RecyclerView and passes row taps to an optional click
 * listener. The constructor list is copied into an internal ArrayList, and setCategories replaces
 * that list as a whole.
 */
package app.rubrics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenrivex.R

class CategoryAdapter(categories: List<CategoryItem>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * A private copy, so later changes to the caller's list do not affect the rows until
     * setCategories is called.
     */
    private val categories = ArrayList(categories)
    private var categoryClickListener: ((CategoryItem) -> Unit)? = null

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        categories[position].let { category ->
            with(holder) {
                // The listener is read when the row is tapped, not when it is bound, so a listener
                // set later still works; with none set, a tap does nothing.
                itemView.setOnClickListener { category.let(this@CategoryAdapter.categoryClickListener ?: {}) }
                titleView.text = category.title
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_rubrics_item, parent, false)
    )

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.rubric_title)
    }

    fun setCategoryClickListener(onCategoryClicked: ((CategoryItem) -> Unit)?) {
        categoryClickListener = onCategoryClicked
    }

    override fun getItemCount() = categories.size

    fun setCategories(newItems: List<CategoryItem>) {
        categories.clear()
        categories.addAll(newItems)
        // Every row is redrawn because no per-item difference is computed.
        notifyDataSetChanged()
    }
}
