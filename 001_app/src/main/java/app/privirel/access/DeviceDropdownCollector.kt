/*
 * Turns each emitted list of device links into dropdown entries paired with their link id, so the
 * downstream collector gets one mapped list per upstream list.
 */
package app.privirel.access

import quarolin.composeapp.generated.resources.Res
import quarolin.composeapp.generated.resources.desktop_windows_24px
import quarolin.composeapp.generated.resources.mobile_2_24px
import app.privirel.access.components.DropdownItem
import app.privirel.access.repo.DeviceLink
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector
import kotlin.uuid.Uuid

class DeviceDropdownCollector(
    private val downstream: FlowCollector<List<Pair<Uuid?, DropdownItem<DeviceLink>>>>
) : FlowCollector<List<DeviceLink>> {
    override suspend fun emit(value: List<DeviceLink>) {
        downstream.emit(value.map { l ->
            l.linkId to DropdownItem(
                if (l.os.isMobile()) Res.drawable.mobile_2_24px
                else Res.drawable.desktop_windows_24px,
                l.name + if (l.self) " (this device)" else "",
                l
            )
        })
    }
}
