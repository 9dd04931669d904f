/*
 * Forwards to SyncManager's downloadRecords() through a suspending extension, private to this
 * file, and returns its result.
 */
package app.privirel.access.device

private suspend fun SyncManager.runDownloadRecords() = downloadRecords()
