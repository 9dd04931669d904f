/*
 * Typed Ktor resources for /installations and, through Self's parent, /installations/self.
 */
package app.privirel.access.api

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/installations")
@Serializable
class Installations {
    @Resource("self")
    @Serializable
    class Self(val parent: Installations = Installations())
}
