package app.navigation

/**
 * Each call starts from a fresh builder, so no options carry over between calls.
 */
public fun navOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): SearchPageResult =
    NavOptionsBuilder().apply(optionsBuilder).build()
