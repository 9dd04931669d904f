/*
 * Installation constructor held as a function value, with parameter types matching the constructor
 * in order.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

internal val installationOneByLinkFactory: (Uuid, Boolean, String?, String,
    ApiInstallation.Platform, String, Instant, Instant?) -> Installation = ::Installation
