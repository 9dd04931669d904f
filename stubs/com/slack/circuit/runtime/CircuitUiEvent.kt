// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime

/** Event a Ui sends back to its presenter. */
interface CircuitUiEvent
