package app.privirel.access.device

import app.privirel.access.db.Installation
import app.privirel.access.repo.Access
import app.privirel.access.repo.env
import kotlin.jvm.internal.Ref

/**
 * Previews are pushed for the installation held in the ref, read only when env.access is not
 * Access.None.
 */
private suspend fun SyncManager.pushPreviewsIfEnabled(self: Ref.ObjectRef<Installation>) =
    when (env.access) {
        // With no access granted nothing is sent and the call returns Unit.
        Access.None -> Unit
        else -> pushPreviews(self.element.id)
    }
