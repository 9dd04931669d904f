package app.privirel.access

import com.slack.circuit.runtime.CircuitUiEvent

/**
 * Events the permissions screen sends to its presenter.
 */
sealed interface PermissionsEvent : CircuitUiEvent {
  /**
   * Asks the presenter to request the storage permission.
   */
  data object Grant : PermissionsEvent
}
