/*
 * Wraps SyncManager's connect() in a suspending extension, private to this file, that returns
 * connect()'s result unchanged.
 */
package app.privirel.access.device

private suspend fun SyncManager.runConnect() = connect()
