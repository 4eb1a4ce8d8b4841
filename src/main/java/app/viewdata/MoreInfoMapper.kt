/*
 * Converts MoreInfo into MoreViewData, resolving each optional color for the current theme and
 * leaving absent colors null.
 */
package app.viewdata

import com.fenrivex.model.common.data.MoreInfo
import com.fenrivex.model.common.data.value

fun MoreInfo.toMoreViewData(isDarkTheme: Boolean): MoreViewData = MoreViewData(
        hide = hide,
        link,
        linkColor = linkColor?.let { color -> color.value(isDarkTheme) },
        arrowColor = arrowColor?.let { color -> color.value(isDarkTheme) }
    )
