/*
 * Gathers page elements into a single list, together with the largest page width and height that
 * the elements target.
 */
package com.fenrivex.model.common.data

data class Elements(val items: List<Element>, val targetPageMaxHeight: Float, val targetPageMaxWidth: Float) {
    companion object {
        /**
         * Flattens every map value into one list in the map's iteration order and drops the keys;
         * width comes before height here, but the constructor takes height first.
         */
        fun createElements(
            elements: Map<String, List<Element>>,
            elementsTargetPageMaxWidth: Float,
            elementsTargetPageMaxHeight: Float
        ) =
            Elements(elements.values.flatten(), elementsTargetPageMaxHeight, elementsTargetPageMaxWidth)
    }
}
