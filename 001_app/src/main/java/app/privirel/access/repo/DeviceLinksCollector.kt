/*
 * Adapts a collector of DeviceLink lists to receive database ListLinks rows, mapping each row to
 * one DeviceLink and passing its self column through isTrue.
 */
package app.privirel.access.repo

import app.privirel.access.components.isTrue
import app.privirel.access.db.ListLinks
import kotlinx.coroutines.flow.FlowCollector

class DeviceLinksCollector(private val downstream: FlowCollector<List<DeviceLink>>) :
    FlowCollector<List<ListLinks>> {
    override suspend fun emit(value: List<ListLinks>) {
        downstream.emit(value.map {
            DeviceLink(it.linkId, it.iid, it.name, it.os, it.self.isTrue())
        })
    }
}
