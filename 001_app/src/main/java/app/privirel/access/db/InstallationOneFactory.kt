/*
 * Installation constructor as an eight-argument function value; the third and eighth arguments
 * accept null.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.time.Instant
import kotlin.uuid.Uuid

internal val installationOneFactory: (Uuid, Boolean, String?, String, ApiInstallation.Platform,
    String, Instant, Instant?) -> Installation = ::Installation
