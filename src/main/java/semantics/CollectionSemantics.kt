/*
 * Fills Android accessibility collection and collection-item info for a node. Explicit entries
 * read through m_2.a take precedence; when they are absent and the node (or, for items, its
 * parent) carries the s_2.a_5.t() entry, the shape is derived from children flagged with
 * s_2.a_5.u(). isEvenlySpaced decides whether those children form a single line along the first
 * axis or the second, and both populate functions share it. An item's index is the number of
 * flagged siblings with a smaller p().k0().
 */
package semantics

import android.view.accessibility.AccessibilityNodeInfo
import e0.f_2
import e0.g_2
import g1.x_2
import y0.b_2
import y0.c_2
import y0.m_2
import y0.p_2
import y0.s_2
import kotlin.math.abs

/**
 * True when either the explicit collection entry or the s_2.a_5.t() entry is present.
 */
val p_2.isCollection: Boolean
    get() {
        return m_2.a(m(), s_2.a_5.a()) != null ||
                m_2.a(m(), s_2.a_5.t()) != null
    }

/**
 * A negative value in either b() or a() makes the collection count as lazy, and item info is then
 * not derived for its children.
 */
private fun b_2.isLazyCollection(): Boolean {
    return b() < 0 || a() < 0
}

internal fun populateCollectionInfo(node: p_2, info: x_2) {
    val collectionInfo = m_2.a(node.m(), s_2.a_5.a())
    // Explicit info wins and skips any derivation from children.
    if (collectionInfo != null) {
        info.o0(collectionInfo.toCollectionInfo())
        return
    }

    // Without explicit collection info, use the children that carry the item property
    val selectedItems = mutableListOf<p_2>()
    // Children are only scanned when the node has the s_2.a_5.t() entry; otherwise the list stays
    // empty and info is left untouched.
    if (m_2.a(node.m(), s_2.a_5.t()) != null) {
        for (child in node.s()) {
            if (child.m().g(s_2.a_5.u())) {
                selectedItems.add(child)
            }
        }
    }
    if (selectedItems.isNotEmpty()) {
        // Example: three flagged children that are evenly spaced give arguments (1, 3); otherwise
        // they give (3, 1).
        val evenlySpaced = isEvenlySpaced(selectedItems)
        info.o0(
            x_2.e_2.a(
                if (evenlySpaced) 1 else selectedItems.size,
                if (evenlySpaced) selectedItems.size else 1,
                false,
                AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE
            )
        )
    }
}

private fun isEvenlySpaced(items: List<p_2>): Boolean {
    // Zero or one item counts as evenly spaced.
    if (items.size < 2) {
        return true
    }
    // Absolute offset between the positions of neighbouring items
    val deltas = items.zipWithNext { prev, current ->
        g_2.a(
            abs(f_2.o(prev.i().d()) - f_2.o(current.i().d())),
            abs(f_2.p(prev.i().d()) - f_2.p(current.i().d()))
        )
    }
    // Safe to reduce because at least two items give at least one delta.
    val summedDistance = deltas.reduce { acc, distance -> f_2.t(acc, distance) }
    return f_2.f(summedDistance) < f_2.e(summedDistance)
}

internal fun populateCollectionItemInfo(node: p_2, info: x_2) {
    val collectionItemInfo = m_2.a(node.m(), s_2.a_5.b())
    if (collectionItemInfo != null) {
        info.p0(collectionItemInfo.toCollectionItemInfo(node))
        return
    }

    // Otherwise derive the item position from the parent's children that carry the item property.
    val parent = node.q() ?: return
    if (m_2.a(parent.m(), s_2.a_5.t()) != null) {
        val parentCollectionInfo = m_2.a(parent.m(), s_2.a_5.a())
        // Skipping lazy parents avoids indexing against a child list that may not hold every item.
        if (parentCollectionInfo != null && parentCollectionInfo.isLazyCollection()) {
            return
        }
        if (!node.m().g(s_2.a_5.u())) {
            return
        }
        val selectedItems = mutableListOf<p_2>()
        var itemIndex = 0
        for (child in parent.s()) {
            if (child.m().g(s_2.a_5.u())) {
                selectedItems.add(child)
                // The node never counts itself, so two flagged siblings with smaller k0 values
                // give itemIndex 2; siblings with an equal k0 are not counted.
                if (child.p().k0() < node.p().k0()) {
                    itemIndex++
                }
            }
        }
        if (selectedItems.isNotEmpty()) {
            val evenlySpaced = isEvenlySpaced(selectedItems)
            val collectionItemInfo =
                x_2.f_2.a(
                    if (evenlySpaced) 0 else itemIndex,
                    1,
                    if (evenlySpaced) itemIndex else 0,
                    1,
                    false,
                    node.m().n(s_2.a_5.u()) { false }
                ) ?: return
            info.p0(collectionItemInfo)
        }
    }
}

private fun b_2.toCollectionInfo(): x_2.e_2 {
    return x_2.e_2.a(
        b(),
        a(),
        false,
        AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE
    )
}

private fun c_2.toCollectionItemInfo(
    itemNode: p_2
): x_2.f_2 {
    return x_2.f_2.a(
        c(),
        d(),
        a(),
        b(),
        false,
        itemNode.m().n(s_2.a_5.u()) { false }
    )
}
