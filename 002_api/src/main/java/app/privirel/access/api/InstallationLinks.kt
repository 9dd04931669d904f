/*
 * Declares type-safe Ktor resource paths under /installation-links, which look up a link either by
 * its code or by its UUID.
 */
package app.privirel.access.api

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

@Resource("/installation-links")
@Serializable
class InstallationLinks {
    /**
     * The default parent instance nests this path, so it resolves to
     * /installation-links/by-code/{code}.
     */
    @Resource("by-code/{code}")
    @Serializable
    class ByCode(val code: String, val parent: InstallationLinks = InstallationLinks())

    @Resource("{id}")
    @Serializable
    class Id(val id: Uuid, val parent: InstallationLinks = InstallationLinks())
}
