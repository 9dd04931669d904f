package metro.hints

import app.privirel.access.StatusViewFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: StatusViewFactory): Unit = error("Never called")
