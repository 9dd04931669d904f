/*
 * Events a settings UI emits: link with a code, toggle or save an edit, log out.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitUiEvent

sealed interface SettingsEvent : CircuitUiEvent {
    data class Link(val code: String) : SettingsEvent
    data object ToggleEdit : SettingsEvent
    data class SaveEdit(val value: String) : SettingsEvent
    data object Logout : SettingsEvent
}
