// Stands in for the expression helpers of the Mapbox Maps SDK (not served): the members the app uses.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun get(key: String) = Expression("get", listOf(literal(key)))

fun literal(value: Long) = Expression("literal", literal = value)

fun literal(value: String) = Expression("literal", literal = value)
