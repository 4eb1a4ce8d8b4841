package app.pdf.fragment

/**
 * Private to this file, so only code here can refer to these states.
 */
private enum class RequirementState { NONE, REQUIRED, DONE }
