package app.dto

/**
 * One holder serves both the Labeled and Titled views of data, next and action.
 */
data class ApiMetaData<T>(
    override val data: T,
    override val next: String?,
    override val action: String?,
) : Labeled<T>, Titled<T>
