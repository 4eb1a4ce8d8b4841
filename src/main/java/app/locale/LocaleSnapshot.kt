package app.locale

/**
 * The system's locales at one moment, in the user's order of preference.
 */
class LocaleSnapshot(val localeList: List<LocaleItem>)
