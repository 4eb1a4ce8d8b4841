/*
 * Builds SearchInfo from a search response, using zero hits when absent.
 */
package app.dto

import com.fenrivex.model.common.data.SearchInfo

fun SearchInfoResult.toSearchInfo()= SearchInfo(hits= hits ?:0, items = items.toSearchItemList())
