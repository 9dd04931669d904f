/*
 * ListLinks constructor as a function value; only the first argument may be null.
 */
package app.privirel.access.db

import app.privirel.access.api.ApiInstallation
import kotlin.uuid.Uuid

internal val listLinksFactory: (Uuid?, Uuid, String, ApiInstallation.Platform, Long) -> ListLinks =
    ::ListLinks
