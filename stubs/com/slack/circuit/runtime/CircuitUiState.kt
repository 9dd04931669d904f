// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime

/** State a presenter produces and a Ui shows. */
interface CircuitUiState
