package app.privirel.access.device

import app.privirel.access.db.Installation
import app.privirel.access.repo.Access
import app.privirel.access.repo.env

/**
 * Previews are pushed for the installation only when env.access is not Access.None.
 */
private suspend fun SyncManager.pushPreviewsIfEnabled(self: Installation) =
    when (env.access) {
        // With no access granted nothing is sent and the call returns Unit.
        Access.None -> Unit
        else -> pushPreviews(self.id)
    }
