/*
 * Decides where a Search tab tap leads, based on the search text held in SearchViewModel. With no
 * text (null or empty), it navigates to the search fragment with fresh arguments. Otherwise it
 * calls showSearchWithFilters on the controller.
 */
package app.base

import androidx.navigation.NavController
import app.core.showSearchWithFilters
import app.search.viewmodel.SearchViewModel
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.presentation.search.SearchFragment

class SearchOrHomeNavigator(
  private val viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
) {
  fun navigate(navController: NavController) {
    val text = viewDataRepository.getSearchText()
    if (text.isNullOrEmpty()) {
      navigateToSearch(navController)
    } else {
      navigateToHome(navController)
    }
  }

  private fun navigateToSearch(navController: NavController) {
    navController.navigate(
      resId = R.id.action_global_searchFragment,
      args = SearchFragment.Args.createArguments(),
    )
  }

  private fun navigateToHome(navController: NavController) {
    navController.showSearchWithFilters()
  }
}
