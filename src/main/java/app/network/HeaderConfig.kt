package app.network

/**
 * A header to send in place of a marker header: its name and where its current value comes from.
 */
class HeaderConfig(val name: String, val value: () -> String?)
