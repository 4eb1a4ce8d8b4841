package app.home2

/**
 * The action-menu state of one top-search item: id is the item's own id, groupId its publication
 * group, values the toggle states keyed by dropdown item id (0 follow, 3 hide), removedActions the
 * ids of the actions the user lacks.
 */
class ActionParams2(
    private val id: Int,
    val groupId: Long,
    private val values: Map<Int, Boolean>,
    private val removedActions: List<Int>,
    private val isTrialMode: Boolean
) {
    fun id(): Int = id

    fun values(): Map<Int, Boolean> = values

    fun removedActions(): List<Int> = removedActions

    fun isTrialMode(): Boolean = isTrialMode
}
