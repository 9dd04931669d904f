/*
 * State holding only the callback the UI uses to send events.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitUiState

data class PermissionsState(val eventSink: (PermissionsEvent) -> Unit) : CircuitUiState
