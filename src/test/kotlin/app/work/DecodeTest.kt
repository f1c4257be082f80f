/*
 * Checks the image decoding that TaskRunner kind 23 performs on a BitmapDecoder. Each test builds
 * an in-memory JPEG with a chosen size and EXIF orientation and decodes it as premultiplied
 * ARGB_8888. It then compares the bitmap's size, pixels or config, or the exception raised, across
 * EXIF policies, fill and fit, upscaling limits, resource density, RGB_565 and failing input.
 */
package app.work

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import decode.BitmapDecoder
import decode.DecodeOptions
import decode.DecodeResult
import decode.ExifPolicy
import decode.ImageSource
import decode.ResourceMetadata
import okio.Buffer
import okio.Source
import okio.Timeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import size.Scale
import size.TargetSize
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DecodeTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A JPEG whose left half is red and right half blue, tagged with the EXIF orientation given. */
    private fun jpeg(width: Int, height: Int, orientation: Int = 1): () -> Source {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.RED)
            drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = Color.BLUE })
        }
        // ExifInterface saves attributes back to the file it was opened from, so the JPEG is
        // written to a temporary file and its bytes are read back.
        val file = File.createTempFile("image", ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        val bytes = file.readBytes().also { file.delete() }
        // Each call writes the bytes into a new Buffer, so every decode reads from the first byte.
        return { Buffer().write(bytes) }
    }

    private fun decode(
        source: () -> Source, policy: ExifPolicy = ExifPolicy.RESPECT_ALL, size: TargetSize = TargetSize.ORIGINAL,
        scale: Scale = Scale.FIT, limitUpscaling: Boolean = false, allowRgb565: Boolean = false, metadata: ResourceMetadata? = null,
    ) = TaskRunner(23, BitmapDecoder(
        ImageSource(source, metadata),
        DecodeOptions(context, Bitmap.Config.ARGB_8888, null, true, allowRgb565, size, scale, limitUpscaling), policy,
    ))() as DecodeResult

    /**
     * Assumes the result is a BitmapDrawable; any other drawable fails the cast.
     */
    private val DecodeResult.bitmap get() = (drawable as BitmapDrawable).bitmap
    private val DecodeResult.size get() = bitmap.width to bitmap.height

    @Test
    fun rotatedJpegIsTurned() {
        // EXIF orientation 6 is a 90-degree rotation, so a 40 by 20 image comes out 20 by 40.
        assertEquals(20 to 40, decode(jpeg(40, 20, orientation = 6)).size)
    }

    @Test
    fun exifPolicyDecidesWhetherTheTagIsRead() {
        val rotated = jpeg(40, 20, orientation = 6)
        // RESPECT_PERFORMANCE still reads the tag of a JPEG, while IGNORE keeps the stored 40 by
        // 20.
        assertEquals(20 to 40, decode(rotated, ExifPolicy.RESPECT_PERFORMANCE).size)
        assertEquals(40 to 20, decode(rotated, ExifPolicy.IGNORE).size)
        val flipped = decode(jpeg(40, 20, orientation = 2)).bitmap
        assertEquals(40 to 20, flipped.width to flipped.height)
        // Orientation 2 mirrors the image horizontally, so blue now shows at x 2 and red at x 37;
        // thresholds allow for lossy JPEG colors.
        assertTrue(Color.blue(flipped.getPixel(2, 10)) > 200 && Color.red(flipped.getPixel(37, 10)) > 200)
    }

    @Test
    fun targetSizeIsFilledOrFitted() {
        val large = jpeg(400, 200)
        // FILL takes the larger ratio, max(100/400, 100/200) = 0.5, so 400 by 200 becomes 200 by
        // 100; FIT takes the smaller, 0.25, and gives 100 by 50.
        val filled = decode(large, size = TargetSize(100, 100), scale = Scale.FILL)
        assertEquals(200 to 100, filled.size)
        assertTrue(filled.isSampled)
        assertEquals(100 to 50, decode(large, size = TargetSize(100, 100), scale = Scale.FIT).size)
        // Fitting 40 by 20 into 100 by 100 would scale it by 2.5; limitUpscaling keeps the source
        // size, so nothing is sampled.
        val small = decode(jpeg(40, 20), size = TargetSize(100, 100), limitUpscaling = true)
        assertEquals(40 to 20, small.size)
        assertFalse(small.isSampled)
    }

    @Test
    fun resourceImageIsScaledFromItsDensity() {
        val screen = context.resources.displayMetrics.densityDpi
        // An image drawn for half the screen density is scaled by a factor of two, so 40 by 20
        // becomes 80 by 40.
        val result = decode(jpeg(40, 20), metadata = ResourceMetadata(screen / 2))
        assertEquals(80 to 40, result.size)
        assertTrue(result.isSampled)
    }

    @Test
    fun jpegMayDecodeAsRgb565() {
        // A JPEG has no alpha channel, so allowRgb565 lets it decode as RGB_565.
        assertEquals(Bitmap.Config.RGB_565, decode(jpeg(40, 20), allowRgb565 = true).bitmap.config)
    }

    @Test
    fun readFailuresAndBytesThatAreNoImageThrow() {
        val failing = object : Source {
            override fun read(sink: Buffer, byteCount: Long): Long = throw IOException("gone")
            override fun timeout() = Timeout.NONE
            override fun close() {}
        }
        // The source's own IOException and message reach the caller, not a decoding error.
        assertEquals("gone", assertThrows(IOException::class.java) { decode({ failing }) }.message)
        // Bytes that BitmapFactory cannot decode end in an IllegalStateException.
        val e = assertThrows(IllegalStateException::class.java) { decode({ Buffer().writeUtf8("no image") }) }
        assertTrue(e.message!!.startsWith("BitmapFactory returned a null bitmap."))
    }
}
