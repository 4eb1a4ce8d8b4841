package com.fenrivex.presentation.profiles

import app.interactor.AccountLanguageListener
import app.interactor.ReaderNavigator
import mvp.BaseView
import app.profile.ListItem
import app.profile.UserProfile
import settings.Language

/**
 * Screen contract for choosing a profile. Implementers also receive account-language callbacks and
 * reader navigation through the inherited interfaces.
 */
interface ProfileSelectionView : BaseView, AccountLanguageListener, ReaderNavigator {
    fun showProfiles(profiles: List<ListItem>, selectedProfile: UserProfile)
    fun showEmptyState()
    fun showCurrentProfile(selectedProfile: UserProfile)
    fun showErrorMessage(errorMessage: String)
    fun showSelectProfile()
    fun showManageProfiles()
    fun showLoadError()
    fun setProgressVisible(show: Boolean)
    fun showSingleProfile()
    fun showNoProfiles()
    fun showUnverifiedProfile(profile: UserProfile)
    /**
     * The mode types are nested in the presenter's companion, so this view depends on
     * ProfileSelectionPresenter.
     */
    fun showCurrentMode(currentMode: ProfileSelectionPresenter.Companion.ProfileMode)
    /**
     * Takes the same mode type as showCurrentMode.
     */
    fun showTargetMode(targetMode: ProfileSelectionPresenter.Companion.ProfileMode)
    fun showProfilesEmpty()
    fun showCreateProfile()
    fun showNoConnectivityError()
    fun showNoDataError()
    fun navigateToNext()
    fun updateAccountLanguage(accountLanguage: Language)
    fun showProfileContent()
}
