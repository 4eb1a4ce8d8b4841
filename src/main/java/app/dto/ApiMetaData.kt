/*
 * Wraps a generic value with two optional labels so that it can be used as both Labeled and
 * Titled.
 */
package app.dto

data class ApiMetaData<T>(
    override val value: T,
    override val label: String?,
    override val label2: String?,
) : Labeled<T>, Titled<T>
