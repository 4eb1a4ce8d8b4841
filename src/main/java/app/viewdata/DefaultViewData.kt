/*
 * Default value is a ListPosition built with its no-argument constructor.
 */
package app.viewdata

fun defaultViewData(): ListPosition = ListPosition()
