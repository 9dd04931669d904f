package metro.hints

import app.privirel.access.app.DesktopVideoFrameDecoder

/**
 * Calling this always throws IllegalStateException; only the parameter type matters.
 */
fun AppScope(contributed: DesktopVideoFrameDecoder.Factory): Unit = error("Never called")
