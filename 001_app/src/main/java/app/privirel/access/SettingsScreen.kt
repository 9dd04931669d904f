/*
 * A parcelable singleton screen that SettingsPresenterFactory matches by equality.
 */
package app.privirel.access

import app.privirel.access.app.Parcelize

import com.slack.circuit.runtime.screen.Screen

@Parcelize
object SettingsScreen : Screen
