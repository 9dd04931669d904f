/*
 * Declares the app-wide dependency graph for Metro, and every @Provides method in it is scoped
 * @SingleIn(AppScope::class), so it yields one instance per graph. The abstract properties let
 * callers pull the app, database, image loader, sync manager and installation repository from the
 * graph. Providers feed each other: the HTTP client is built from the graph's database, and the
 * image loader sends Coil network fetches through that client. Circuit is assembled from every
 * bound presenter and UI factory.
 */
package app.privirel.access.app

import app.privirel.access.AccessAppClass
import app.privirel.access.db.Database
import app.privirel.access.device.SyncManager
import app.privirel.access.repo.InstallationRepository
import app.privirel.access.repo.newHttpClient

import ca.gosyer.appdirs.AppDirs

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.Uri
import coil3.decode.Decoder
import coil3.network.ktor3.KtorNetworkFetcherFactory
import coil3.request.crossfade

import com.diamondedge.logging.logging
import com.slack.circuit.foundation.Circuit
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Provides
import dev.zacsweers.metro.SingleIn

import io.ktor.client.HttpClient

@SingleIn(AppScope::class)
interface AppGraph {
    val app: AccessAppClass

    val db: Database

    val platformContext: PlatformContext

    val imageLoader: ImageLoader

    val syncManager: SyncManager

    val installationRepo: InstallationRepository

    @Provides
    @SingleIn(AppScope::class)
    fun provideDatabase(driverFactory: DriverFactory): Database {
        return createDatabase(driverFactory)
    }

    @Provides
    @SingleIn(AppScope::class)
    fun provideImageLoader(
        context: PlatformContext,
        client: HttpClient,
        decoders: Set<Decoder.Factory>,
    ): ImageLoader {
        return ImageLoader
            .Builder(context)
            .crossfade(true)
            .components {
                // Registers the Ktor fetcher for Coil Uri values, so image downloads reuse the
                // injected HttpClient.
                add(
                    KtorNetworkFetcherFactory(
                        httpClient = client
                    ),
                    Uri::class
                )
                // Adds each decoder factory from the multibound set, and an empty set adds none.
                decoders.forEach {
                    add(it)
                }
            }
            .build()
    }

    @Provides
    @SingleIn(AppScope::class)
    fun provideHttpClient(): HttpClient {
        // Uses the graph's db property, so building the client needs the database provider. The
        // trailing lambda only writes an info log under the AppGraph tag.
        return newHttpClient(db) {
            logging("AppGraph").info { "initiating logout..." }
        }
    }

    @Provides
    @SingleIn(AppScope::class)
    fun appDirs(): AppDirs {
        // AppDirs builds its platform-specific directory paths from these app and author names.
        return AppDirs {
            appName = "QuaroLin"
            appAuthor = "ExampleAuthor"
        }
    }

    @Provides
    @SingleIn(AppScope::class)
    fun provideCircuit(
        presenterFactories: Set<Presenter.Factory>,
        uiFactories: Set<Ui.Factory>,
    ): Circuit = Circuit.Builder()
        .addPresenterFactories(presenterFactories)
        .addUiFactories(uiFactories)
        .build()
}
