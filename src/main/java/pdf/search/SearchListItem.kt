/*
 * Sealed base for search list rows, so one list can hold both headers and results.
 */
package pdf.search

sealed class SearchListItem
