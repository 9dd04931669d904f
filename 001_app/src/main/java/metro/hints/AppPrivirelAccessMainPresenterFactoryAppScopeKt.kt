package metro.hints

import app.privirel.access.MainPresenterFactory

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: MainPresenterFactory): Unit = error("Never called")
