package tracking

/**
 * The path form of a snake_case value: "hidden_titles" becomes "hidden-titles".
 */
fun String.toHyphenTag(): String = replace('_', '-')
