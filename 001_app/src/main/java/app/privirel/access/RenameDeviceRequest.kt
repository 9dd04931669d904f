/*
 * Saves the edited device name through installationRepo; on success it leaves edit mode before the
 * snackbar, which suspends until dismissed, and on failure editing stays on.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun SettingsPresenter.renameDevice(
    event: SettingsEvent.SaveEdit,
    snackbar: SnackbarHostState,
    editing: MutableState<Boolean>,
) {
    if (installationRepo.patchName(event.value)) {
        editing.value = false

        snackbar.showSnackbar(message = "Changed name!")
    } else {
        snackbar.showSnackbar(message = "Failed to change name, please try again later.")
    }
}
