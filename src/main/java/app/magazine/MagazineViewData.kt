/*
 * Turns a MagazineDocument into the display model for the magazine detail screen.
 * MagazineViewBuilder gathers optional pieces through chained with… calls, each appending to a
 * shared info list or storing a value. build() then assembles the data class and computes the
 * rubric list at that moment. Because info keeps insertion order, the order of the with… calls
 * decides the order of the info lines. With the constructor private, instances come only from the
 * builder.
 */
package app.magazine

import app.strings.StringKey
import app.strings.getTranslationName
import app.tracking.TimestampParser
import app.util.AppResources
import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.Topic
import com.fenrivex.model.common.data.getLargeCover

data class MagazineViewData private constructor(
    val id: String,
    val cover: CoverImage,
    val title: String,
    val description: String,
    val info: List<String>,
    val rubrics: List<MagazineRubricsViewData>,
    val publications: PublisherViewData?,
    val moreLikeThis: List<SearchItem>?,
    val group: Group,
    var isFavorite: Boolean
) {

    class MagazineViewBuilder(private val magazine: MagazineDocument, private val resources: AppResources) {

        private var publications: PublisherViewData? = null
        private var moreLikeThis: List<SearchItem>? = null
        /**
         * Filled in the order the with… calls run; build() hands this same list to the result
         * rather than a copy.
         */
        private val info = mutableListOf<String>()

        fun withLanguage(): MagazineViewBuilder {
            // A document without a language adds nothing.
            magazine.language?.let { language ->
                info.add(language.name)
            }
            return this
        }

        fun withPages(): MagazineViewBuilder {
            // Always appended, with no null check: the number, a space, then the translated pages
            // text, so pages = 48 gives "48 " followed by that text.
            info.add(
                "${magazine.pages} ${
                    resources.getString(getTranslationName(
                    StringKey.magazine_pages_description))}")
            return this
        }

        fun withReleaseDate(): MagazineViewBuilder {
            // Formatted with a day-month pattern taken from translated strings; a missing release
            // date adds no line.
            magazine.releaseDate?.let { releaseDate ->
                val releaseDateText = TimestampParser(releaseDate)
                    .formatDate(resources.getString(
                        getTranslationName(StringKey.timestamp_day_month_pattern))
                    )
                info.add(releaseDateText)
            }
            return this
        }

        // Main rubric first, then the other rubrics, the group's topics and the ancestors; the set drops duplicates
        private fun buildRubrics(): List<MagazineRubricsViewData> {
            // mutableSetOf keeps insertion order, so the first equal entry fixes the position.
            // Equality covers id, name, color and isTopic, so a topic and a rubric with the same
            // id and name both stay.
            val rubricViewData = mutableSetOf<MagazineRubricsViewData>()
            val rubrics: List<Rubric> = magazine.rubrics
            // Only the first main-flagged rubric becomes the parent; both loops below skip any
            // further main-flagged rubric.
            val parentRubric: Rubric? = rubrics.firstOrNull { it.mainRubric }
            parentRubric?.let { rubricViewData.add(parentRubric.fromRubric()) }
            rubrics.forEach { rubric ->
                if (!rubric.mainRubric) rubricViewData.add(rubric.fromRubric())
            }
            // Topics come from the group, sorted by name.
            val topics = magazine.group.topics.sortedWith(TopicNameComparator())
                .map { topic -> topic.fromTopic() }
            rubricViewData.addAll(topics)
            val mainRubricAncestors =
                parentRubric?.ancestors?.sortedWith(RubricNameComparator())?.map { rubric ->
                    rubric.fromRubric()
                }
            if (mainRubricAncestors != null) {
                rubricViewData.addAll(mainRubricAncestors)
            }
            // Ancestors of all non-main rubrics go into one list that is sorted by name as a
            // whole, so ancestors from different rubrics interleave.
            val rubricAncestors = mutableListOf<MagazineRubricsViewData>()
            rubrics.forEach { rubric ->
                if (!rubric.mainRubric) rubricAncestors.addAll(rubric.ancestors.map { ancestor ->
                    ancestor.fromRubric()
                })
            }
            if (rubricAncestors.size > 1) rubricAncestors.sortWith(ViewDataNameComparator())
            rubricViewData.addAll(rubricAncestors)
            return rubricViewData.toList()
        }

        /**
         * Rubrics are recomputed on each build call, and the with… values are used as last set.
         */
        fun build(): MagazineViewData {
            return MagazineViewData(
                id = magazine.id,
                cover = magazine.getLargeCover(),
                title = magazine.title,
                description = magazine.description,
                info = info,
                rubrics = buildRubrics(),
                publications = publications,
                moreLikeThis = moreLikeThis,
                group = magazine.group,
                isFavorite = magazine.isFavorite
            )
        }

        fun withMoreLikeThis(moreLikeThis: List<SearchItem>?): MagazineViewBuilder {
            this.moreLikeThis = moreLikeThis
            return this
        }

        fun withPublications(publications: PublisherViewData?): MagazineViewBuilder {
            this.publications = publications
            return this
        }

        private class TopicNameComparator : Comparator<Topic> {
            override fun compare(topic1: Topic, topic2: Topic): Int {
                return compareValues(topic1.name, topic2.name)
            }
        }

        private class ViewDataNameComparator : Comparator<MagazineRubricsViewData> {
            override fun compare(viewData1: MagazineRubricsViewData, viewData2: MagazineRubricsViewData): Int {
                return compareValues(viewData1.name, viewData2.name)
            }
        }

        private class RubricNameComparator : Comparator<Rubric> {
            override fun compare(rubric1: Rubric, rubric2: Rubric): Int {
                return compareValues(rubric1.name, rubric2.name)
            }
        }
    }
}
