package app.privirel.access.repo

import app.privirel.access.api.ApiInstallation
import app.privirel.access.api.ApiInstallationLink
import kotlin.uuid.Uuid

// Returns (self, other) when exactly one side of the link is selfId, otherwise null.
fun ApiInstallationLink.split(selfId: Uuid): Pair<ApiInstallation, ApiInstallation>? {
    // A self-link has no distinct other side, so it is rejected before the selfId check.
    if (alpha.id == beta.id) return null
    if (alpha.id != selfId && beta.id != selfId) return null
    // Both earlier checks passed, so one branch always matches; else is unreachable.
    return when (selfId) {
        alpha.id -> alpha to beta
        beta.id -> beta to alpha
        else -> null
    }
}
