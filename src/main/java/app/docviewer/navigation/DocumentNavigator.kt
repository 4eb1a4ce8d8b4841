/*
 * Declares how a screen opens a document: open takes the calling fragment and a Params value in
 * which only the id, group name, issue title, cover and file size have no default.
 */
package app.docviewer.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

interface DocumentNavigator {
    fun open(fragment: Fragment, params: Params)

    data class Params(
        val documentId: String,
        val groupName: String,
        val publicationIssueTitle: String,
        val documentCover: String,
        val documentFileSize: Int,
        val page: Int? = null,
        val searchTerm: String = "",
        val documentUrl: String = "",
        val coverWidth: Int = 0,
        val coverHeight: Int = 0,
        val extraArg: Bundle? = null
    )
}
