package metro.hints

import app.privirel.access.StatusPresenterFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: StatusPresenterFactory): Unit = error("Never called")
