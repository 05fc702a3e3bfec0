/*
 * Turns one named field of a JSON object into a parsed value, with the parsing rule picked by an
 * integer kind fixed when the reader is built. The class is itself a function of key, object and
 * parser holder, so callers can hold a reader and call it like a lambda. invoke sends each kind
 * either straight to a JsonReader call or to one of four helpers grouped by result shape (string,
 * list, expression, object). Each helper switches on the same kind again to pick its converter,
 * validator and default. Some kinds fall back to a default when the read yields null, others pass
 * null on, and the companion object keeps one shared instance per listed kind.
 */
package app.json.read

import app.help.FormatUtils
import app.template.ParserHolder
import org.json.JSONObject
import parser.Converters
import parser.JsonReader
import parser.TypeHelpers

// Reads a single field from a JSON object; readerKind selects which field and how it is parsed.
internal class JsonFieldReader(
    val readerKind: Int,
) : (String, JSONObject, ParserHolder) -> Any? {
    /**
     * Kinds 0 to 28 each have a branch, and 29 or any other value, negatives included, reads a
     * TransitionSpec. Object kinds 0, 4, 13, 22 and 24 replace a null result with a default. Kinds
     * 5, 11, 25 and the final branch pass null through to the caller.
     */
    override fun invoke(key: String, json: JSONObject, env: ParserHolder): Any? {
        return when (readerKind) {
            // The holder's logger is passed along with the holder itself, and a null result
            // becomes MainDefaults.borderDefault().
            0 -> JsonReader.readOptionalObject(json, key, BorderSpec.creator(), env.logger(), env)
                ?: MainDefaults.borderDefault()
            // Routing works only because the helper reads readerKind again: kind 1 reaches the
            // branch labelled 1 in readFieldExpression. A helper's branch labels must therefore
            // stay in step with the kinds sent to it from here.
            1 -> readFieldExpression(key, json, env)
            2 -> readFieldList(key, json, env)
            3 -> readFieldList(key, json, env)
            4 -> JsonReader.readOptionalObject(json, key, SizeSpec.creator(), env.logger(), env)
                ?: MainDefaults.sizeDefault()
            5 -> JsonReader.readOptionalObject(json, key, ExtensionSpec.creator(), env.logger(), env)
            6 -> readFieldObject(key, json, env)
            7 -> readFieldObject(key, json, env)
            8 -> readFieldList(key, json, env)
            9 -> readFieldString(key, json, env)
            10 -> readFieldList(key, json, env)
            11 -> JsonReader.readOptionalObject(json, key, VariableSpec.creator(), env.logger(), env)
            12 -> readFieldExpression(key, json, env)
            13 -> JsonReader.readOptionalObject(json, key, MarginSpec.creator(), env.logger(), env)
                ?: MainDefaults.marginDefault()
            14 -> readFieldExpression(key, json, env)
            15 -> readFieldExpression(key, json, env)
            16 -> readFieldExpression(key, json, env)
            17 -> readFieldList(key, json, env)
            18 -> readFieldExpression(key, json, env)
            19 -> readFieldExpression(key, json, env)
            20 -> readFieldExpression(key, json, env)
            21 -> readFieldString(key, json, env)
            22 -> JsonReader.readOptionalObject(json, key, BackgroundSpec.creator(), env.logger(), env)
                ?: GroupDefaults.backgroundDefault()
            23 -> readFieldList(key, json, env)
            24 -> JsonReader.readOptionalObject(json, key, PaddingSpec.creator(), env.logger(), env)
                ?: GroupDefaults.paddingDefault()
            25 -> JsonReader.readOptionalObject(json, key, ActionSpec.creator(), env.logger(), env)
            26 -> readFieldExpression(key, json, env)
            27 -> readFieldExpression(key, json, env)
            28 -> readFieldExpression(key, json, env)
            else -> JsonReader.readOptionalObject(json, key, TransitionSpec.creator(), env.logger(), env)
        }
    }

    /**
     * Both branches make the same call, so kinds 9 and 21 read alike. The result is cast with as
     * String, which throws if readString returns null or a value that is not a string.
     */
    fun readFieldString(key: String, json: JSONObject, env: ParserHolder): String =
        when (readerKind) {
            9 -> FormatUtils.readString(key, "key", json, "json", env, "env", json, key) as String
            else -> FormatUtils.readString(key, "key", json, "json", env, "env", json, key) as String
        }

    /**
     * Picks the element creator and list validator by kind. If it is called on a reader whose kind
     * has no branch here, such as JsonFieldReader(0).readFieldList(...), it falls to the final
     * branch and reads an action list checked by GroupDefaults.actionListValidator().
     */
    fun readFieldList(key: String, json: JSONObject, env: ParserHolder) =
        when (readerKind) {
            2 -> JsonReader.readOptionalList(
                json, key, ActionSpec.creator(), MainDefaults.actionListValidator(), env.logger(), env,
            )
            3 -> JsonReader.readOptionalList(
                json, key, TooltipSpec.creator(), MainDefaults.tooltipListValidator(), env.logger(), env,
            )
            // Kind 8 reads a list of values through a converter rather than building objects, so
            // unlike the other branches it takes no holder argument.
            8 -> JsonReader.readOptionalValueList(
                json, key, VisibilityMode.converter(), MainDefaults.visibilityListValidator(), env.logger(),
            )
            10 -> JsonReader.readOptionalList(
                json, key, VariableSpec.creator(), MainDefaults.variableListValidator(), env.logger(), env,
            )
            17 -> JsonReader.readOptionalList(
                json, key, ChildSpec.creator(), ItemDefaults.childListValidator(), env.logger(), env,
            )
            else -> JsonReader.readOptionalList(
                json, key, ActionSpec.creator(), GroupDefaults.actionListValidator(), env.logger(), env,
            )
        }

    /**
     * Each branch pairs a converter with a type helper. Branches that take a default also apply
     * that same default again with ?: when the reader returns null. Kinds 18, 26 and 27 have no ?:
     * fallback, and kind 28 or any unlisted kind takes the final group value branch.
     */
    fun readFieldExpression(key: String, json: JSONObject, env: ParserHolder) =
        when (readerKind) {
            // Kind 1 is the only branch built on FormatUtils.validatedValueConverter, and it
            // checks with MainDefaults.valueValidator() without supplying any default.
            1 -> JsonReader.readValidatedExpression(
                json, key, FormatUtils.validatedValueConverter(key, "key", json, "json", env, "env"),
                MainDefaults.valueValidator(), env.logger(), TypeHelpers.validatedValue,
            )
            12 -> JsonReader.readExpressionOrDefault(
                json, key, ScaleMode.converter(), env.logger(),
                MainDefaults.scaleDefault(), MainDefaults.scaleTypeHelper(),
            ) ?: MainDefaults.scaleDefault()
            // Kind 14 and the final branch share the converter and TypeHelpers.defaultedValue.
            // They differ only in validator and default: ItemDefaults here, GroupDefaults in the
            // final branch.
            14 -> JsonReader.readValidatedExpressionOrDefault(
                json, key, FormatUtils.defaultedValueConverter(key, "key", json, "json", env, "env"),
                ItemDefaults.valueValidator(), env.logger(), ItemDefaults.valueDefault(), TypeHelpers.defaultedValue,
            ) ?: ItemDefaults.valueDefault()
            15 -> JsonReader.readExpressionOrDefault(
                json, key, HorizontalMode.converter(), env.logger(),
                ItemDefaults.horizontalDefault(), ItemDefaults.horizontalTypeHelper(),
            ) ?: ItemDefaults.horizontalDefault()
            16 -> JsonReader.readExpressionOrDefault(
                json, key, VerticalMode.converter(), env.logger(),
                ItemDefaults.verticalDefault(), ItemDefaults.verticalTypeHelper(),
            ) ?: ItemDefaults.verticalDefault()
            // Uses the shared Converters.plainValueConverter() and TypeHelpers.plainValue instead
            // of a per-kind converter, and no default is applied.
            18 -> JsonReader.readExpression(
                json, key, Converters.plainValueConverter(), env.logger(), TypeHelpers.plainValue,
            )
            19 -> JsonReader.readExpressionOrDefault(
                json, key, FormatUtils.optionValueConverter(key, "key", json, "json", env, "env"), env.logger(),
                ItemDefaults.optionDefault(), TypeHelpers.optionValue,
            ) ?: ItemDefaults.optionDefault()
            20 -> JsonReader.readExpressionOrDefault(
                json, key, ContentMode.converter(), env.logger(),
                ItemDefaults.contentDefault(), ItemDefaults.contentTypeHelper(),
            ) ?: ItemDefaults.contentDefault()
            // Kinds 26 and 27 read the same horizontal and vertical modes as 15 and 16, but they
            // use GroupDefaults type helpers and apply no default.
            26 -> JsonReader.readOptionalExpression(
                json, key, HorizontalMode.converter(), env.logger(), GroupDefaults.horizontalTypeHelper(),
            )
            27 -> JsonReader.readOptionalExpression(
                json, key, VerticalMode.converter(), env.logger(), GroupDefaults.verticalTypeHelper(),
            )
            else -> JsonReader.readValidatedExpressionOrDefault(
                json, key, FormatUtils.defaultedValueConverter(key, "key", json, "json", env, "env"),
                GroupDefaults.valueValidator(), env.logger(), GroupDefaults.valueDefault(), TypeHelpers.defaultedValue,
            ) ?: GroupDefaults.valueDefault()
        }

    /**
     * Both branches read an AnimationSpec in the same way, so kinds 6 and 7 differ only in which
     * instance is used. No default replaces a null result.
     */
    fun readFieldObject(key: String, json: JSONObject, env: ParserHolder) =
        when (readerKind) {
            6 -> JsonReader.readOptionalObject(json, key, AnimationSpec.creator(), env.logger(), env)
            else -> JsonReader.readOptionalObject(json, key, AnimationSpec.creator(), env.logger(), env)
        }

    companion object {
        @JvmField val typeReader0 = JsonFieldReader(0)
        @JvmField val typeReader1 = JsonFieldReader(1)
        @JvmField val typeReader2 = JsonFieldReader(2)
        @JvmField val typeReader3 = JsonFieldReader(3)
        @JvmField val typeReader4 = JsonFieldReader(4)
        @JvmField val typeReader5 = JsonFieldReader(5)
        @JvmField val typeReader6 = JsonFieldReader(6)
        @JvmField val typeReader7 = JsonFieldReader(7)
        @JvmField val typeReader8 = JsonFieldReader(8)
        @JvmField val typeReader10 = JsonFieldReader(10)
        @JvmField val typeReader11 = JsonFieldReader(11)
        @JvmField val typeReader12 = JsonFieldReader(12)
        @JvmField val typeReader13 = JsonFieldReader(13)
        @JvmField val typeReader14 = JsonFieldReader(14)
        @JvmField val typeReader15 = JsonFieldReader(15)
        @JvmField val typeReader16 = JsonFieldReader(16)
        @JvmField val typeReader17 = JsonFieldReader(17)
        @JvmField val typeReader18 = JsonFieldReader(18)
        @JvmField val typeReader19 = JsonFieldReader(19)
        @JvmField val typeReader20 = JsonFieldReader(20)
        @JvmField val typeReader22 = JsonFieldReader(22)
        @JvmField val typeReader23 = JsonFieldReader(23)
        @JvmField val typeReader24 = JsonFieldReader(24)
        @JvmField val typeReader25 = JsonFieldReader(25)
        @JvmField val typeReader26 = JsonFieldReader(26)
        @JvmField val typeReader27 = JsonFieldReader(27)
        @JvmField val typeReader28 = JsonFieldReader(28)
        /**
         * Kind 29 has no branch of its own in invoke, so it lands in the final branch and reads a
         * TransitionSpec.
         */
        @JvmField val typeReader29 = JsonFieldReader(29)
    }
}
