/*
 * Links this installation to a peer using the Link event's code, clearing the entered peer code on
 * success and reporting each outcome in a snackbar.
 */
package app.privirel.access

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import app.privirel.access.repo.RepoResult

internal suspend fun SettingsPresenter.linkDevice(
    event: SettingsEvent.Link,
    snackbar: SnackbarHostState,
    peerCode: MutableState<String>,
) {
    when (installationRepo.link(event.code)) {
        is RepoResult.Data -> {
            peerCode.value = ""

            snackbar.showSnackbar(message = "Device linked!")
        }

        is RepoResult.ValidationError -> {
            snackbar.showSnackbar(message = "Unknown error, please try again later.")
        }

        else -> {
            // Any result other than Data or ValidationError lands here and shows the connectivity
            // message.
            snackbar.showSnackbar(message = "No internet connection!")
        }
    }
}
