/*
 * Shows one page of extracted text per item in a RecyclerView, and shows a supplied message for
 * pages without text.
 */
package app.pdf.text

import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.R

internal class ExtractedTextAdapter(
    items: List<String?>,
    private val noTextFoundString: String
) : RecyclerView.Adapter<ExtractedTextAdapter.TextViewHolder>() {

    /**
     * Filled with a copy of the constructor list, so later changes to the caller's list do not
     * change what is shown.
     */
    private var items: MutableList<String?> = mutableListOf()

    init {
        this.items.addAll(items)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val item: String? = items[position]

        // A null entry means no text for that page; an empty string is shown as is.
        if (item == null) {
            holder.textView.text = noTextFoundString
        } else {
            holder.textView.text = item
        }

        // Set on every bind so text longer than the view can scroll inside it.
        holder.textView.movementMethod = ScrollingMovementMethod()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_extracted_text, parent, false)

        return TextViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.extracted_text)
    }
}
