// Library fragments moved out of DivUtils.kt (only the members app code calls stay there); stays out of the build.
package app.pkg

import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.PathParser
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.children
import gms.client.ApiConstants
import api.BindingCallback
import api.ConnectionCallbacks
import gms.client.GmsClient
import callback.Failure
import callback.ModuleInfo
import common.Identifiers
import app.parcel.ParcelPositionException
import connection.ConnectionListener
import connection.FailedListener
import core.DivView
import core.ErrorCallback
import app.di.AppComponent2
import dimension.DimensionUtils
import expression.ColorValue
import expression.ConstantExpression
import expression.Expression
import expression.ExpressionResolver
import fields.FieldDefaults
import fields.NamedField
import fields.OptionalNone
import fields.ValueField
import image.SliderRow
import media.DefaultMediaHandler
import media.ExtendedMediaHandler
import media.SubtypeMediaHandler
import media.TrackInfo
import model.BlurFilter
import model.DivBlur
import model.DivSize
import app.json.read.LengthUnit
import app.json.read.SourceBaseL8
import app.json.read.SourceHolderD8
import app.json.read.SourceHolderE8
import app.json.read.SourceHolderF8
import app.json.read.SourceHolderG8
import app.json.read.SourceHolderH8
import app.json.read.SourceHolderI8
import app.json.read.SourceHolderJ8
import app.json.read.SourceHolderK8
import app.json.read.UrlAction
import org.json.JSONObject
import app.template.ParseErrorListener
import parser.ParseException
import app.template.ParserHolder
import app.template.TemplateParser
import app.template.UnitSource
import platform.FlaggedView
import view.scale.PlatformUtils
import validation.BaseValidator
import scroll.ScrollConfig
import settings.ClientListener
import shape.CircleItemSize
import shape.RoundRectItemSize
import support.SupportUtils
import strings.StringDecoder
import theme.ThemeUtils
import validation.EventMarker
import validation.ScrollableRecycler
import validation.ValueValidator
import views.ViewUtils
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

abstract class DivUtilsRest {

    /**
     * Returns the item's horizontal extent: a RoundRectItemSize reports its item width, and a
     * CircleItemSize reports its diameter (radius 6 gives 12). Any other subclass throws
     * ParcelPositionException.
     */
    open fun getBorderWidth(): Float {
        return when (this) {
            is RoundRectItemSize -> itemWidth()
            is CircleItemSize -> radius() * 2
            else -> throw ParcelPositionException()
        }
    }

    /**
     * Forwards its arguments unchanged to buildClient. The ConnectionCallbacks and BindingCallback
     * arguments are passed where buildClient expects a ConnectionListener and a FailedListener.
     */
    open fun buildApiClient(
        context: Context,
        looper: Looper,
        clientSettings: ClientListener,
        apiOptions: ApiConstants,
        connectionCallbacks: ConnectionCallbacks,
        bindingCallback: BindingCallback
    ): GmsClient {
        return buildClient(context, looper, clientSettings, apiOptions, connectionCallbacks, bindingCallback)
    }

    /**
     * Base version only throws UnsupportedOperationException, so buildApiClient works only in a
     * subclass that overrides this method.
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        clientSettings: ClientListener,
        apiOptions: ApiConstants,
        connectionListener: ConnectionListener,
        failedListener: FailedListener
    ): GmsClient {
        throw UnsupportedOperationException("buildClient must be implemented");
    }

    /**
     * Vertical counterpart of getBorderWidth: item height for a round rect, diameter for a circle,
     * and ParcelPositionException for anything else.
     */
    open fun getBorderHeight(): Float {
        return when (this) {
            is RoundRectItemSize -> itemHeight()
            is CircleItemSize -> radius() * 2
            else -> throw ParcelPositionException()
        }
    }

    companion object {
        // True when the view is flagged itself or through a chain of flagged parents.
        @JvmStatic
        fun isFlaggedInHierarchy(view: View): Boolean {
            // The climb stops with false at the first view or ancestor that is not a FlaggedView,
            // even if a flagged FlaggedView sits higher up.
            if (view !is FlaggedView) {
                return false
            }
            if (view.isFlagged()) {
                return true
            }
            // A parent that is not a ViewGroup, such as the root's view parent, ends the walk with
            // false.
            val group = view.parent as? ViewGroup
            return if (group != null) isFlaggedInHierarchy(group) else false
        }

        @JvmStatic
        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            // The cache is keyed on the application context, so callers passing different activity
            // contexts of one app still hit the same cached answer.
            val applicationContext = context.applicationContext
            val cached = cachedContext
            // The identity check (===) makes a new application context, for example in a test,
            // recompute instead of reusing the old answer.
            if (cached != null && instantApp != null && cached === applicationContext) {
                return instantApp!!
            }
            // Clearing the flag first means a failure below cannot leave a stale value paired with
            // the new context.
            instantApp = null

            // From API 26 the package manager answers directly; older devices are probed by trying
            // to load the instant-app runtime class through the context's class loader.
            if (Build.VERSION.SDK_INT >= 26) {
                instantApp = applicationContext.packageManager.isInstantApp
            } else {
                try {
                    context.classLoader
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    instantApp = true
                } catch (e: ClassNotFoundException) {
                    instantApp = false
                }
            }

            // The context is stored only after instantApp is set, so both cache fields always
            // change together under the companion's lock.
            cachedContext = applicationContext
            return instantApp!!
        }

        private fun matchesFunction(value: String, name: String): Boolean {
            // Matches only the whole "name(...)" form: "path(M0,0)" matches, while "path" or
            // "xpath(M0)" do not.
            return value.startsWith("$name(") && value.endsWith(")")
        }

        /**
         * Cache fields read and written only inside the synchronized isInstantApp2; they keep a
         * reference to the application context for the life of the process.
         */
        private var cachedContext: Context? = null
        private var instantApp: Boolean? = null

        /**
         * Scales the overlay's own alpha by the alpha factor and draws the result over the
         * background. With alpha 0.5 and an overlay alpha of 200, the overlay is composited at
         * alpha 100.
         */
        @JvmStatic
        fun applyAlpha(alpha: Float, backgroundColor: Int, overlayColor: Int): Int =
            ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * alpha)),
                backgroundColor
            );

        @JvmStatic
        fun logDebug(message: String) {
            // Checks that the tag is loggable at the same level the following Log call uses, so
            // nothing is built or written when that level is off.
            if (Log.isLoggable("InstallReferrerClient", 2)) {
                Log.v("InstallReferrerClient", message);
            }
        }

        @JvmStatic
        fun logWarning(message: String) {
            // Same guard as logDebug, at the level that matches Log.w.
            if (Log.isLoggable("InstallReferrerClient", 5)) {
                Log.w("InstallReferrerClient", message);
            }
        }

        @JvmStatic
        fun readRequiredType(
            json: JSONObject,
            validator: ScrollableRecycler,
            logger: ParseErrorListener,
            env: ParserHolder
        ): Any {
            // opt returns null for a missing key, and JSONObject.NULL is mapped to null too, so an
            // explicit JSON null counts as missing and throws.
            val value = json.opt("type").takeIf { it != JSONObject.NULL }
                ?: throw SupportUtils.missing("type", json)

            // A present but rejected value throws an invalid-field error that names the key and
            // the value.
            val isValid = validator.isValidType(value)
            if (!isValid) {
                throw SupportUtils.invalid(json, "type", value)
            }

            return value
        }

        @JvmStatic
        fun readType(json: JSONObject, logger: ParseErrorListener, env: ParserHolder): Any =
            readRequiredType(json, ValueValidator(5), logger, env)

        @JvmStatic
        fun readOptionalType(
            json: JSONObject,
            validator: ScrollableRecycler,
            logger: ParseErrorListener,
            env: ParserHolder
        ): Any? {

            // Unlike readRequiredType, a missing key or JSON null returns null without logging
            // anything.
            val value = json.opt("type").takeIf { it != JSONObject.NULL } ?: return null

            // A rejected value is reported to the logger as a warning rather than thrown, and the
            // field reads as null.
            return if (validator.isValidType(value)) {
                value
            } else {
                logger.onWarning(SupportUtils.invalid(json, "type", value))
                null
            }
        }

        /**
         * Releases every child of the view group through the div view and then removes them all.
         */
        @JvmStatic
        fun clearViewGroup(viewGroup: ViewGroup, divView: DivView) {
            // The children sequence is fully walked before removeAllViews runs. Removing views
            // inside this loop would change the sequence being iterated.
            viewGroup.children
                .forEach { child ->
                    SupportUtils.releaseView(divView.releaseContext(), child)
                }

            viewGroup.removeAllViews()
        }

        @JvmStatic
        fun resolveValue(
            field: BaseValidator,
            env: ParserHolder,
            key: String,
            data: JSONObject, reader: ModuleInfo
        ): Any? = when {
            // Precedence for every resolve method here: an active field whose key is present in
            // data wins; otherwise a ValueField supplies its stored value; otherwise a NamedField
            // is read from data under its own name. An active field whose key is absent still
            // falls through to these checks.
            field.isActive() && data.has(key) -> reader.read(key, data, env)
            // The stored value is returned as is, without going through the reader.
            field is ValueField -> field.value()
            // The reader is asked for field.name(), not for key, so the value may come from a
            // differently named entry in data.
            field is NamedField -> reader.read(field.name(), data, env)
            else -> throw SupportUtils.missing(key, data)
        }

        @JvmStatic
        fun resolveColors(field: BaseValidator, env: ParserHolder, data: JSONObject, reader: ModuleInfo): ColorValue? =
            when {
                // Same precedence as resolveValue with the key fixed to "colors". A value that is
                // not a ColorValue fails the cast with ClassCastException.
                field.isActive() && data.has("colors") -> reader.read("colors", data, env) as ColorValue?
                field is ValueField -> field.value() as ColorValue?
                field is NamedField -> reader.read(field.name(), data, env) as ColorValue?
                else -> throw SupportUtils.missing("colors", data)
            }

        @JvmStatic
        fun resolveNullable(field: BaseValidator, env: ParserHolder, key: String, data: JSONObject, reader: ModuleInfo): Any? =
            when {
                // Optional form of resolveValue: when no case applies, the result is null instead
                // of a missing-field error.
                field.isActive() && data.has(key) -> reader.read(key, data, env)
                field is ValueField -> field.value()
                field is NamedField -> reader.read(field.name(), data, env)
                else -> null
            }

        @JvmStatic
        fun parseOrNull(parser: TemplateParser, env: ParserHolder, data: JSONObject): UnitSource? {
            return try {
                // Only ParseException is caught; it goes to the environment's logger as a warning
                // and the template yields null.
                parser.parse(env, data)
            } catch (e: ParseException) {
                env.logger().onWarning(e)
                null
            }
        }

        @JvmStatic
        fun resolveTriggers(
            field: BaseValidator,
            env: ParserHolder,
            data: JSONObject,
            validator: EventMarker,
            reader: ModuleInfo
        ): List<*>? {
            val trigger = when {
                // A null from any branch, including a reader that returns null, leaves through the
                // elvis return before validation runs.
                field.isActive() && data.has("transition_triggers") -> reader.read("transition_triggers", data, env) as List<*>?
                field is ValueField -> field.value() as List<*>?
                field is NamedField -> reader.read(field.name(), data, env) as List<*>?
                else -> null
            } ?: return null

            // An invalid list is not thrown; it is logged with the "transition_triggers" key and
            // the field resolves to null.
            val isValid = validator.isValid(trigger)

            if (!isValid) {
                env.logger().onWarning(SupportUtils.invalid(data, "transition_triggers", trigger))
                return null
            }

            return trigger
        }

        @JvmStatic
        fun resolveEntity(field: BaseValidator, env: ParserHolder, key: String, data: JSONObject, reader: ModuleInfo): UnitSource? =
            when {
                // For a ValueField the stored value is a TemplateParser run against data, so a
                // parse failure is logged and gives null here.
                field.isActive() && data.has(key) -> reader.read(key, data, env) as UnitSource?
                field is ValueField -> parseOrNull(field.value() as TemplateParser, env, data)
                field is NamedField -> reader.read(field.name(), data, env) as UnitSource?
                else -> null
            }

        @JvmStatic
        fun resolveList(field: BaseValidator, env: ParserHolder, key: String, data: JSONObject, validator: EventMarker, reader: ModuleInfo): List<*>? {
            val value = when {
                // The result of any branch is checked by the validator unless it is null.
                field.isActive() && data.has(key) -> reader.read(key, data, env) as List<*>?
                field is ValueField -> {
                    // Templates that fail to parse are reported and skipped
                    (field.value() as Iterable<TemplateParser>).mapNotNull {
                        // Because failures are dropped, three templates with one bad one produce a
                        // two-element list, and that shorter list is what the validator sees.
                        parseOrNull(it, env, data)
                    }
                }
                field is NamedField -> reader.read(field.name(), data, env) as List<*>?
                else -> null
            } ?: return null

            // A list rejected by the validator is logged as a warning and treated as absent.
            if (!validator.isValid(value)) {
                env.logger().onWarning(SupportUtils.invalid(data, key, value))
                return null
            }

            return value
        }

        @JvmStatic
        fun resolveRequiredEntity(field: BaseValidator, env: ParserHolder, key: String, data: JSONObject, reader: ModuleInfo): UnitSource? =
            when {
                // Required form of resolveEntity: a missing field throws, and a template parse
                // failure is not swallowed.
                field.isActive() && data.has(key) -> reader.read(key, data, env) as UnitSource?
                field is ValueField -> {
                    val parser = field.value() as TemplateParser
                    try {
                        // ParseException is wrapped by SupportUtils.fieldError with data and key,
                        // so the error names the field that failed.
                        parser.parse(env, data)
                    } catch (e: ParseException) {
                        throw SupportUtils.fieldError(data, key, e)
                    }
                }
                field is NamedField -> reader.read(field.name(), data, env) as UnitSource?
                else -> throw SupportUtils.missing(key, data)
            }

        @JvmStatic
        fun resolveRequiredList(field: BaseValidator, env: ParserHolder, key: String, data: JSONObject, validator: EventMarker, reader: ModuleInfo): List<*>? {
            val value = when {
                // Same sources as resolveList, but a missing field throws instead of returning
                // null.
                field.isActive() && data.has(key) -> reader.read(key, data, env) as List<*>?
                field is ValueField -> (field.value() as Iterable<TemplateParser>).mapNotNull {
                    // Templates that fail to parse are still logged and dropped here; only the
                    // final list validation throws.
                    parseOrNull(it, env, data)
                }
                field is NamedField -> reader.read(field.name(), data, env) as List<*>?
                else -> throw SupportUtils.missing(key, data)
            }

            // Rejection throws an invalid-field error instead of logging, unlike resolveList.
            if (!validator.isValid(value)) {
                throw SupportUtils.invalid(data, key, value)
            }

            return value
        }

        @JvmStatic
        fun getIntAttr(context: Context, attr: Int, defaultValue: Int): Int {
            // The resolved data is used only when the attribute resolves and its type is 16; any
            // other type or an unresolved attribute gives defaultValue.
            val resolveAttr = ThemeUtils.resolveAttr(context, attr)
            return if (resolveAttr != null && resolveAttr.type == 16) resolveAttr.data else defaultValue
        }

        @JvmStatic
        fun getMotionInterpolator(
            context: Context,
            attr: Int,
            interpolator: Interpolator?
        ): TimeInterpolator? {
            val value = TypedValue()
            // The third argument asks resolveAttribute to follow references. An unresolved
            // attribute returns the supplied interpolator, which may be null.
            if (!context.theme.resolveAttribute(attr, value, true)) {
                return interpolator
            }
            // Only type 3 gets past this check; every other type throws with the message below.
            return if (value.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            } else {
                val value2 = value.string.toString()
                // String values in either function form are parsed here and returned directly.
                // Other strings fall through to loadInterpolator with the value's resource id.
                if (matchesFunction(value2, "cubic-bezier") || matchesFunction(
                        value2,
                        "path"
                    )
                ) {
                    return if (matchesFunction(value2, "cubic-bezier")) {
                        // 13 is the length of "cubic-bezier(", and the final character ")" is cut
                        // off too. "cubic-bezier(0.4,0,0.2,1)" leaves "0.4,0,0.2,1", which splits
                        // into four parts.
                        val split = Pattern.compile(",").split(value2.substring(13, value2.length - 1))
                        if (split.size != 4) {
                            throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + split.size)
                        }
                        // The four parts become the two control points (x1, y1, x2, y2).
                        // parseControlPoint rejects any part outside 0..1, so
                        // "cubic-bezier(0,0,1,1.5)" throws on 1.5.
                        PathInterpolatorCompat.create(
                            parseControlPoint(split, 0), parseControlPoint(
                                split, 1
                            ), parseControlPoint(split, 2), parseControlPoint(split, 3)
                        )
                    } else if (matchesFunction(value2, "path")) {
                        // 5 is the length of "path(". The text between it and the closing ")" is
                        // parsed as SVG path data, and the curve it describes becomes the
                        // interpolator.
                        PathInterpolatorCompat.create(
                            PathParser.createPathFromPathData(
                                value2.substring(
                                    5,
                                    value2.length - 1
                                )
                            )
                        )
                    } else {
                        // Not reachable through the outer check, which admits only the two forms
                        // handled above.
                        throw IllegalArgumentException("Invalid motion easing type: $value2")
                    }
                }
                // Reached by strings that match neither function form. They are treated as an
                // interpolator resource id.
                AnimationUtils.loadInterpolator(context, value.resourceId)
            }
        }

        @JvmStatic
        fun getStringValue(identifiers: Identifiers): String? {
            // A non-string second element fails the cast with ClassCastException, while null
            // passes through as null.
            return identifiers.second() as String?;
        }

        /**
         * Eight holder subtypes are handled the same way, each returning the source field of its
         * own getSource(). Any other SourceBaseL8 throws ParcelPositionException.
         */
        @JvmStatic
        fun getItemName(entry: SourceBaseL8): String = when (entry) {
            is SourceHolderE8 -> entry.getSource().source
            is SourceHolderH8 -> entry.getSource().source
            is SourceHolderI8 -> entry.getSource().source
            is SourceHolderJ8 -> entry.getSource().source
            is SourceHolderF8 -> entry.getSource().source
            is SourceHolderK8 -> entry.getSource().source
            is SourceHolderG8 -> entry.getSource().source
            is SourceHolderD8 -> entry.getSource().source
            else -> throw ParcelPositionException()
        }

        @JvmStatic
        fun getSizeInPx(size: DivSize?, expressionResolver: ExpressionResolver, metrics: DisplayMetrics): Int {
            // A null size or null unit matches none of the three units and goes to the else
            // branch.
            return when (size?.unit?.evaluate(expressionResolver) as LengthUnit?) {
                // DP and SP values are passed to DimensionUtils as Long? and converted using the
                // display metrics.
                LengthUnit.DP -> DimensionUtils.dpToPx(size!!.value.evaluate(expressionResolver) as Long?, metrics)

                LengthUnit.SP -> DimensionUtils.spToPx(size!!.value.evaluate(expressionResolver) as Long?, metrics)

                LengthUnit.PX -> {
                    // PX values are used directly. A long that does not fit in an Int is clamped:
                    // 3_000_000_000 becomes Int.MAX_VALUE and -3_000_000_000 becomes
                    // Int.MIN_VALUE.
                    val value = (size!!.value.evaluate(expressionResolver) as Number).toLong()
                    if (value.toInt().toLong() == value) value.toInt() else if (value > 0) Int.MAX_VALUE else Int.MIN_VALUE
                }

                else -> {
                    // With no size, or a null value, the result is 0. Otherwise the value is
                    // clamped to Int the same way as PX, with no unit conversion.
                    val value = size?.value?.evaluate(expressionResolver) as Long? ?: return 0
                    if (value.toInt().toLong() == value) value.toInt() else if (value > 0) Int.MAX_VALUE else Int.MIN_VALUE
                }
            }
        }

        @JvmStatic
        fun createOverflowMode(uri: Uri, current: Int, total: Int): ScrollConfig {
            // Only the "overflow" query parameter matters. "ring" selects mode 1; a missing
            // parameter, "clamp" or any other text selects mode 0.
            val queryParameter = uri.getQueryParameter("overflow");
            return when (queryParameter) {
                null, "clamp" -> ScrollConfig(current, total, 0)
                "ring" -> ScrollConfig(current, total, 1)
                else -> ScrollConfig(current, total, 0)
            }
        }

        @JvmStatic
        fun writeBooleanField(parcel: Parcel, id: Int, value: Boolean) {
            // Fixed-size field: the id is combined with a constant into one header int and no
            // length placeholder is written, unlike the fields that go through writeHeader.
            parcel.writeInt(262144 or id)
            // The boolean is stored as a full int, 1 or 0.
            parcel.writeInt(if (value) 1 else 0)
        }

        @JvmStatic
        fun applyBlurAfterLayout(
            bitmap: Bitmap,
            target: View,
            component: AppComponent2,
            resolver: ExpressionResolver,
            list: List<*>?,
            onResult: Failure
        ) {
            // A null filter list means no blur, and the original, unscaled bitmap is handed to
            // onResult.
            if (list == null) {
                onResult.invoke(bitmap)
                return;
            }

            // Scaling needs the target's final size, so work runs now only when the view is laid
            // out and no new layout is pending.
            if (ViewUtils.isLaidOut(target) && !target.isLayoutRequested) {
                // The larger ratio makes the bitmap cover the view. For a 200x100 target and a
                // 100x100 bitmap the ratios are 1.0 and 2.0, giving a 200x200 bitmap.
                val scale = Math.max(
                    target.height * 1.0f / bitmap.height,
                    target.width * 1.0f / bitmap.width
                )
                var scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt(),
                    (scale * bitmap.height).toInt(),
                    false
                )
                // Each BlurFilter in the list blurs the output of the one before it, and entries
                // that are not BlurFilter are skipped.
                for (filter in list as List<BlurFilter?>) {
                    if (filter is BlurFilter) {
                        scaledBitmap = applyBlur(
                            scaledBitmap,
                            filter.blur(),
                            component,
                            resolver,
                            target.resources.displayMetrics
                        )
                    }
                }

                onResult.invoke(scaledBitmap)
            } else {
                // Otherwise the same arguments are handed to a SliderRow registered as a
                // layout-change listener, and this call returns without invoking onResult.
                target.addOnLayoutChangeListener(
                    SliderRow(
                        bitmap,
                        target,
                        component,
                        resolver,
                        list,
                        onResult
                    )
                )
            }
        }

        @JvmStatic
        fun writeBundleField(parcel: Parcel, id: Int, bundle: Bundle?) {
            // A null value writes nothing at all, not even a header, so the field is simply
            // absent. The other nullable writers follow the same rule.
            if (bundle == null) {
                return
            }
            // The returned start must be handed to finishHeader after the payload, so the length
            // written there covers exactly the payload bytes.
            val start = writeHeader(parcel, id)
            parcel.writeBundle(bundle)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeObjectHeader(parcel: Parcel): Int {
            // Opens an enclosing object block under the fixed id 20293. Its returned position must
            // later be passed to writeObjectEnd.
            return writeHeader(parcel, 20293)
        }

        @JvmStatic
        fun writeBinderField(parcel: Parcel, id: Int, binder: IBinder?) {
            if (binder == null) {
                return
            }
            val start = writeHeader(parcel, id)
            parcel.writeStrongBinder(binder)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeIntField(parcel: Parcel, id: Int, value: Int) {
            // Same header layout as writeBooleanField: one combined int, then the value, with no
            // length word.
            parcel.writeInt(262144 or id)
            parcel.writeInt(value)
        }

        @JvmStatic
        fun writeIntArrayField(parcel: Parcel, id: Int, values: IntArray?) {
            if (values == null) {
                return
            }
            val start = writeHeader(parcel, id)
            parcel.writeIntArray(values)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun withOptionality(field: BaseValidator?, optional: Boolean): BaseValidator {
            val defaults = FieldDefaults.INSTANCE
            val none = OptionalNone.INSTANCE
            return when {
                // A null field and both singleton markers collapse to a singleton chosen only by
                // the optional flag: defaults when optional, OptionalNone otherwise.
                field == null || field == none || field == defaults -> if (optional) defaults else none
                // Value and named fields are rebuilt with the same payload and the new flag, so
                // the passed-in field itself is not changed.
                field is ValueField -> ValueField(field.value(), optional)
                field is NamedField -> NamedField(field.name(), optional)
                else -> error("Unknown field type")
            }
        }

        @JvmStatic
        fun writeLongField(parcel: Parcel, id: Int, value: Long) {
            // A different header constant from the int and boolean writers, followed by an 8-byte
            // value.
            parcel.writeInt(524288 or id)
            parcel.writeLong(value)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun closeWithSuppressed(closeable: Closeable?, cause: Throwable?) {
            if (closeable == null) {
                return;
            }

            // With no pending cause, a failure from close propagates to the caller.
            if (cause == null) {
                closeable.close();
            } else {
                // With a pending cause, a close failure is attached to it as suppressed and
                // swallowed, so the original cause stays the one reported.
                try {
                    closeable.close();
                } catch (th: Throwable) {
                    SupportUtils.addSuppressed(cause, th);
                }
            }
        }

        @JvmStatic
        fun writeParcelData(parcel: Parcel, source: Parcel?) {
            if (source == null) {
                return
            }
            // Always written under id 2, whatever field the caller has in mind.
            val start = writeHeader(parcel, 2)
            // Copies the source parcel's whole data, from offset 0 to dataSize, regardless of its
            // current read position.
            parcel.appendFrom(source, 0, source.dataSize())
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun createScopedKey(scope: DivView, action: UrlAction): ErrorCallback {
            val sessionId = scope.sessionId()
            val actionId = action.actionId()
            // The data tag's id is forced non-null with !!, so a scope with no tag id throws
            // NullPointerException here.
            val tag = scope.dataTag().id()!!
            // The key combines the session id, the tag id and the action id. Two actions with the
            // same id in one session and tag give equal inputs.
            return ErrorCallback(sessionId, tag, actionId)
        }

        @JvmStatic
        fun writeParcelableField(
            parcel: Parcel,
            id: Int,
            parcelable: Parcelable?,
            flags: Int
        ) {
            if (parcelable == null) {
                return
            }
            val start = writeHeader(parcel, id)
            parcelable.writeToParcel(parcel, flags)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun toExpression(value: Any): Expression<Any> {
            val cache = Expression.cache() as ConcurrentHashMap<Any, Any>
            // A fast lookup first; a constant expression is built only on a miss.
            var expression = cache[value]
            if (expression == null) {
                expression = ConstantExpression(value)
                // putIfAbsent settles a race. If another thread stored an expression for the same
                // value first, that one is returned, so every caller gets one shared instance per
                // value.
                val existing = cache.putIfAbsent(value, expression)
                if (existing != null) {
                    expression = existing
                }
            }
            return expression as Expression<Any>
        }

        @JvmStatic
        fun writeStringField(parcel: Parcel, id: Int, value: String?) {
            if (value == null) {
                return
            }
            val start = writeHeader(parcel, id)
            parcel.writeString(value)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeStringArrayField(parcel: Parcel, values: Array<String>?) {
            if (values == null) {
                return
            }
            // Always uses id 1; unlike the other writers it takes no id parameter.
            val start = writeHeader(parcel, 1)
            parcel.writeStringArray(values)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeStringListField(parcel: Parcel, id: Int, list: List<String>?) {
            if (list == null) {
                return
            }
            val start = writeHeader(parcel, id)
            parcel.writeStringList(list)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeObjectEnd(parcel: Parcel, start: Int) {
            // start must be the value returned by writeObjectHeader. The block's length is then
            // filled in the same way as for any single field.
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun appendJsonMap(builder: StringBuilder, map: HashMap<*, *>) {
            builder.append("{")

            // Entries come out in the map's iteration order. A comma is written before every entry
            // but the first.
            map.keys
                .forEachIndexed { index, key ->
                    if (index != 0) {
                        builder.append(",")
                    }

                    // Values must be strings or null; a null value is written as the bare literal
                    // null. The map {a="1", b=null} gives {"a":"1","b":null}.
                    val value = map[key] as String?
                    builder.append("\"").append(key).append("\":")
                    if (value == null) {
                        builder.append("null")
                    } else {
                        builder.append("\"").append(value).append("\"")
                    }
                }

            builder.append("}")
        }

        @JvmStatic
        fun applyBlur(
            bitmap: Bitmap,
            blur: DivBlur,
            component: AppComponent2,
            resolver: ExpressionResolver,
            metrics: DisplayMetrics,
        ): Bitmap {
            var bitmap = bitmap
            // The radius is clamped to Int the same way getSizeInPx does, and a zero radius
            // returns the input bitmap untouched.
            val radiusValue = (blur.radius.evaluate(resolver) as Number).toLong()
            var radius = if (radiusValue.toInt().toLong() == radiusValue) radiusValue.toInt() else if (radiusValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
            if (radius == 0) {
                return bitmap
            }

            // Intrinsic Gaussian blur filter can only handle radius <= 25.
            // In order to deal with larger radius, we need to scale the image first.
            val scaledRadius = DimensionUtils.dpToPxInt(radius, metrics)
            // The radius is first converted from dp to px. Above 25 px the bitmap is shrunk
            // instead: a 50 px radius gives scaleFactor 2, so a 400x300 bitmap becomes 200x150 and
            // is blurred with radius 25.
            val scaleFactor = if (scaledRadius <= 25) 1f else scaledRadius * 1f / 25
            radius = if (scaledRadius <= 25) scaledRadius else 25
            if (scaleFactor != 1f) {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width / scaleFactor).toInt(),
                    (bitmap.height / scaleFactor).toInt(),
                    false
                )
            }
            // The blur reads from one allocation backed by the bitmap and writes into a second
            // allocation of the same type, so input and output never overlap.
            val script: RenderScript = component.renderScript
            val allocationFromBitmap = Allocation.createFromBitmap(script, bitmap)
            val smoothedAllocation = Allocation.createTyped(script, allocationFromBitmap.type)
            ScriptIntrinsicBlur.create(script, Element.U8_4(script)).apply {
                setRadius(radius.toFloat())
                setInput(allocationFromBitmap)
                forEach(smoothedAllocation)
            }

            // The result is copied back into the bitmap. When no scaling happened, this is the
            // caller's own bitmap, which is overwritten.
            smoothedAllocation.copyTo(bitmap)
            return bitmap
        }

        @JvmStatic
        fun writeParcelableArray(
            parcel: Parcel,
            id: Int,
            parcelables: Array<Parcelable?>?,
            flags: Int
        ) {
            if (parcelables == null) {
                return
            }
            val start = writeHeader(parcel, id)
            val length = parcelables.size
            // The element count comes first, then one entry per element, so a reader can take
            // nulls into account by position.
            parcel.writeInt(length)
            for (index in 0 until length) {
                val parcelable = parcelables[index]
                if (parcelable == null) {
                    // A null element is a single 0 int with no payload.
                    parcel.writeInt(0)
                } else {
                    writeParcelableWithLength(parcel, parcelable, flags)
                }
            }
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun resolveThemeColor(attr: Int, view: View): Int {
            val context = view.context;
            val resolveAttrByName =
                ThemeUtils.resolveAttrByName(view.context, view.javaClass.canonicalName, attr);
            val resourceId = resolveAttrByName.resourceId;
            // A color resource reference is looked up through ContextCompat; otherwise the
            // resolved data is used as the color itself.
            return if (resourceId != 0) ContextCompat.getColor(
                context,
                resourceId
            ) else resolveAttrByName.data
        }

        @JvmStatic
        fun writeParcelableList(parcel: Parcel, id: Int, list: List<*>?) {
            if (list == null) {
                return
            }
            val start = writeHeader(parcel, id)
            val size = list.size
            parcel.writeInt(size)
            for (index in 0 until size) {
                // Each item is cast to Parcelable?, so a non-Parcelable item throws
                // ClassCastException. Every element is written with flags 0.
                val parcelable = list[index] as Parcelable?
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    writeParcelableWithLength(parcel, parcelable, 0)
                }
            }
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun getColorOrDefault(context: Context, attr: Int, defaultColor: Int): Int {
            val resolveAttr = ThemeUtils.resolveAttr(context, attr);
            // An unresolved attribute gives defaultColor. A resolved one gives the referenced
            // color resource when there is one, and the raw data when there is not.
            return if (resolveAttr != null) (if (resolveAttr.resourceId != 0) ContextCompat.getColor(
                context,
                resolveAttr.resourceId
            ) else resolveAttr.data) else defaultColor;
        }

        // Writes the field header with a placeholder length and returns the position after it.
        private fun writeHeader(parcel: Parcel, id: Int): Int {
            // The id is combined with -65536, which sets every bit of the upper 16. The next int
            // is a zero placeholder for the length.
            parcel.writeInt(id or -65536)
            parcel.writeInt(0)
            // The position right after the placeholder is the start of the payload. finishHeader
            // goes back 4 bytes from it to reach the placeholder.
            return parcel.dataPosition()
        }

        @JvmStatic
        fun getThemeColorByName(context: Context, name: String): Int {
            // Resolves the fixed attribute 2130903289 under the given name, then applies the same
            // resource-or-data rule as resolveThemeColor.
            val resolveAttrByName =
                ThemeUtils.resolveAttrByName(context, name, 2130903289)
            val resourceId = resolveAttrByName.resourceId
            return if (resourceId != 0) ContextCompat.getColor(
                context,
                resourceId
            ) else resolveAttrByName.data
        }

        // Fills in the length placeholder written by writeHeader.
        private fun finishHeader(parcel: Parcel, start: Int) {
            val dataPosition = parcel.dataPosition()
            // Example: with start 8 and a 12-byte payload the position is 20. The code seeks to 4,
            // writes 12 there, and returns to 20 so later writes continue after the payload.
            parcel.setDataPosition(start - 4)
            parcel.writeInt(dataPosition - start)
            parcel.setDataPosition(dataPosition)
        }

        private fun writeParcelableWithLength(parcel: Parcel, parcelable: Parcelable, flags: Int) {
            val dataPosition = parcel.dataPosition()
            // The int written here is only a placeholder. It is overwritten below with the byte
            // length of the parcelable's data.
            parcel.writeInt(1)
            val dataPosition2 = parcel.dataPosition()
            parcelable.writeToParcel(parcel, flags)
            val dataPosition3 = parcel.dataPosition()
            parcel.setDataPosition(dataPosition)
            // For a parcelable that writes 12 bytes, this slot ends up holding 12. Callers write 0
            // for a null element.
            parcel.writeInt(dataPosition3 - dataPosition2)
            parcel.setDataPosition(dataPosition3)
        }

        private fun parseControlPoint(points: Array<String>, index: Int): Float {
            val parseFloat = points[index].toFloat()
            // Both ends are allowed: 0 and 1 pass, -0.1 and 1.01 throw.
            if (parseFloat < 0.0f || parseFloat > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $parseFloat")
            }
            return parseFloat
        }

        // Returns the last element of the progression from start towards end with the given step.
        @JvmStatic
        fun snapToStepUp(start: Int, end: Int, step: Int): Int {
            var end = end
            // Positive step: the end is lowered to the closest value it can reach by whole steps
            // from start. For 0..10 step 3, endMod 1 and startMod 0 give diff 1, so the result is
            // 9. For 1..10 step 3, diff is 0, so the result is 10.
            if (step > 0) {
                if (start < end) {
                    val endMod = (end % step).let { if (it < 0) it + step else it }
                    val startMod = (start % step).let { if (it < 0) it + step else it }
                    val diff = (endMod - startMod) % step
                    // The extra + step turns a negative remainder difference into its positive
                    // equivalent, so end never moves past the progression. If start >= end, end is
                    // returned unchanged.
                    end -= if (diff < 0) diff + step else diff
                }
            } else {
                // With step not positive, only zero reaches this check, so the exception fires
                // exactly for step 0.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (start > end) {
                    // Negative step counts downward. For 10 down to 0 with step -3, startMod 1 and
                    // endMod 0 give diff 1, so end is raised to 1, the last term of 10, 7, 4, 1.
                    val negatedStep = -step
                    val startMod = (start % negatedStep).let { if (it < 0) it + negatedStep else it }
                    val endMod = (end % negatedStep).let { if (it < 0) it + negatedStep else it }
                    val diff = (startMod - endMod) % negatedStep
                    end += if (diff < 0) diff + negatedStep else diff
                }
            }
            return end
        }

        @JvmStatic
        fun snapToStepLong(start: Long, end: Long): Long {
            var end = end
            if (start < end) {
                // Every remainder modulo 1 is 0, so diff is always 0 and any input returns end
                // unchanged.
                val endMod = (end % 1L).let { if (it < 0L) it + 1L else it }
                val startMod = (start % 1L).let { if (it < 0L) it + 1L else it }
                val diff = (endMod - startMod) % 1L
                end -= if (diff < 0L) diff + 1L else diff
            }
            return end
        }
    }
}
