/*
 * Pushes deletions for an Installation by handing only its id to SyncManager's pushDeletions() and
 * returning that call's result.
 */
package app.privirel.access.device

import app.privirel.access.db.Installation

private suspend fun SyncManager.pushDeletionsFor(self: Installation) =
    pushDeletions(self.id)
