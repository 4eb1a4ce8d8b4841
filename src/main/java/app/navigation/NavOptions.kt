/*
 * Applies the block to a fresh NavOptionsBuilder and returns its build() result.
 */
package app.navigation

import androidx.navigation.NavOptions

public fun navOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): NavOptions =
    NavOptionsBuilder().apply(optionsBuilder).build()
