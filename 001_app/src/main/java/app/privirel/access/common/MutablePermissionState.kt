package app.privirel.access.common

import androidx.compose.runtime.Composable

/**
 * Holds a fixed status; requesting permission does nothing beyond logging, so status only changes
 * when a caller assigns it.
 */
class MutablePermissionState(
  override val permission: AppPermission,
  override var status: PermissionStatus
) : PermissionState {
  override fun launchPermissionRequest() {
    println("unexpected invocation: launchPermissionRequest")
  }
}

@Composable
expect fun rememberMutablePermissionState(
  permission: AppPermission,
  onPermissionResult: (Boolean, () -> Unit) -> Unit = { _, _ -> }
): MutablePermissionState
