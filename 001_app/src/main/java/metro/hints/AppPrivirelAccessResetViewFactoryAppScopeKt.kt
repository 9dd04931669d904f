package metro.hints

import app.privirel.access.ResetViewFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: ResetViewFactory): Unit = error("Never called")
