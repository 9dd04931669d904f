// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.retained

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The values rememberRetained keeps for one back stack entry, by composition position. A value
 * that leaves composition while its entry is shown is dropped, as remember would; while
 * [keepForgotten] says the entry is covered by another screen it is kept for the return. The
 * store itself lives as long as its entry.
 */
internal class RetainedStateStore(private val keepForgotten: () -> Boolean) {
    private val values = HashMap<Any, Value>()

    /** The value kept at [key] if it was made from equal [inputs], else a new one from [init]. */
    fun obtain(key: Any, inputs: List<Any?>, init: () -> Any): Value {
        values[key]?.takeIf { it.inputs == inputs }?.let { return it }
        return Value(key, inputs, init()).also { values[key] = it }
    }

    inner class Value(private val key: Any, val inputs: List<Any?>, val value: Any) : RememberObserver {
        override fun onRemembered() {}

        override fun onForgotten() {
            if (!keepForgotten() && values[key] === this) values.remove(key)
        }

        override fun onAbandoned() {}
    }
}

/** The store of the back stack entry being composed; null outside NavigableCircuitContent. */
internal val LocalRetainedStateStore = staticCompositionLocalOf<RetainedStateStore?> { null }
