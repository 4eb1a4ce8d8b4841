package app.home2

/**
 * The state of a content item's action menu: params holds the toggle states keyed by dropdown
 * item id (0 follow, 1 favorite, 3 hide), removedActions the ids of the actions the user lacks.
 */
data class ActionParams(
    val id: String,
    val params: Map<Int, Boolean>,
    val removedActions: List<Int>,
    val isTrialMode: Boolean
)
