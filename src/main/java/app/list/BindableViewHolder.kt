/*
 * Base RecyclerView holder that an adapter fills through bind, with an optional click callback and
 * no-op hooks for payload updates, recycling and detaching.
 */
package app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, onItemClicked: ((T) -> Unit)?)

    open fun bindWithPayloads(item: T, payloads: List<Any>) {}
    open fun onRecycled() {}
    open fun onDetached() {}
}
