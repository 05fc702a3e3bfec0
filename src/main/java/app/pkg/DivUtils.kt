/*
 * Gathers static helpers for audio tagging and for drawing. The tagging part probes an audio file
 * or Uri, picks a tag handler from its container and codec, and returns it as a DivUtils; callers
 * then use its two abstract write methods. Other helpers read a whole stream into a byte array,
 * turn a drawable resource into a bitmap, and fetch colours on any API level. The three drawing
 * helpers share one nine-tile layout. Corners are copied at a fixed or scaled size, edges stretch
 * in one direction, and the centre stretches both ways to fill the target area.
 */
package app.pkg

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.audio3.AudioDecoder
import app.galdalio.AudioTagAccess
import app.galdalio.GaldalioTagHandler
import app.galdalio.OpusTagHandler
import app.galdalio.TrackInfo
import view.scale.PlatformUtils
import strings.StringDecoder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Subclasses do the format-specific writing; callers get instances from forPath or forUri.
 */
abstract class DivUtils {

    // Writes the tags into the file; a null track removes its tags.
    @Throws(IOException::class)
    abstract fun writeTagsToPath(track: TrackInfo?, path: String?): Boolean

    /**
     * Uri counterpart of writeTagsToPath, for content that has no plain file path; each subclass
     * decides what the Boolean result reports.
     */
    @Throws(IOException::class)
    abstract fun writeTagsToUri(track: TrackInfo?, uri: Uri): Boolean

    companion object {
        // Picks a handler by the ordinal of the detected format and its variant.
        @JvmStatic
        fun forPath(path: String): DivUtils? {
            // A null from either fromPath or probePath ends the lookup, so an unrecognised file
            // gets no handler.
            val info = AudioDecoder.fromPath(path)?.probePath(0, path) ?: return null
            // Matching on ordinal ties the choice to the declaration order of the container enum,
            // so inserting or reordering its constants changes which handler is picked. Example:
            // container ordinal 4 gets AudioTagAccess, while ordinal 3 falls to else and gives
            // null.
            return when (info.container.ordinal) {
                1, 4, 5, 8 -> AudioTagAccess()
                // For container ordinal 2 the codec decides: codec ordinal 10 selects
                // OpusTagHandler, and any other codec falls back to AudioTagAccess.
                2 -> when (info.codec.ordinal) {
                    10 -> OpusTagHandler()
                    else -> AudioTagAccess()
                }
                12 -> GaldalioTagHandler()
                else -> null
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(inputSource: InputStream): ByteArray {
            // The starting capacity is only a hint, because available() may report 0 or less than
            // the full length; 8192 is the floor, and the stream grows as needed.
            val baos = ByteArrayOutputStream(Math.max(8192, inputSource.available()))
            val buffer = ByteArray(8192)

            // read returns -1 at end of stream, and a 0-byte read just loops again. The stream is
            // not closed here, so the caller still owns it.
            var read = inputSource.read(buffer)
            while (read >= 0) {
                baos.write(buffer, 0, read)
                read = inputSource.read(buffer)
            }

            return baos.toByteArray()
        }

        /**
         * Fills the whole view with the bitmap as nine tiles drawn clockwise from the top-left,
         * centre last. Corners are copied 1:1 at border pixels, top and bottom edges stretch
         * horizontally, side edges stretch vertically, and the centre stretches both ways.
         * Example: a 30x30 bitmap, border 10 and a 100x50 view map the top edge's source x 10..20
         * onto x 10..90. This requires border to be at most half of the bitmap's and the view's
         * width and height.
         */
        @JvmStatic
        fun drawBorderTiles(view: View, canvas: Canvas, bitmap: Bitmap, border: Int) {
            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, border, border),
                Rect(0, 0, border, border),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(border, 0, bitmap.width - border, border),
                Rect(border, 0, view.width - border, border),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(bitmap.width - border, 0, bitmap.width, border),
                Rect(view.width - border, 0, view.width, border),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(bitmap.width - border, border, bitmap.width, bitmap.height - border),
                Rect(view.width - border, border, view.width, view.height - border),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(
                    bitmap.width - border,
                    bitmap.height - border,
                    bitmap.width,
                    bitmap.height
                ),
                Rect(view.width - border, view.height - border, view.width, view.height),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(border, bitmap.height - border, bitmap.width - border, bitmap.height),
                Rect(border, view.height - border, view.width - border, view.height),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(0, bitmap.height - border, border, bitmap.height),
                Rect(0, view.height - border, border, view.height),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(0, border, border, bitmap.height - border),
                Rect(0, border, border, view.height - border),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(border, border, bitmap.width - border, bitmap.height - border),
                Rect(border, border, view.width - border, view.height - border),
                null
            )
        }

        /**
         * Convenience form of loadDrawableBitmap that applies no drawable state.
         */
        @JvmStatic
        fun drawableToBitmap(
            resources: Resources,
            resId: Int,
            width: Int,
            height: Int,
            tint: Int?
        ): Bitmap = loadDrawableBitmap(resources, resId, width, height, tint, null)

        @JvmStatic
        fun loadDrawableBitmap(
            resources: Resources,
            resId: Int,
            width: Int,
            height: Int,
            tint: Int?,
            state: IntArray?
        ): Bitmap {
            // A new ARGB_8888 bitmap starts fully transparent, so any area the drawable does not
            // paint stays clear.
            val createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val drawable: Drawable = resources.getDrawable(resId, null)
            if (state != null) {
                // The state is set before drawing so that a state-list drawable renders the
                // matching variant.
                drawable.state = state
            }
            // The bounds end at width-1 and height-1, so the drawable spans one pixel less than
            // the bitmap on the right and bottom, and that last column and row stay transparent.
            drawable.setBounds(0, 0, width - 1, height - 1)
            if (tint != null) {
                // The tint is applied through DrawableCompat so that it also takes effect on older
                // API levels.
                DrawableCompat.setTint(drawable, tint)
            }
            drawable.draw(Canvas(createBitmap))
            return createBitmap
        }

        /**
         * Same nine-tile layout as drawBorderTiles, but it targets a float rectangle and scales
         * the corners. Source tiles are inset pixels wide, and destination corners are
         * ceil(scale*inset). Example: inset 12 and scale 1.5 give border 18, so a 12x12 corner
         * fills 18x18. A null bounds means the whole canvas, with width-1 and height-1 as the far
         * edges.
         */
        @JvmStatic
        fun drawNinePatchInRect(
            bitmap: Bitmap,
            inset: Int,
            canvas: Canvas,
            bounds: RectF?,
            scale: Float
        ) {
            var bounds = bounds
            if (bounds == null) {
                bounds = RectF(0.0f, 0.0f, (canvas.width - 1).toFloat(), (canvas.height - 1).toFloat())
            }
            // Rounding up keeps corners from falling below the scaled size; for example, scale
            // 0.75 with inset 5 gives 3.75, which is drawn as 4.
            val border = Math.ceil((scale * inset).toDouble()).toInt()
            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, inset, inset),
                RectF(
                    bounds.left, bounds.top,
                    bounds.left + border, bounds.top + border
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(inset, 0, bitmap.width - inset, inset),
                RectF(
                    bounds.left + border, bounds.top,
                    bounds.right - border, bounds.top + border
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(bitmap.width - inset, 0, bitmap.width, inset),
                RectF(
                    bounds.right - border, bounds.top,
                    bounds.right, bounds.top + border
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(bitmap.width - inset, inset, bitmap.width, bitmap.height - inset),
                RectF(
                    bounds.right - border, bounds.top + border,
                    bounds.right, bounds.bottom - border
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(
                    bitmap.width - inset,
                    bitmap.height - inset,
                    bitmap.width,
                    bitmap.height
                ),
                RectF(
                    bounds.right - border, bounds.bottom - border,
                    bounds.right, bounds.bottom
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(inset, bitmap.height - inset, bitmap.width - inset, bitmap.height),
                RectF(
                    bounds.left + border, bounds.bottom - border,
                    bounds.right - border, bounds.bottom
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(0, bitmap.height - inset, inset, bitmap.height),
                RectF(
                    bounds.left, bounds.bottom - border,
                    bounds.left + border, bounds.bottom
                ),
                null
            )
            canvas.drawBitmap(
                bitmap,
                Rect(0, inset, inset, bitmap.height - inset),
                RectF(
                    bounds.left, bounds.top + border,
                    bounds.left + border, bounds.bottom - border
                ),
                null
            )
            // The centre's destination grows by one pixel on every side. It therefore overlaps the
            // edge tiles and leaves no gap where fractional edges meet.
            canvas.drawBitmap(
                bitmap,
                Rect(inset, inset, bitmap.width - inset, bitmap.height - inset),
                RectF(
                    bounds.left + border - 1f, bounds.top + border - 1f,
                    bounds.right - border + 1f, bounds.bottom - border + 1f
                ),
                null
            )
        }

        /**
         * Same nine-tile layout, with corners kept unscaled, built as two parallel arrays. Source
         * rect i is drawn into destination i in this order: top-left, top, top-right, right,
         * bottom-right, bottom, bottom-left, left, centre.
         */
        @JvmStatic
        fun drawNinePatchRects(
            canvas: Canvas,
            bitmap: Bitmap,
            inset: Int,
            left: Float,
            top: Float,
            width: Float,
            height: Float
        ) {
            // Far edges are rounded up to whole pixels, and a width or height of zero or less
            // extends to that canvas edge. Example: left 10.2 and width 50.5 give rightEdge 61,
            // while width 0 gives canvas.width.
            var bottomEdge = Math.ceil((top + height).toDouble()).toInt()
            var rightEdge = Math.ceil((left + width).toDouble()).toInt()
            if (height <= 0.0f) {
                bottomEdge = canvas.height
            }
            if (width <= 0.0f) {
                rightEdge = canvas.width
            }
            val rectArr: Array<Rect> = arrayOf(
                Rect(0, 0, inset, inset),
                Rect(inset, 0, bitmap.width - inset, inset),
                Rect(bitmap.width - inset, 0, bitmap.width, inset),
                Rect(
                    bitmap.width - inset,
                    inset,
                    bitmap.width,
                    bitmap.height - inset
                ),
                Rect(
                    bitmap.width - inset,
                    bitmap.height - inset,
                    bitmap.width,
                    bitmap.height
                ),
                Rect(
                    inset,
                    bitmap.height - inset,
                    bitmap.width - inset,
                    bitmap.height
                ),
                Rect(0, bitmap.height - inset, inset, bitmap.height),
                Rect(0, inset, inset, bitmap.height - inset),
                Rect(inset, inset, bitmap.width - inset, bitmap.height - inset)
            )
            // Each inner line sits inset pixels inside its outer edge. The left and top lines keep
            // any fraction, while the right and bottom lines are whole numbers.
            val innerLeft = inset + left
            val innerTop = inset + top
            val innerRight = (rightEdge - inset).toFloat()
            val right = rightEdge.toFloat()
            val innerBottom = (bottomEdge - inset).toFloat()
            val bottom = bottomEdge.toFloat()
            val rectFArr = arrayOf(
                RectF(left, top, innerLeft, innerTop),
                RectF(innerLeft, top, innerRight, innerTop),
                RectF(innerRight, top, right, innerTop),
                RectF(innerRight, innerTop, right, innerBottom),
                RectF(innerRight, innerBottom, right, bottom),
                RectF(innerLeft, innerBottom, innerRight, bottom),
                RectF(left, innerBottom, innerLeft, bottom),
                RectF(left, innerTop, innerLeft, innerBottom),
                RectF(innerLeft, innerTop, innerRight, innerBottom)
            )
            // Index i pairs a source tile with its destination, so both arrays must keep the same
            // order.
            for (index in 0..8) {
                canvas.drawBitmap(bitmap, rectArr[index], rectFArr[index], null)
            }
        }

        /**
         * Compares a fixed name with strings returned by StringDecoder.ds. On the first match, it
         * takes another decoded string as a class name and creates an instance through that
         * class's public no-argument constructor, then discards the instance. With no match,
         * nothing happens. Reflection failures, such as a missing class or constructor, propagate
         * to the caller as exceptions.
         */
        @JvmStatic
        fun prepare() {
            val className: String? = when {
                "converterFreeYandexDirect" == StringDecoder.ds(byteArrayOf()) ||
                        "converterFreeYandexDirect" == StringDecoder.ds(byteArrayOf()) -> StringDecoder.ds(byteArrayOf())
                "converterFreeYandexDirect" == StringDecoder.ds(byteArrayOf()) ||
                        "converterFreeYandexDirect" == StringDecoder.ds(byteArrayOf()) -> StringDecoder.ds(byteArrayOf())
                else -> null
            }
            className?.let { Class.forName(it).getConstructor().newInstance() }
        }

        @JvmStatic
        fun getColorCompat(resources: Resources, colorRes: Int): Int {
            // Below API 23 the theme-less Resources.getColor is used; from API 23 on, the lookup
            // goes through PlatformUtils.getColor.
            return if (Build.VERSION.SDK_INT < 23) {
                resources.getColor(colorRes)
            } else PlatformUtils.getColor(resources, colorRes)
        }

        /**
         * Uses the same ordinal mapping as forPath but probes the Uri through
         * AudioDecoder.readInfo. The two when blocks must change together, or paths and Uris for
         * the same format will get different handlers.
         */
        @JvmStatic
        fun forUri(uri: Uri): DivUtils? {
            val info = AudioDecoder.readInfo(uri, 0) ?: return null
            return when (info.container.ordinal) {
                1, 4, 5, 8 -> AudioTagAccess()
                2 -> when (info.codec.ordinal) {
                    10 -> OpusTagHandler()
                    else -> AudioTagAccess()
                }
                12 -> GaldalioTagHandler()
                else -> null
            }
        }

    }
}
