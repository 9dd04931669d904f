package app.privirel.access.device

import app.privirel.access.db.Installation
import kotlin.jvm.internal.Ref

/**
 * Deletions are pushed without any env.access check, unlike previews and metadata.
 */
private suspend fun SyncManager.pushDeletionsFor(self: Ref.ObjectRef<Installation>) =
    pushDeletions(self.element.id)
