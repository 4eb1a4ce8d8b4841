/*
 * View side of favoriting: the trial prompt and the favorited or unfavorited result.
 */
package app.magazine.download

interface FavoriteView {
    fun showTrialPrompt()

    fun onFavorited()

    fun onUnfavorited()
}
