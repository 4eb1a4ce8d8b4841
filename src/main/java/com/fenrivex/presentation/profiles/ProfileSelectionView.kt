/*
 * Declares what a profile-selection screen must support, on top of BaseView,
 * AccountLanguageListener and ReaderNavigator. It covers showing the profile list or one of
 * several empty, error and status states, showing a loading indicator, switching between
 * presenter-defined modes, and opening profile creation, plans, subscriptions, editing or a single
 * profile.
 */
package com.fenrivex.presentation.profiles

import app.interactor.AccountLanguageListener
import app.interactor.ReaderNavigator
import app.base.BaseView
import app.list.ListItem
import app.profile.UserProfile
import app.util.AppMode
import settings.Language2

interface ProfileSelectionView : BaseView, AccountLanguageListener, ReaderNavigator {
    /**
     * The list arrives with its selected profile; setSelectedProfile takes the profile alone and
     * leaves the list as it is.
     */
    fun showProfiles(profiles: List<ListItem>, selectedProfile: UserProfile)
    fun showEmptyState()
    fun setSelectedProfile(selectedProfile: UserProfile)
    fun showApiError(errorMessage: String)
    fun showErrorState()
    fun setLoading(show: Boolean)
    fun showNoData()
    fun showNoConnectivity()
    fun showMaintenance()
    fun showBlockedStatus()
    fun showVerifyMailInfo()
    fun setupViews(currentMode: ProfileSelectionPresenter.ProfileModes.ProfileMode)
    /**
     * Takes the same mode type as setupViews.
     */
    fun onModeChanged(targetMode: ProfileSelectionPresenter.ProfileModes.ProfileMode)
    fun openNewProfile()
    fun openPlans()
    fun openSubscriptions()
    /**
     * Unlike the mode methods, this takes an app-wide AppMode rather than a presenter mode.
     */
    fun openTrialExpired(mode: AppMode)
    fun openEdit()
    fun openProfile(profile: UserProfile)
    fun navigateFromShortcut()
    fun navigateBack()
    fun showChangeContentLanguageDialog(accountLanguage: Language2)
}
