/*
 * Wraps an upstream flow of device link lists so every emitted list passes through
 * DeviceLinkFilterCollector, dropping links marked self.
 */
package app.privirel.access

import app.privirel.access.repo.DeviceLink

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class DeviceLinkFilterFlow(val upstream: Flow<List<DeviceLink>>) : Flow<List<DeviceLink>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceLink>>) {
        upstream.collect(DeviceLinkFilterCollector(collector))
    }
}
