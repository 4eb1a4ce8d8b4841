/*
 * Named boolean flag whose data-class equality compares name and value.
 */
package gatekeeper

data class GateKeeper(val name: String, val value: Boolean)
