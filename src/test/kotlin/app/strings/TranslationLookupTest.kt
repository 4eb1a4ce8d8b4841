/*
 * Fills the app's shared translations repository with German and English texts under the hash
 * "h1". It then checks which text getText picks for each language, device form and platform, and
 * that hasChanged sees the stored hash. Every case goes through the one repository held by
 * AppContainer.instance, so the update must come before the look-ups.
 */
package app.strings

import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.text.Strings
import com.fenrivex.model.common.data.text.Translation
import com.fenrivex.model.common.data.text.Translations
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Translation look-up through the repository the app's strings read, with the bundled fallback. */
@RunWith(AppTestRunner::class)
class TranslationLookupTest {

    /**
     * Translation takes the tablet-portrait text before the phone text, so this helper reorders
     * its named arguments, and platform defaults to "Android".
     */
    private fun t(default: String?, phone: String? = null, tabletPortrait: String? = null, platform: String = "Android") =
        Translation(default, tabletPortrait, phone, platform)

    @Test
    fun textsFollowLanguageDeviceAndPlatformAndFallBackWhenMissing() {
        val repository = AppContainer.instance.translationsRepository
        repository.updateTranslations(Translations(
            de = Strings(mapOf("title" to t("Titel"), "only_en" to t(""), "ios" to t("iOS", platform = "iOS"))),
            en = Strings(mapOf("title" to t("Title", phone = "Title (phone)", tabletPortrait = "Title (portrait)"),
                "ios" to t("iOS", platform = "iOS"))),
            hash = "h1"
        ))

        assertEquals("Titel", repository.getText("title", "de", isTablet = false, isTabletPortrait = false))
        assertEquals("Title (phone)", repository.getText("title", "en", isTablet = false, isTabletPortrait = false))
        assertEquals("Title (portrait)", repository.getText("title", "en", isTablet = true, isTabletPortrait = true))
        // "fr" has no texts here, and a tablet in landscape gets the plain default, so the English
        // "Title" answers.
        assertEquals("Title", repository.getText("title", "fr", isTablet = true, isTabletPortrait = false))
        // Present in one language only, or for another platform: the bundled texts (which lack it) answer empty.
        assertEquals("", repository.getText("only_en", "de", isTablet = false, isTabletPortrait = false))
        assertEquals("", repository.getText("ios", "en", isTablet = false, isTabletPortrait = false))
        // The hash given with the last update was "h1", so asking with it reports no change.
        assertEquals(false, repository.hasChanged("h1"))
    }
}
