package app.privirel.access.device

import app.privirel.access.db.Installation
import app.privirel.access.repo.Access
import app.privirel.access.repo.env
import kotlin.jvm.internal.Ref

/**
 * Metadata goes out for the ref's installation id unless env.access is Access.None.
 */
private suspend fun SyncManager.pushMetaIfEnabled(self: Ref.ObjectRef<Installation>) =
    when (env.access) {
        // Access.None skips the push entirely and yields Unit.
        Access.None -> Unit
        else -> pushMeta(self.element.id)
    }
