// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime

/** Handed to presenter and Ui factories; it carries nothing here. */
class CircuitContext internal constructor()
