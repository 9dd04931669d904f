/*
 * Adapts a Navigator into a plain callback that pops the current screen.
 */
package app.privirel.access

import com.slack.circuit.runtime.Navigator

private class SelfPopReference(private val navigator: Navigator) : () -> Unit {
    override fun invoke() {
        navigator.pop()
    }
}
