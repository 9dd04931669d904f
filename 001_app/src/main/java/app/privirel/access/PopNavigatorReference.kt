/*
 * Wraps a Navigator as a no-argument function that pops one screen.
 */
package app.privirel.access

import com.slack.circuit.runtime.Navigator

private class PopNavigatorReference(private val navigator: Navigator) : () -> Unit {
    override fun invoke() {
        navigator.pop()
    }
}
