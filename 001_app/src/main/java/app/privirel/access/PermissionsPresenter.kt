/*
 * Runs the storage-permission screen: it tracks the storage permission's status, requests it when
 * the UI sends Grant, and pops the screen once the status reads as granted. A denied request opens
 * settings through the launcher the callback receives. The Factory builds the presenter with a
 * navigator given at creation.
 */
package app.privirel.access

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.diamondedge.logging.logging
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import app.privirel.access.common.AppPermission
import app.privirel.access.common.isGranted
import app.privirel.access.common.rememberPermissionState
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Assisted
import dev.zacsweers.metro.AssistedFactory
import dev.zacsweers.metro.AssistedInject

@AssistedInject
class PermissionsPresenter(
    @Assisted private val navigator: Navigator,
) : Presenter<PermissionsState> {
  @Composable
  override fun present(): PermissionsState {
    // On denial, the callback calls the settings launcher it is handed, so the user can grant
    // access there.
    val storagePermission =
        rememberPermissionState(
            permission = AppPermission.Storage,
            onPermissionResult = { granted: Boolean, launchSettings: () -> Unit ->
              log.i { "storage-permission-cb: granted=$granted" }
              if (!granted) launchSettings()
            },
        )

    // Keyed on status, this reruns on first composition and on each change, so an already-granted
    // permission leaves the screen at once.
    LaunchedEffect(storagePermission.status) {
      log.i { "permission status changed - storage=${storagePermission.status}" }

      // Once the permission is granted, leave this screen.
      if (storagePermission.status.isGranted()) {
        navigator.pop()
      }
    }

    // The event sink is the UI's only route to launching the permission request.
    return PermissionsState { event ->
      when (event) {
        PermissionsEvent.Grant -> {
          log.i { "requesting permission..." }
          storagePermission.launchPermissionRequest()
        }
      }
    }
  }

  @CircuitInject(PermissionsScreen::class, AppScope::class)
  @AssistedFactory
  fun interface Factory {
    fun create(navigator: Navigator): PermissionsPresenter
  }

  private companion object {
    val log = logging()
  }
}
