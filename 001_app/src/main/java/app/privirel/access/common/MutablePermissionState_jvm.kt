/*
 * On the JVM every permission starts as granted, and the result callback is not used.
 */
package app.privirel.access.common

import androidx.compose.runtime.Composable

@Composable
fun rememberMutablePermissionState(
  permission: AppPermission,
  onPermissionResult: (Boolean, () -> Unit) -> Unit
): MutablePermissionState = MutablePermissionState(
  permission = permission,
  status = PermissionStatus.Granted
)
