/*
 * Reuses styled chips, either outlined or not for the whole pool, instead of creating one per use.
 * The pool starts with initialPoolSize chips, 20 by default. acquire takes the first free chip, or
 * makes one when none are left, so it never fails. releaseAll returns every chip in use to the
 * free list.
 */
package app.ui.holder

import android.content.Context
import app.util.createStyledChip
import com.google.android.material.chip.Chip

internal class ChipPool(
    initialPoolSize: Int = POOL_SIZE,
    private val context: Context,
    private val isOutlined: Boolean
) {

    companion object {
        private const val POOL_SIZE = 20
    }

    private val availableChips = mutableListOf<Chip>()
    private val inUseChips = mutableMapOf<Int, Chip>()

    init {
        fillPool(initialPoolSize)
    }

    private fun fillPool(size: Int) {
        repeat(size) {
            availableChips.add(context.createStyledChip(isOutlined))
        }
    }

    private fun takeFromPool(): Chip {
        if (availableChips.isEmpty()) {
            availableChips.add(context.createStyledChip(isOutlined))
        }
        return availableChips.removeFirst()
    }

    fun acquire(): Chip {
        val chip = takeFromPool()
        // The key is the current count, so chips in use get keys 0, 1, 2 in acquisition order; no
        // single release exists, so keys stay dense.
        inUseChips[inUseChips.size] = chip
        return chip
    }

    fun releaseAll() {
        // Keys are copied first because entries are removed while iterating.
        inUseChips.keys.toList().forEach { key ->
            inUseChips[key]?.let {
                availableChips.add(it)
                inUseChips.remove(key)
            }
        }
    }
}
