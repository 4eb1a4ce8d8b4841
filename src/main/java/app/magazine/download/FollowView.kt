/*
 * View side of following: a trial prompt or an access-mode screen.
 */
package app.magazine.download

import app.util.AppMode

interface FollowView {
    fun showTrialPrompt()
    fun showAccessMode(mode: AppMode)
}
