package app.pdf.fragment

/**
 * The viewer's progress through the initial search term (PdfViewerFragment).
 */
internal enum class RequirementState { NONE, REQUIRED, DONE }
