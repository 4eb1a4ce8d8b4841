/*
 * Turns each RecyclerView adapter notification handled here (full change, and range change,
 * insert, move and remove) into one no-argument callback, run after the base handler. Positions
 * and counts are dropped, so the callback must re-read adapter state. Payload range changes reach
 * it through the base class's two-argument overload.
 */
package ui.adapter

import androidx.recyclerview.widget.RecyclerView

class CallbackAdapterObserver(private val callback: () -> Unit) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        super.onChanged()
        callback.invoke()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        super.onItemRangeChanged(positionStart, itemCount)
        callback.invoke()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        callback.invoke()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount)
        callback.invoke()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        callback.invoke()
    }
}
