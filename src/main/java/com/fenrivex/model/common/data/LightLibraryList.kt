package com.fenrivex.model.common.data

/**
 * A list of a user's follows
 *
 * @property follows                    LightLibrary contains titles the user follows
 * @property favorites                  LightLibrary contains titles the user favorites
 * @property hiddenTitles               LightLibrary contains titles the user hides in the library
 *
 **/
data class LightLibraryList(
        val follows: LightLibrary,
        val favorites: LightLibrary,
        val hiddenTitles: LightLibrary
)
