package app.privirel.access.repo

import app.privirel.access.db.Record
import io.ktor.client.content.ProgressListener

/**
 * Logs transmission progress at milestone percentages during uploads.
 *
 * @property isPreview True if uploading a preview; progress is not logged then.
 * @property size Total size in bytes to calculate percentage.
 * @property milestones Percentage thresholds to log.
 * @property loggedMilestones Mutable set tracking which milestones have been logged.
 * @property record The record being uploaded (for log context).
 */
private class PostProgressListener(
    private val isPreview: Boolean,
    private val size: Long,
    private val milestones: List<Int>,
    private val loggedMilestones: MutableSet<Int>,
    private val record: Record,
) : ProgressListener {
    override suspend fun onProgress(
        bytesSentTotal: Long,
        contentLength: Long?,
    ) {
        if (!isPreview) {
            // Percent is floored, e.g. 499 of 1000 bytes gives 49. A size of zero throws
            // ArithmeticException.
            val currentPercentage = (bytesSentTotal * 100 / size).toInt()
            milestones.forEach { milestone ->
                if (currentPercentage >= milestone && milestone !in loggedMilestones) {
                    loggedMilestones.add(milestone)
                    // contentLength may be null, which then prints as "null".
                    RecordRepository.log.d { "post[${record.id}] - tx ($milestone%): $bytesSentTotal/${contentLength}B for '${record.name}'" }
                }
            }
        }
    }
}
