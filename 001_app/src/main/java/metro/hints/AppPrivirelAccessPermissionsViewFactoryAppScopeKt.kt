package metro.hints

import app.privirel.access.PermissionsViewFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: PermissionsViewFactory): Unit = error("Never called")
