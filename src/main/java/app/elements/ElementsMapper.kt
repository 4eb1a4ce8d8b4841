/*
 * Converts the raw Gson results into Elements, keeping only fully populated data.
 */
package app.elements

internal fun ElementsDataResult.toElements(): Elements? {
    return toElementsOrNull(targetPageMaxWidth, targetPageMaxHeight, elements)
}

private fun ElementResult.toElement(): Element? {
    return toElementOrNull(page, type, leftX, topY, width, height, destinationPage, destinationUrl)
}

private fun toElementsOrNull(
        targetPageMaxWidth: Int?,
        targetPageMaxHeight: Int?,
        elements: List<ElementResult>?
): Elements? {
    // A missing dimension or entry list makes the whole result null. Entries that lack a required
    // field are dropped, and the rest are grouped by page in input order: entries on pages 1, 3, 1
    // give {1: [first, third], 3: [second]}.
    return if (targetPageMaxWidth != null && targetPageMaxHeight != null && elements != null) {
        Elements(targetPageMaxWidth, targetPageMaxHeight, elements
                .mapNotNull { it.toElement() }
                .groupBy { it.page })
    } else {
        null
    }
}

private fun toElementOrNull(
        page: Int?,
        type: String?,
        leftX: Int?,
        topY: Int?,
        width: Int?,
        height: Int?,
        destinationPage: Int?,
        destinationUrl: String?,
): Element? {
    // destinationPage and destinationUrl may stay null; autoplay is always false, and mediaId and
    // slideshowUrls are always null here.
    return if (page != null && type != null && leftX != null && topY != null && width != null && height != null) {
        Element(
                page,
                type,
                leftX,
                topY,
                width,
                height,
                destinationPage,
                destinationUrl,
                false,
                null,
                null
        )
    } else {
        null
    }
}
