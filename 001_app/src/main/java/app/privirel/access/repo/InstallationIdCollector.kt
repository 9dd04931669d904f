/*
 * Forwards only the id of each emitted Installation, or null when no installation is emitted.
 */
package app.privirel.access.repo

import app.privirel.access.db.Installation
import kotlinx.coroutines.flow.FlowCollector
import kotlin.uuid.Uuid

class InstallationIdCollector(private val downstream: FlowCollector<Uuid?>) :
    FlowCollector<Installation?> {
    override suspend fun emit(value: Installation?) = downstream.emit(value?.id)
}
