package com.fenrivex.presentation.pdfplayer.pdfium

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.docviewer.navigation.DocumentNavigator
import app.docviewer.navigation.DocumentNavigator.DocumentParams

class PdfiumPlayerNavigator : DocumentNavigator {

    override fun open(fragment: Fragment, params: DocumentParams) {
        launchPlayer(fragment, params)
    }

    private fun launchPlayer(fragment: Fragment, params: DocumentParams) {
        val navController = fragment.findNavController()
        // With no current destination, the library screen becomes the pop target.
        val currentDestId =
            navController.currentDestination?.id ?: R.id.LibraryFragment

        // A blank or whitespace-only search term opens the player without search. The search
        // variant needs a concrete page, so a null page becomes 0; the plain variant receives the
        // page as given, null included.
        val args: Bundle = if (params.searchTerm.isNotBlank()) {
            PdfiumPlayerFragment.Factory.createArgsWithSearch(
                docDbId = params.documentId,
                docTitle = params.groupName,
                docAuthor = params.publicationIssueTitle,
                docCover = params.documentCover,
                fileSize = params.documentFileSize,
                filePath = params.documentUrl,
                coverWidth = params.coverWidth,
                coverHeight = params.coverHeight,
                searchTerm = params.searchTerm,
                pageIndex = params.page ?: 0,
            )
        } else {
            PdfiumPlayerFragment.Factory.createArgs(
                docDbId = params.documentId,
                docTitle = params.groupName,
                docAuthor = params.publicationIssueTitle,
                docCover = params.documentCover,
                fileSize = params.documentFileSize,
                filePath = params.documentUrl,
                pageIndex = params.page,
                coverWidth = params.coverWidth,
                coverHeight = params.coverHeight,
            )
        }

        val navOptions = androidx.navigation.navOptions {
            // A non-inclusive pop keeps the launching screen beneath the player, so back returns
            // to it.
            popUpTo(currentDestId) { inclusive = false }
            anim {
                enter = R.anim.nav_enter_right
                exit = R.anim.nav_exit_left
                popEnter = R.anim.nav_pop_enter_left
                popExit = R.anim.nav_pop_exit_right
            }
        }

        navController.navigate(R.id.PdfiumPlayerFragment, args, navOptions)
    }
}
