/*
 * Runs a subclass's query under a mutex, so concurrent sync calls go one at a time, and logs how
 * long each caller waited for the lock.
 */
package app.privirel.access.device

import com.diamondedge.logging.logging
import kotlin.uuid.Uuid
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class ContentBridgeIO {
    private val mutex = Mutex()

    init {
        log.i { "init" }
    }

    companion object {
        val log = logging()
    }

    protected abstract suspend fun query(self: Uuid)

    suspend fun sync(self: Uuid) {
        val before = System.currentTimeMillis()
        mutex.withLock {
            // Integer division truncates the wait to whole seconds, so a 1500 ms wait logs as 1s.
            val diff = (System.currentTimeMillis() - before) / 1000

            log.i { "sync - lock acq took: ${diff}s, querying..." }

            query(self)
        }
    }
}
