package pdf.search

/**
 * Orders by index only. sortedWith is stable, so equal indices keep their input order.
 */
class SearchItemComparator : Comparator<PdfSearchDataItem> {
    override fun compare(first: PdfSearchDataItem, second: PdfSearchDataItem): Int = compareValues(first.index, second.index)
}
