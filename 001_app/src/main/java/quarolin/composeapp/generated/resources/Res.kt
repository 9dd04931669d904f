/*
 * Reads bundled resource bytes or URIs by path under the shared generated prefix, and hosts empty
 * per-kind namespace objects.
 */
package quarolin.composeapp.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object Res {
  
  @OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/quarolin.composeapp.generated.resources/" + path)

  fun getUri(path: String): String = getResourceUri("composeResources/quarolin.composeapp.generated.resources/" + path)

  /**
   * Empty objects serve only as receivers for extension properties such as
   * Res.drawable.check_24px.
   */
  internal object drawable
  internal object string
  internal object array
  internal object plurals
  internal object font
}
