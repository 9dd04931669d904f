/*
 * Immutable device record in which linkId may be null but iid is always set.
 */
package app.privirel.access.repo

import app.privirel.access.api.ApiInstallation
import kotlin.uuid.Uuid

data class DeviceLink(
    val linkId: Uuid?,
    val iid: Uuid,
    val name: String,
    val os: ApiInstallation.Platform,
    val self: Boolean
)
