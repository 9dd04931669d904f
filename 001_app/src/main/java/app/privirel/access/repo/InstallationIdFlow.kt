/*
 * Turns a flow of Installation rows into a flow of their ids by collecting the source through an
 * InstallationIdCollector.
 */
package app.privirel.access.repo

import app.privirel.access.db.Installation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.uuid.Uuid

class InstallationIdFlow(private val sourceFlow: Flow<Installation?>) :
    Flow<Uuid?> {
    override suspend fun collect(collector: FlowCollector<Uuid?>) =
        sourceFlow.collect(InstallationIdCollector(collector))
}
