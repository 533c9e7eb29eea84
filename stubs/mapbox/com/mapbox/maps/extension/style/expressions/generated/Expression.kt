// Stands in for Expression of the Mapbox Maps SDK (not served): the operators the app uses, evaluated on a feature.
package com.mapbox.maps.extension.style.expressions.generated

import com.mapbox.geojson.Feature

class Expression(private val operator: String, private val arguments: List<Expression> = emptyList(), private val literal: Any? = null) {
    /**
     * Any operator not named here is compared as "<", and to-number of a non-numeric string gives
     * 0.0, where the Mapbox style spec makes that an error.
     */
    fun evaluate(feature: Feature): Any? {
        val args = arguments.map { it.evaluate(feature) }
        return when (operator) {
            "literal" -> literal
            "get" -> feature.getProperty(args[0] as String)?.let { if (it.asJsonPrimitive.isNumber) it.asDouble else it.asString }
            "has" -> feature.hasProperty(args[0] as String)
            "all" -> args.all { it == true }
            "concat" -> args.joinToString("")
            "to-number" -> (args[0] as? Number)?.toDouble() ?: (args[0] as? String)?.toDoubleOrNull() ?: 0.0
            ">=" -> (args[0] as Number).toDouble() >= (args[1] as Number).toDouble()
            else -> (args[0] as Number).toDouble() < (args[1] as Number).toDouble()
        }
    }

    companion object {
        fun all(vararg expressions: Expression) = Expression("all", expressions.toList())
        fun concat(vararg expressions: Expression) = Expression("concat", expressions.toList())
        fun gte(left: Expression, right: Expression) = Expression(">=", listOf(left, right))
        fun has(vararg expressions: Expression) = Expression("has", expressions.toList())
        fun lt(left: Expression, right: Expression) = Expression("<", listOf(left, right))
        fun toNumber(vararg expressions: Expression) = Expression("to-number", expressions.toList())
    }
}
