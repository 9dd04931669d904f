/*
 * Writes the given peer list to MainPresenter's debug log.
 */
package app.privirel.access

import app.privirel.access.repo.DeviceLink

internal suspend fun MainPresenter.logPeers(peers: List<DeviceLink>) {
    MainPresenter.log.debug { "peers: $peers" }
}
