/*
 * A priced part of a charge: its type and its amount.
 */
package io.parking.core.data.lineitem

data class LineItem(val type: String?, val amount: Float)
