/*
 * Serializable holder for a single name string, encoded as one field.
 */
package app.privirel.access.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthHints(
  val name: String,
)
