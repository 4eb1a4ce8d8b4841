package app.strings

/**
 * The key's name is used unchanged as the translation id.
 */
fun getTranslationName(translation: StringKey): String = translation.name

@JvmName("translationNameOf")
fun StringKey.getTranslationName(): String = getTranslationName(this)

/** The same look-up for callers that name it through this object. */
object TranslationNames {

    fun getTranslationName(translation: StringKey): String = translation.name

    fun nameOf(translation: StringKey): String = getTranslationName(translation)

    operator fun get(translation: StringKey): String = getTranslationName(translation)
}
