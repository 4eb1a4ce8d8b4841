/*
 * Lists the two values a downloaded document's state can take, ACTIVE and EXPIRED.
 */
package com.fenrivex.model.common.data

enum class DownloadedDocumentState {
    ACTIVE, EXPIRED
}
