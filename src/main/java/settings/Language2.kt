/*
 * Maps each supported language to its code and resolves a code back to a language.
 */
package settings

enum class Language2(val code: String) {
    ENGLISH("en"),
    GERMAN("de");

    companion object {
        fun fromCode(value: String): Language2 {
            // Matching is exact and case-sensitive, so any unknown code, such as "EN" or "fr",
            // falls back to ENGLISH.
            return values().firstOrNull { lang -> lang.code == value } ?: ENGLISH
        }

        fun fromCodeOrNull(value: String): Language2? {
            return values().firstOrNull { lang -> lang.code == value }
        }
    }
}
