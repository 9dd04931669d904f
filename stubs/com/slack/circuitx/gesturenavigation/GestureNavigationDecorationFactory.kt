// Stand-in for Slack's Circuit gesture navigation (not served here): only what this app calls.
package com.slack.circuitx.gesturenavigation

import androidx.compose.runtime.Composable
import com.slack.circuit.foundation.NavDecorator

/**
 * On desktop there is no back gesture, so the content is shown as it is; back is reached through
 * the app's own buttons. [onBackInvoked] is what a gesture would call.
 */
class GestureNavigationDecorationFactory(private val onBackInvoked: () -> Unit) : NavDecorator.Factory {
    override fun create(): NavDecorator = object : NavDecorator {
        @Composable
        override fun Decorate(content: @Composable () -> Unit) {
            content()
        }
    }
}
