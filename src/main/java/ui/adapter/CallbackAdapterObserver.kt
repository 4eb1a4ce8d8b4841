package ui.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * After the superclass handling of each overridden notification, runs callback with no positions
 * or counts, so it cannot tell which change happened.
 */
class CallbackAdapterObserver(private val callback: () -> Unit) : RecyclerView.i_2() {
    override fun a() {
        super.a()
        callback.invoke()
    }

    override fun b(positionStart: Int, itemCount: Int) {
        super.b(positionStart, itemCount)
        callback.invoke()
    }

    override fun d(positionStart: Int, itemCount: Int) {
        super.d(positionStart, itemCount)
        callback.invoke()
    }

    override fun e(fromPosition: Int, toPosition: Int, itemCount: Int) {
        super.e(fromPosition, toPosition, itemCount)
        callback.invoke()
    }

    override fun f(positionStart: Int, itemCount: Int) {
        super.f(positionStart, itemCount)
        callback.invoke()
    }
}
