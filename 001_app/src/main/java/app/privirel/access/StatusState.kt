/*
 * Snapshot of the status screen: active and finished requests, plus the callback that handles user
 * events.
 */
package app.privirel.access

import app.privirel.access.db.ListRequests
import com.slack.circuit.runtime.CircuitUiState

data class StatusState(
    val activeRequests: List<ListRequests>,
    val inactiveRequests: List<ListRequests>,
    val eventSink: (StatusEvent) -> Unit,
) : CircuitUiState
