/*
 * Defines the permission state contract and the Composable factories that return it. The
 * two-argument overload forwards to the three-argument one with a Granted preview status. That
 * overload builds the state through rememberMutablePermissionState, passing on the permission and
 * the callback.
 */
package app.privirel.access.common

import androidx.compose.runtime.Composable

interface PermissionState {
  val permission: AppPermission
  var status: PermissionStatus
  fun launchPermissionRequest()
}

@Composable
fun rememberPermissionState(
  permission: AppPermission,
  onPermissionResult: (isGranted: Boolean, shouldShowAppSettings: () -> Unit) -> Unit = { _, _ -> }
): PermissionState = rememberPermissionState(
  permission = permission,
  onPermissionResult = onPermissionResult,
  previewPermissionStatus = PermissionStatus.Granted
)

@Composable
fun rememberPermissionState(
  permission: AppPermission,
  onPermissionResult: (isGranted: Boolean, shouldShowAppSettings: () -> Unit) -> Unit = { _, _ -> },
  previewPermissionStatus: PermissionStatus = PermissionStatus.Granted
): PermissionState {
  return rememberMutablePermissionState(
    permission = permission,
    onPermissionResult = onPermissionResult
  )
}
