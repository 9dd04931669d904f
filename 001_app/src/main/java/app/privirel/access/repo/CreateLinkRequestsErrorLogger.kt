/*
 * Logs any error that reaches it through the repository's shared logger and emits nothing, which
 * matches the handler shape expected by Flow.catch for link-request flows.
 */
package app.privirel.access.repo

import app.privirel.access.api.ApiInstallationLinkRequest
import kotlinx.coroutines.flow.FlowCollector

internal class CreateLinkRequestsErrorLogger : suspend (FlowCollector<ApiInstallationLinkRequest>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ApiInstallationLinkRequest>, e: Throwable) {
        InstallationRepository.log.e(e) { "create-ilrs - unexpected err: $e" }
    }
}
