/*
 * Wraps the presenter's assisted factory as a Circuit Presenter.Factory contributed into the
 * app-scope set. create builds a presenter only for PermissionsScreen and returns null for any
 * other screen, leaving other screens to other factories in the set.
 */
package app.privirel.access

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.Origin

@Inject
@ContributesIntoSet(AppScope::class)
@Origin(PermissionsPresenter::class)
class PermissionsPresenterFactory(private val factory: PermissionsPresenter.Factory) :
    Presenter.Factory {
  override fun create(
      screen: Screen,
      navigator: Navigator,
      context: CircuitContext,
  ): Presenter<*>? =
      when (screen) {
        PermissionsScreen -> factory.create(navigator)
        else -> null
      }
}
