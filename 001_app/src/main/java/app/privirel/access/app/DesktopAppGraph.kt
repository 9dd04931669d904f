/*
 * Declares the desktop application-scoped dependency graph, extending AppGraph and supplying
 * Coil's shared PlatformContext.INSTANCE to anything that needs a PlatformContext.
 */
package app.privirel.access.app

import coil3.PlatformContext

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.DependencyGraph
import dev.zacsweers.metro.Provides
import dev.zacsweers.metro.SingleIn

@SingleIn(AppScope::class)
@DependencyGraph(AppScope::class)
interface DesktopAppGraph : AppGraph {

    @Provides
    fun providePlatformContext(): PlatformContext = PlatformContext.INSTANCE
}
