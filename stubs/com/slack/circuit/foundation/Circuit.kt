// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.foundation

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui

/** The registered factories; for a screen the first factory that answers wins. */
class Circuit private constructor(
    private val presenterFactories: List<Presenter.Factory>,
    private val uiFactories: List<Ui.Factory>,
) {
    internal fun presenter(screen: Screen, navigator: Navigator, context: CircuitContext): Presenter<*>? =
        presenterFactories.firstNotNullOfOrNull { it.create(screen, navigator, context) }

    internal fun ui(screen: Screen, context: CircuitContext): Ui<*>? =
        uiFactories.firstNotNullOfOrNull { it.create(screen, context) }

    class Builder {
        private val presenterFactories = mutableListOf<Presenter.Factory>()
        private val uiFactories = mutableListOf<Ui.Factory>()

        fun addPresenterFactories(factories: Iterable<Presenter.Factory>): Builder = apply {
            presenterFactories += factories
        }

        fun addUiFactories(factories: Iterable<Ui.Factory>): Builder = apply {
            uiFactories += factories
        }

        fun build(): Circuit = Circuit(presenterFactories.toList(), uiFactories.toList())
    }
}
