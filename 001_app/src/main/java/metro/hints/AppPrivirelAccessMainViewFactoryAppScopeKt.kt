package metro.hints

import app.privirel.access.MainViewFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: MainViewFactory): Unit = error("Never called")
