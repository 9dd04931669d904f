/*
 * Parcelable singleton screen key that routes navigation to the reset presenter.
 */
package app.privirel.access

import app.privirel.access.app.Parcelize
import com.slack.circuit.runtime.screen.Screen

@Parcelize
data object ResetScreen : Screen
