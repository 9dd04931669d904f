/*
 * Stateless UI state singleton, since the reset screen renders no data.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitUiState

object ResetState: CircuitUiState
