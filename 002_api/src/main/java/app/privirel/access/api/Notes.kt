/*
 * Ktor resource classes that build the /notes and /notes/{id} request paths.
 */
package app.privirel.access.api

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

@Serializable
@Resource("/notes")
class Notes(val sort: String? = "new") {
    @Serializable
    @Resource("{id}")
    class Id(
        val parent: Notes = Notes(),
        val id: Uuid,
    )
}
