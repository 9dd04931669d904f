package metro.hints

import app.privirel.access.SettingsPresenterFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: SettingsPresenterFactory): Unit = error("Never called")
