package app.privirel.access.device

import app.privirel.access.db.Installation
import app.privirel.access.repo.Access
import app.privirel.access.repo.env

/**
 * Metadata goes out for the installation's id unless env.access is Access.None.
 */
private suspend fun SyncManager.pushMetaIfEnabled(self: Installation) =
    when (env.access) {
        // Access.None skips the push entirely and yields Unit.
        Access.None -> Unit
        else -> pushMeta(self.id)
    }
