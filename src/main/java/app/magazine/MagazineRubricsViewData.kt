/*
 * One rubric or topic chip; isTopic records which mapper built it.
 */
package app.magazine

data class MagazineRubricsViewData(
    val id: Long,
    val name: String,
    val color: String?,
    val isTopic: Boolean
)
