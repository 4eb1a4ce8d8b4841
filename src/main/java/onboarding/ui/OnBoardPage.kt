/*
 * Lists the onboarding slides, each with its drawable and the translation keys of its title and
 * body. The declaration order is the display order, so moving an entry moves its page.
 */
package onboarding.ui

import androidx.annotation.DrawableRes
import app.strings.StringKey
import com.fenrivex.R

/**
 * The onboarding pages in the order the pager shows them: picture, title and text.
 */
enum class OnBoardPage(@DrawableRes val image: Int, val title: StringKey, val body: StringKey) {
    SLIDE_1(R.drawable.on_boarding_page_1, StringKey.on_boarding_slide1_title, StringKey.on_boarding_slide1_description),
    SLIDE_2(R.drawable.on_boarding_page_2, StringKey.on_boarding_slide2_title, StringKey.on_boarding_slide2_description),
    SLIDE_3(R.drawable.on_boarding_page_3, StringKey.on_boarding_slide3_title, StringKey.on_boarding_slide3_description),
    SLIDE_4(R.drawable.on_boarding_page_4, StringKey.on_boarding_slide4_title, StringKey.on_boarding_slide4_description),
    SLIDE_5(R.drawable.on_boarding_page_5, StringKey.on_boarding_slide5_title, StringKey.on_boarding_slide5_description),
}
