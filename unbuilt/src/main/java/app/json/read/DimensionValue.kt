/*
 * Holds a unit expression and an optional reference for UnitSource, and on class load builds the
 * shared dp unit expression and a unit list of every LengthUnit value.
 */
package app.json.read

import app.pkg.DivUtils
import app.template.UnitSource
import binding.Binding
import binding.UnitList
import collect.UnitValues
import expression.Expression

class DimensionValue(
    override val unit: Expression,
    override val reference: Expression?,
) : UnitSource {
    companion object {
        const val NONE = 0
        val dpUnit: Expression
        val unitList: UnitList

        init {
            // Reads a static value of Expression, which makes sure the class is initialized.
            Expression.INIT_TOKEN
            dpUnit = DivUtils.toExpression(LengthUnit.DP)
            // Binds all LengthUnit values to the dimension-unit formatter once, so every instance
            // shares one list.
            unitList = Binding.of(UnitValues.toList(LengthUnit.values()), UnitFormatter.DIMENSION_UNIT)
        }
    }
}
