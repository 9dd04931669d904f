/*
 * Parcelable singleton screen key that Circuit maps to the permissions presenter.
 */
package app.privirel.access

import app.privirel.access.app.Parcelize
import com.slack.circuit.runtime.screen.Screen

@Parcelize data object PermissionsScreen : Screen
