package app.privirel.access

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

/**
 * Runs a presenter's composable in a composition with no UI, sending frames until [scope] ends.
 */
fun CoroutineScope.present(body: @Composable () -> Unit) {
    val clock = BroadcastFrameClock()
    // The recomposer runs on this scope with the frame clock added, so it ends when the scope
    // does.
    val recomposer = Recomposer(coroutineContext + clock)
    launch(clock) { recomposer.runRecomposeAndApplyChanges() }
    launch {
        // Pushes snapshot writes and sends a frame every 10 ms. Without both, state changes would
        // never recompose.
        while (true) {
            Snapshot.sendApplyNotifications()
            clock.sendFrame(System.nanoTime())
            delay(10)
        }
    }
    // The applier over Unit emits nothing. Only the composition's state and effects run.
    Composition(object : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }, recomposer).setContent(body)
}

/**
 * Waits up to 10 s for [condition] to hold.
 */
suspend fun until(condition: () -> Boolean) = withTimeout(10.seconds) {
    // Polls every 20 ms and throws TimeoutCancellationException after 10 s.
    while (!condition()) delay(20)
}

/**
 * Records where a presenter navigates.
 */
class RecordingNavigator : Navigator {
    val roots = mutableListOf<Screen>()
    var pops = 0
    override fun goTo(screen: Screen) {}
    override fun pop(): Screen? {
        pops++
        return null
    }
    override fun resetRoot(newRoot: Screen) {
        roots += newRoot
    }
    override fun peek(): Screen? = null
}
