/*
 * Presents a flow of ListLinks rows as a flow of DeviceLink lists by collecting the source through
 * a DeviceLinksCollector.
 */
package app.privirel.access.repo

import app.privirel.access.db.ListLinks
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceLinksFlow(private val sourceFlow: Flow<List<ListLinks>>) :
    Flow<List<DeviceLink>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceLink>>) =
        sourceFlow.collect(DeviceLinksCollector(collector))
}
