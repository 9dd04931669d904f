/*
 * Plain immutable row holding a request's identifiers, creation time, platform and name, plus four
 * Long tallies.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * As a data class, equals(), hashCode() and copy() cover all ten properties.
 */
data class ListRequests (

    val id: Uuid,

    val init_id: Uuid?,

    val recv_id: Uuid,

    val created_at: Instant,

    val os: ApiInstallation.Platform,

    val name: String,

    val count: Long,

    val failed: Long,

    val saved: Long,

    val synced: Long,

)
