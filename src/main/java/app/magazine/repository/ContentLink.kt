package app.magazine.repository

import app.dto.Section
import java.io.Serializable

/**
 * Where a content list is loaded from: the section it belongs to and its path below the API base
 * URL (a full server link works too, DocumentListsRepository.getDocumentByLink keeps what follows
 * "/1.0/").
 */
data class ContentLink(val type: Section, val url: String) : Serializable {

    companion object {
        fun create(section: Section, contentId: Long): ContentLink = create(section, contentId.toString())

        fun create(section: Section, slug: String): ContentLink = ContentLink(section, "lists/${section.value}/$slug")

        /**
         * A link handed out by the server; its section is read from the path after "lists/".
         */
        fun fromUrl(url: String): ContentLink {
            val segment = url.substringAfter("lists/").substringBefore('/').substringBefore('?')
            return ContentLink(Section.values().firstOrNull { it.value == segment } ?: Section.HOME, url)
        }
    }
}
