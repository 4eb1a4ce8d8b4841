package app.dto

/**
 * The kinds of content lists; value is the path segment of the lists endpoints.
 */
enum class Section(val value: String) {
    HOME("home"),
    RUBRICS("rubrics"),
    NEWSPAPERS("newspapers"),
    TOPICS("topics"),
    PUBLICATION_GROUPS("publication-groups"),
    CATEGORIES("categories")
}
