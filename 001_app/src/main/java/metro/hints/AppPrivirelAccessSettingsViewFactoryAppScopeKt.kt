package metro.hints

import app.privirel.access.SettingsViewFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: SettingsViewFactory): Unit = error("Never called")
