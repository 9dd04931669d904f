/*
 * Wraps a payload under data; count is left out of the encoded output while null.
 */
package app.privirel.access.api

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ApiSuccessResponse<T : Any>(
  val data: T,
  @EncodeDefault(EncodeDefault.Mode.NEVER)
  val count: Int? = null,
)
