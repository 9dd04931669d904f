/*
 * Represents the settings screen as loading or loaded. Both variants carry the snackbar host and
 * back callback, so messages and navigation work before data arrives.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import app.privirel.access.api.ApiInstallationLinkRequest
import app.privirel.access.db.Installation
import app.privirel.access.repo.DeviceLink
import com.slack.circuit.runtime.CircuitUiState

sealed interface SettingsState : CircuitUiState {
  val snackbarHost: SnackbarHostState
  val onBack: () -> Unit

  data class Loading(
    override val snackbarHost: SnackbarHostState,
    override val onBack: () -> Unit,
  ) : SettingsState

  /**
   * Only this variant has eventSink, so the UI can send settings events only after data has
   * loaded.
   */
  data class Data(
    val self: Installation,
    val ilr: ApiInstallationLinkRequest?,
    val links: List<DeviceLink>,
    val peerCode: String,
    val editing: Boolean,
    override val snackbarHost: SnackbarHostState,
    override val onBack: () -> Unit,
    val eventSink: (SettingsEvent) -> Unit,
  ) : SettingsState
}
