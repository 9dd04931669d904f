/*
 * Binds the Installation constructor to a function type whose parameters follow the constructor's
 * order exactly.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

internal val installationSelfFactory: (Uuid, Boolean, String?, String, ApiInstallation.Platform,
    String, Instant, Instant?) -> Installation = ::Installation
