/*
 * Outcome of a permission check: granted, or denied with a flag for showing a rationale.
 */
package app.privirel.access.common

sealed interface PermissionStatus {
  data object Granted : PermissionStatus
  data class Denied(val shouldShowRationale: Boolean) : PermissionStatus
}
