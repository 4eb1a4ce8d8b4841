package app.dispatch

import b9.G0_2
import b9.S_2

abstract class MainDispatcher : G0_2(), S_2 {
    /**
     * Implementations return a MainDispatcher of their own kind.
     */
    abstract fun asImmediate(): MainDispatcher
}
