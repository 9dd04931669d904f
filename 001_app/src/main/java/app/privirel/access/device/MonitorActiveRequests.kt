/*
 * Exposes SyncManager's monitorActiveRequests() as a suspending extension, private to this file,
 * that passes its result straight back.
 */
package app.privirel.access.device

private suspend fun SyncManager.runMonitorActiveRequests() = monitorActiveRequests()
