// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

internal val LocalCircuit = staticCompositionLocalOf<Circuit?> { null }

/** Makes [circuit] available to NavigableCircuitContent inside [content]. */
@Composable
fun CircuitCompositionLocals(circuit: Circuit, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalCircuit provides circuit, content = content)
}
