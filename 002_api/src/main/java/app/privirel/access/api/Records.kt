package app.privirel.access.api

import io.ktor.resources.Resource
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@Serializable
@Resource("/records")
internal class Records {
    @Serializable
    @Resource("failed/{requestId}/{recordId}")
    internal class Failed(
        val parent: Records = Records(),
        val requestId: Uuid,
        val recordId: Uuid,
    )

    @Serializable
    @Resource("by-device/{iid}")
    internal class ByDevice(
        val parent: Records = Records(),
        val iid: Uuid,
    )

    /**
     * Each path segment maps to a property of the same name; type is a RecordFileType, so a
     * segment that does not match one of its values fails to resolve.
     */
    @Serializable
    @Resource("by-device/{iid}/{id}/{type}/raw")
    internal class Raw(
        val parent: Records = Records(),
        val iid: Uuid,
        val id: Uuid,
        val type: RecordFileType,
    )

    @Serializable
    @Resource("by-device/{iid}/request")
    internal class RequestByDevice(
        val parent: Records = Records(),
        val iid: Uuid,
    )

    @Serializable
    @Resource("meta")
    internal class Meta(
        val parent: Records = Records(),
    )

    /**
     * Only "{id}/{type}" sits directly under /records, so "request/x" or "by-device/x" could also
     * fit this pattern by segment count.
     */
    @Serializable
    @Resource("{id}/{type}")
    internal class Upload(
        val parent: Records = Records(),
        val id: Uuid,
        val type: RecordFileType,
    )

    // Two request endpoints: 'Request' (/records/request/{id})
    // and 'OutstandingRequests' (/records/requests).

    @Serializable
    @Resource("request/{id}")
    internal class Request(
        val parent: Records = Records(),
        val id: Uuid,
    )

    @Serializable
    @Resource("requests")
    internal class OutstandingRequests(
        val parent: Records = Records(),
    )
}
