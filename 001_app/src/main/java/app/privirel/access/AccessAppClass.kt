/*
 * Injectable composable entry point that renders App using the Circuit instance it was constructed
 * with.
 */
package app.privirel.access

import androidx.compose.runtime.Composable
import com.slack.circuit.foundation.Circuit
import dev.zacsweers.metro.Inject

@Inject
class AccessAppClass(private val circuit: Circuit) {
    @Composable
    operator fun invoke() {
        App(circuit)
    }
}
