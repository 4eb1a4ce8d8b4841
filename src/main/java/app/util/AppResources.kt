/*
 * Declares the app's access to translated, raw and formatted strings, scaled dimensions, language
 * and first-run settings, build and device facts, and the theme. It also registers listeners for
 * change events, and getSettings returns an RxJava Completable.
 */
package app.util

import io.reactivex.Completable

interface AppResources {

    fun getString(id: String): String

    fun getRawString(id: String): String

    /**
     * formatArgs may be empty or contain nulls, as the vararg Any? type allows.
     */
    fun getFormattedString(id: String, vararg formatArgs: Any?): String

    fun getScaledDimen(dimenId: Int, multiplier: Float): Float

    fun setLanguage(language: String?)

    fun setFirstAppRun(isFirstAppRun: Boolean)

    fun addListener(listener: ResourcesListener)

    fun getAppId(): String

    fun getDimensions(widthId: Int, heightId: Int): Pair<Int, Int>

    fun getSettings(): Completable

    fun getVersionName(): String

    fun isDebugBuild(): Boolean

    fun isTablet(): Boolean

    fun isDarkTheme(): Boolean

    interface ResourcesListener {
        fun onChanged()
    }
}
