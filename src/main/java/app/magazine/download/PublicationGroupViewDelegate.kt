/*
 * View callbacks PublicationGroupPresenter.checkAccess uses when a group is not revealed.
 */
package app.magazine.download

interface PublicationGroupViewDelegate {

  fun showTrialPrompt()

  fun showRestrictedGroup(publicationGroupId: Long)
}
