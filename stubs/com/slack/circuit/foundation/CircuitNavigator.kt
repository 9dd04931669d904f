// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.foundation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.slack.circuit.backstack.SaveableBackStack
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.Screen

/** A navigator over [backStack]; popping at the root calls [onRootPop] instead. */
@Composable
fun rememberCircuitNavigator(backStack: SaveableBackStack, onRootPop: () -> Unit): Navigator {
    val currentOnRootPop by rememberUpdatedState(onRootPop)
    return remember(backStack) { BackStackNavigator(backStack) { currentOnRootPop() } }
}

private class BackStackNavigator(
    private val backStack: SaveableBackStack,
    private val onRootPop: () -> Unit,
) : Navigator {
    override fun goTo(screen: Screen) = backStack.push(screen)

    override fun pop(): Screen? {
        val popped = backStack.pop()
        if (popped == null) onRootPop()
        return popped?.screen
    }

    override fun resetRoot(newRoot: Screen) = backStack.reset(newRoot)

    override fun peek(): Screen = backStack.top.screen
}
