// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime.screen

/** A destination on the back stack; factories match it to a presenter and a Ui. */
interface Screen
