/*
 * Contributes a Coil decoder factory into the app-scoped set of decoders. The factory accepts only
 * fetch results whose MIME type starts with video/ and wraps each one in a new decoder that keeps
 * the fetch result.
 */
package app.privirel.access.app

import coil3.ImageLoader
import coil3.decode.DecodeResult
import coil3.decode.Decoder
import coil3.fetch.FetchResult
import coil3.fetch.SourceFetchResult
import coil3.request.Options

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Inject

/**
 * Decoder for video sources on desktop; frame decoding is not implemented yet.
 */
class DesktopVideoFrameDecoder(
    private val source: FetchResult
) : Decoder {
    @ContributesIntoSet(AppScope::class)
    @Inject
    class Factory : Decoder.Factory {
        override fun create(
            result: SourceFetchResult,
            options: Options,
            imageLoader: ImageLoader,
        ): Decoder? {
            val mimeType = result.mimeType
            // A missing MIME type counts as non-video. For example, null or image/png returns
            // null, so Coil's image loader goes on to the next registered decoder factory.
            if (mimeType == null || !mimeType.startsWith("video/")) {
                return null
            }
            return DesktopVideoFrameDecoder(result)
        }
    }

    override suspend fun decode(): DecodeResult? {
        throw NotImplementedError()
    }

}
