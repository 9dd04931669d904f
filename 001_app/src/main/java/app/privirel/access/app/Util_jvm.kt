/*
 * Encodes Coil images as PNG bytes: a bitmap image is copied into an ARGB BufferedImage and
 * written by ImageIO, and any other kind of image gives null.
 */
package app.privirel.access.app

import coil3.BitmapImage
import coil3.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.jetbrains.skia.Bitmap
import org.jetbrains.skiko.toBufferedImage

suspend fun encodeCoilImage(image: Image): ByteArray? {
  if (image is BitmapImage) {
    val outputStream = ByteArrayOutputStream()
    ImageIO.write(
      image.bitmap.toBufferedImageSafe(),
      "png",
      outputStream
    )

    return outputStream.toByteArray()
  }
  return null
}

/**
 * Draws skiko's conversion onto a new TYPE_INT_ARGB image of the same size.
 */
fun Bitmap.toBufferedImageSafe(): BufferedImage {
  return BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply {
    createGraphics().apply {
      drawImage(toBufferedImage(), 0, 0, null)
      dispose()
    }
  }
}
