package metro.hints

import app.privirel.access.PermissionsPresenterFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: PermissionsPresenterFactory): Unit = error("Never called")
