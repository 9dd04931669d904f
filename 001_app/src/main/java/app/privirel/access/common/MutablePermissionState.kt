/*
 * Holds a permission with a settable status; launching a request only prints a message.
 */
package app.privirel.access.common

class MutablePermissionState(
  override val permission: AppPermission,
  override var status: PermissionStatus
) : PermissionState {
  override fun launchPermissionRequest() {
    println("unexpected invocation: launchPermissionRequest")
  }
}
