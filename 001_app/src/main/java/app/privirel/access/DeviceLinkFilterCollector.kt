package app.privirel.access

import app.privirel.access.repo.DeviceLink

import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a collector so every emitted list reaches it without the self entry; an empty list passes
 * through empty.
 */
internal class DeviceLinkFilterCollector(val downstream: FlowCollector<List<DeviceLink>>) : FlowCollector<List<DeviceLink>> {
    // Drops the link that describes this installation itself.
    override suspend fun emit(value: List<DeviceLink>) =
        downstream.emit(value.filter { !it.self })
}
