// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.retained

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow

/**
 * Like remember, but the value is kept while the screen's back stack entry stays on the stack,
 * so it survives going to another screen and back. A change of [inputs] makes a new value.
 * Outside NavigableCircuitContent it is plain remember.
 */
@Composable
fun <T : Any> rememberRetained(vararg inputs: Any?, init: () -> T): T {
    val store = LocalRetainedStateStore.current ?: return remember(*inputs, calculation = init)
    val key = currentCompositeKeyHashCode
    val held = remember(store, key, *inputs) { store.obtain(key, inputs.toList(), init) }
    @Suppress("UNCHECKED_CAST")
    return held.value as T
}

/**
 * Collects this flow into a state that starts at [initial] and, like rememberRetained, keeps its
 * last value while the screen's entry stays on the back stack. Collection runs while composed.
 */
@Composable
fun <T : R, R> Flow<T>.collectAsRetainedState(initial: R): State<R> {
    val state = rememberRetained { mutableStateOf(initial) }
    LaunchedEffect(this) {
        collect { state.value = it }
    }
    return state
}
