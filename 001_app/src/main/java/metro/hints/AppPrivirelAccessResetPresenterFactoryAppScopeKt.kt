package metro.hints

import app.privirel.access.ResetPresenterFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: ResetPresenterFactory): Unit = error("Never called")
