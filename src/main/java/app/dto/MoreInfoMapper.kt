/*
 * Maps more-info settings; a missing hide flag counts as hidden (true).
 */
package app.dto

import com.fenrivex.model.common.data.MoreInfo

fun MoreInfoResult.toMoreInfo(): MoreInfo {

    return MoreInfo(
        hide = hide?:true,
        link = link,
        linkColor = linkColor?.toColor(),
        arrowColor = arrowColor?.toColor()
    )
}
