package app.strings

/**
 * The key's name is used unchanged as the translation id.
 */
fun getTranslationName(translation: StringKey): String = translation.name
