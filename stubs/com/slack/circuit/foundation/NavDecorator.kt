// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.foundation

import androidx.compose.runtime.Composable

/** Frames the content of the top back stack entry. */
interface NavDecorator {
    @Composable
    fun Decorate(content: @Composable () -> Unit)

    fun interface Factory {
        fun create(): NavDecorator
    }
}
