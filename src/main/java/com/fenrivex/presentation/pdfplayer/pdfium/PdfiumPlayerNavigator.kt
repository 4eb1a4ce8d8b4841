/*
 * Opens the PDF player screen from a fragment through the Navigation component, as a
 * DocumentNavigator. launchPlayer builds the player's argument Bundle from Params, choosing a
 * search variant when a search term is present, then navigates with back-stack and animation
 * options.
 */
package com.fenrivex.presentation.pdfplayer.pdfium

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.docviewer.navigation.DocumentNavigator
import app.docviewer.navigation.DocumentNavigator.Params
import com.fenrivex.R

class PdfiumPlayerNavigator : DocumentNavigator {

    override fun open(fragment: Fragment, params: Params) {
        launchPlayer(fragment, params)
    }

    private fun launchPlayer(fragment: Fragment, params: Params) {
        val navController = fragment.findNavController()
        // With no current destination, LibraryFragment becomes the pop-up target instead.
        val currentDestId =
            navController.currentDestination?.id ?: R.id.LibraryFragment

        // isNotBlank rejects both "" and whitespace-only terms such as "  ", so those open the
        // document without search.
        val args: Bundle = if (params.searchTerm.isNotBlank()) {
            // A null page becomes search page 0 here, whereas the plain branch passes page through
            // unchanged as initialPage.
            PdfiumPlayerFragment.createArgsWithSearch(
                documentId = params.documentId,
                documentTitle = params.groupName,
                publicationIssueTitle = params.publicationIssueTitle,
                documentCover = params.documentCover,
                documentFileSize = params.documentFileSize.toLong(),
                documentUrl = params.documentUrl,
                coverWidth = params.coverWidth,
                coverHeight = params.coverHeight,
                searchTerm = params.searchTerm,
                searchPage = params.page ?: 0,
            )
        } else {
            PdfiumPlayerFragment.createArgs(
                documentId = params.documentId,
                documentTitle = params.groupName,
                publicationIssueTitle = params.publicationIssueTitle,
                documentCover = params.documentCover,
                documentFileSize = params.documentFileSize.toLong(),
                documentUrl = params.documentUrl,
                initialPage = params.page,
                coverWidth = params.coverWidth,
                coverHeight = params.coverHeight,
            )
        }

        val navOptions = androidx.navigation.navOptions {
            // Keeps the target destination and removes only entries above it, so Back from the
            // player returns to it.
            popUpTo(currentDestId) { inclusive = false }
            anim {
                enter = R.anim.nav_enter
                exit = R.anim.nav_exit
                popEnter = R.anim.nav_pop_enter
                popExit = R.anim.nav_pop_exit
            }
        }

        navController.navigate(R.id.PdfiumPlayerFragment, args, navOptions)
    }
}
