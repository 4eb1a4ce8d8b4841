/*
 * A no-argument callback that calls showSettingsPicker on the PdfViewerFragment it holds.
 */
package app.pdf.fragment

internal class ShowSettingsPickerRef(private val receiver: PdfViewerFragment) :
    () -> Unit {
    override fun invoke() = receiver.showSettingsPicker()
}
