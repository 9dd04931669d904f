/*
 * Argument-free screen key used to look up the status presenter.
 */
package app.privirel.access

import app.privirel.access.app.Parcelize
import com.slack.circuit.runtime.screen.Screen

@Parcelize
data object StatusScreen : Screen
