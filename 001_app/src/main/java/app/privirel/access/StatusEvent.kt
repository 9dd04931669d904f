/*
 * Defines the events the status UI can send; Back is the only one.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitUiEvent

sealed interface StatusEvent : CircuitUiEvent {
  data object Back : StatusEvent
}
