/*
 * Declares typed Ktor resource classes for the /records endpoint tree. Each nested class defaults
 * its parent to a new Records, so its path template resolves under /records. Path variables bind
 * to the placeholders by property name.
 */
package app.privirel.access.api

import io.ktor.resources.Resource
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@Serializable
@Resource("/records")
internal class Records {
    /**
     * Resolves to /records/failed/{requestId}/{recordId}, and both segments must parse as Uuid.
     */
    @Serializable
    @Resource("failed/{requestId}/{recordId}")
    internal class Failed(
        val requestId: Uuid,
        val recordId: Uuid,
        val parent: Records = Records(),
    )

    @Serializable
    @Resource("by-device/{iid}")
    internal class ByDevice(
        val iid: Uuid,
        val parent: Records = Records(),
    )

    /**
     * The placeholder names match installationId and recordId here, while ByDevice names its
     * variable iid. The type segment must parse as a RecordFileType.
     */
    @Serializable
    @Resource("by-device/{installationId}/{recordId}/{type}/raw")
    internal class Raw(
        val installationId: Uuid,
        val recordId: Uuid,
        val type: RecordFileType,
        val parent: Records = Records(),
    )

    @Serializable
    @Resource("by-device/{iid}/request")
    internal class RequestByDevice(
        val iid: Uuid,
        val parent: Records = Records(),
    )

    @Serializable
    @Resource("meta")
    internal class Meta(
        val parent: Records = Records(),
    )

    /**
     * The path /records/{id}/{type} has no literal segment.
     */
    @Serializable
    @Resource("{id}/{type}")
    internal class Upload(
        val id: Uuid,
        val type: RecordFileType,
        val parent: Records = Records(),
    )

    // Two request endpoints: 'Request' (/records/request/{id})
    // and 'OutstandingRequests' (/records/requests).

    @Serializable
    @Resource("request/{id}")
    internal class Request(
        val id: Uuid,
        val parent: Records = Records(),
    )

    /**
     * With no path variables, this maps to exactly /records/requests.
     */
    @Serializable
    @Resource("requests")
    internal class OutstandingRequests(
        val parent: Records = Records(),
    )
}
