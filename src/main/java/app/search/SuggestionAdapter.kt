/*
 * Lists search suggestions in a RecyclerView, rendering each one through highlightTerm with the
 * current term and color. Taps are reported to the listener set by
 * setOnSuggestionSelectedListener. The adapter keeps its own copy of the suggestions, and
 * updateSuggestions swaps both the list and the term before a full refresh.
 */
package app.search

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.highlightTerm
import app.util.inflateView
import com.fenrivex.R

class SuggestionAdapter(
    suggestions: List<String>,
    term: String = "",
    private val highlightColor: Int
) : RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {
    private val suggestions = suggestions.toMutableList()
    private var onSuggestionSelected: ((String) -> Unit)? = null
    private var searchTerm: String = term

    fun setOnSuggestionSelectedListener(onSuggestionSelected: ((String) -> Unit)?) {
        this.onSuggestionSelected = onSuggestionSelected
    }

    /**
     * The term is replaced on every call, so omitting newTerm discards the previous term instead
     * of keeping it.
     */
    fun updateSuggestions(newItems: List<String>, newTerm: String = "") {
        searchTerm = newTerm
        suggestions.clear()
        suggestions.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder =
        SuggestionViewHolder(parent.context.inflateView(R.layout.item_search_suggestion, parent, false))

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val suggestion = suggestions[position]

        holder.suggestionText.text = suggestions[position].highlightTerm(searchTerm, highlightColor)

        // The listener gets the plain suggestion string, not the highlighted text.
        holder.itemView.setOnClickListener {
            onSuggestionClick(suggestion, it)
        }
    }

    override fun getItemCount(): Int = suggestions.size

    private fun onSuggestionClick(suggestion: String, view: View) {
        onSuggestionSelected?.invoke(suggestion)
    }

    class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val suggestionText: AppCompatTextView = itemView.findViewById(R.id.suggestion)
    }
}
