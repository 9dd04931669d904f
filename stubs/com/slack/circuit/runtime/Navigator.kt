// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.runtime

import com.slack.circuit.runtime.screen.Screen

/** Moves along the back stack. */
interface Navigator {
    /** Puts [screen] on top of the back stack. */
    fun goTo(screen: Screen)

    /** Removes the top screen and returns it; at the root nothing is removed and null is returned. */
    fun pop(): Screen?

    /** Replaces the whole back stack with [newRoot]. */
    fun resetRoot(newRoot: Screen)

    /** The screen on top of the back stack (the one shown), or null if there is none. */
    fun peek(): Screen?
}
