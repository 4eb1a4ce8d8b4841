/*
 * Stores ints in one growable array that serves both as a stack and as a list of triples. pushMove
 * adds a triple (from + transitionIndex, to + transitionIndex, transitionIndex), pushChange adds
 * four ints, pop removes one int from the top, and sortAll quicksorts the triples in place by
 * their first value, then their second.
 */
package app.layout

internal class IntRangeStack(initialCapacity: Int) {
    private var data = IntArray(initialCapacity)
    private var size = 0

    /**
     * Applies SearchPoint.swap to each of the three slots of the triples that start at offsets i
     * and j.
     */
    private fun swapRange(i: Int, j: Int) {
        data.also {
            SearchPoint.swap(it, i + 0, j + 0)
            SearchPoint.swap(it, i + 1, j + 1)
            SearchPoint.swap(it, i + 2, j + 2)
        }
    }

    /**
     * Orders triples by first int, breaking ties on the second; the third is ignored, so (5, 2, x)
     * comes before (5, 7, y).
     */
    private fun isOrdered(i: Int, j: Int): Boolean {
        if (data[i] < data[j]) {
            return true
        }
        if (data[i] == data[j] && data[i + 1] <= data[j + 1]) {
            return true
        }
        return false
    }

    /**
     * Offsets step by elSize and the last triple is the pivot; each triple not greater than the
     * pivot is swapped into a growing left block, and the pivot ends just after that block, at the
     * returned offset.
     */
    private fun partition(startIndex: Int, endIndex: Int, elSize: Int): Int {
        val pivotIndex = endIndex // Lomuto partition scheme

        var i = startIndex - elSize
        var j = startIndex
        while (j < endIndex) {
            if (isOrdered(j, pivotIndex)) {
                i += elSize
                swapRange(i, j)
            }
            j += elSize
        }
        i += elSize
        swapRange(i, pivotIndex)
        return i
    }

    private fun quickSort(startIndex: Int, endIndex: Int, elSize: Int) {
        if (startIndex >= endIndex) {
            // Exit condition
            return
        }
        val partitionIndex = partition(startIndex, endIndex, elSize)

        quickSort(startIndex, partitionIndex - elSize, elSize)
        quickSort(partitionIndex + elSize, endIndex, elSize)
    }

    /**
     * The array doubles before writing: with capacity 6 and size 3, 3 + 3 >= 6, so the array grows
     * to 12. For example, pushMove(2, 5, 10) stores 12, 15, 10.
     */
    fun pushMove(from: Int, to: Int, transitionIndex: Int) {
        if (size + 3 >= data.size) {
            val newData = IntArray(2 * data.size)
            System.arraycopy(data, 0, newData, 0, data.size)
            data = newData
        }

        data[size + 0] = from + transitionIndex
        data[size + 1] = to + transitionIndex
        data[size + 2] = transitionIndex
        size += 3
    }

    fun pushChange(fromOldStart: Int, fromOldEnd: Int, toNewStart: Int, toNewEnd: Int) {
        if (size + 4 >= data.size) {
            val newData = IntArray(2 * data.size)
            System.arraycopy(data, 0, newData, 0, data.size)
            data = newData
        }

        data[size + 0] = fromOldStart
        data[size + 1] = fromOldEnd
        data[size + 2] = toNewStart
        data[size + 3] = toNewEnd
        size += 4
    }

    /**
     * Expects the contents to be triples only; each pushChange adds four ints, which can fail this
     * check or misalign the triples.
     */
    fun sortAll() {
        check(size % 3 == 0) { "Array size not a multiple of 3" }
        if (size <= 3) {
            // There is at most 1 element, so no need to sort
            return
        }

        quickSort(0, size - 3, 3)
    }

    fun get(index: Int): Int = data[index]
    fun count() = size
    fun isNotEmpty() = size != 0
    /**
     * Returns one int, so a triple comes back in reverse order: transitionIndex, then to, then
     * from. On an empty stack, size drops to -1 and the read throws.
     */
    fun pop(): Int {
        size--
        return data[size]
    }
}
