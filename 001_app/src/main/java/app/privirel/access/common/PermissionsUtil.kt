/*
 * Status helpers: the granted check tests the type, and the rationale flag is false when granted.
 */
package app.privirel.access.common

fun PermissionStatus.isGranted(): Boolean = this is PermissionStatus.Granted

val PermissionStatus.shouldShowRationale: Boolean
  get() = when (this) {
    PermissionStatus.Granted -> false
    is PermissionStatus.Denied -> shouldShowRationale
  }
