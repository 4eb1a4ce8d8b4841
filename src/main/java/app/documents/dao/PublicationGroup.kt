/*
 * Row shape for the distinct publication group columns read from downloaded documents.
 */
package app.documents.dao

data class PublicationGroup(val groupId: Long,
                            val groupName: String,
                            val groupCover: String?,
                            val coverWidth: Int,
                            val coverHeight: Int)
