/*
 * Holds a list of rubrics for display, with a reflow flag and a title, and a factory that builds
 * one with the translated categories title. Equality, hashing and the text form use only rubrics,
 * isReflow and title, because every other field is a fixed constant.
 */
package app.viewdata

import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppResources
import com.fenrivex.model.common.data.Rubric

class RubricListViewData(
    val rubrics: List<Rubric>,
    val isReflow: Boolean,
    override val title: String = ""
) : ViewData() {

    companion object {

        /**
         * Maps the categories title key to a resource name, resolves that name through resources,
         * and always sets isReflow to true.
         */
        fun create(rubrics: List<Rubric>, resources: AppResources): RubricListViewData {
            val stringKey = StringKey.categories_title
            val name = getTranslationName(stringKey)
            return RubricListViewData(rubrics,  true, resources.getString(name))
        }
    }

    /**
     * Fixed at -1 for every instance, so id never tells two lists apart.
     */
    override val id: Long = -1

    val imageUrl: String? = null

    val description: String = ""

    override val backgroundColor: String = ""

    override val subtitleColor: String = ""

    override val subtitle: String? = null

    override val fontColor: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RubricListViewData) {
            return false
        }

        if (rubrics != other.rubrics) {
            return false
        }

        if (isReflow != other.isReflow) {
            return false
        }

        if (title != other.title) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = rubrics.hashCode()
        result = 31 * result + isReflow.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "RubricListViewData(rubrics=$rubrics, isReflow=$isReflow, title=$title)"
    }

}
