/*
 * Wraps an upstream flow of device links. Each collect runs a new upstream collection through a
 * DeviceDropdownCollector, which maps every list before passing it on.
 */
package app.privirel.access

import app.privirel.access.components.DropdownItem
import app.privirel.access.repo.DeviceLink
import kotlin.Pair
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.uuid.Uuid

class DeviceDropdownFlow(
    private val upstream: Flow<List<DeviceLink>>
) : Flow<List<Pair<Uuid?, DropdownItem<DeviceLink>>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<Uuid?, DropdownItem<DeviceLink>>>>) {
        upstream.collect(DeviceDropdownCollector(collector))
    }
}
