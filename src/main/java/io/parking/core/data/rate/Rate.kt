/*
 * Models a zone's or a session's rate as the back end sends it: a price for each increment of
 * minutes, running totals with taxes, optional shortcut durations, and closed reasons paired with
 * user-facing messages. Only Shortcut implements Serializable.
 */
package io.parking.core.data.rate

import io.parking.core.R
import java.io.Serializable

/**
 * What parking costs in a zone from [createdAt] (ISO-8601, in [timezone]): the fee of each
 * increment of minutes, their totals with taxes ([feeIncrements]) and the shortcut durations. A rate
 * without valid rates says why ([closedReasonCode]); a closed one ([isOpen] false) sells no time. Fees are in [currency].
 */
data class Rate(
    val name: String? = null,
    val createdAt: String? = null,
    val timezone: String? = null,
    val hasValidRates: Boolean = false,
    val isShortcutsOnly: Boolean = false,
    val closedReasonCode: RateErrorType? = null,
    val increments: Increments? = null,
    val feeIncrements: List<FeeIncrement>? = null,
    val shortcuts: List<Shortcut>? = null,
    val isOpen: Boolean = true,
    val currency: String? = null,
) {
    /**
     * False both for a missing list and for an empty one.
     */
    val hasShortcuts get() = !shortcuts.isNullOrEmpty()

    /**
     * Wraps the list of per-increment fees.
     */
    data class Increments(val rates: List<Increment>)

    /**
     * increment is a number of minutes, and its parkingFee may be null.
     */
    data class Increment(val increment: Long, val fees: Fees)

    data class Fees(val parkingFee: Float?)

    /**
     * Pairs an increment with its total including taxes; totalFees may be absent.
     */
    data class FeeIncrement(val increment: Long, val totalFees: Amount?)

    data class Amount(val amount: Float)

    /** A ready-made duration ([duration] minutes) for [parkingFee]; [source] names where it is offered. */
    data class Shortcut(
        val name: String? = null, val label: String? = null, val description: String? = null,
        val duration: Int? = null, val parkingFee: Float? = null, val source: String? = null,
    ) : Serializable

    /**
     * Each entry pairs the back end's closed-reason text with its message resource:
     * "no_active_rate_found" belongs to NO_ACTIVE_RATE_FOUND, which is shown as
     * R.string.rate_error_no_active_rate.
     */
    enum class RateErrorType(val errorType: String, val errorString: Int) {
        VEHICLE_ALLOW_LIST_CONDITION_NOT_MET("vehicle_allow_list_condition_not_met", R.string.rate_error_vehicle_allow_list),
        BILLING_TYPE_CONDITION_NOT_MET("billing_type_condition_not_met", R.string.rate_error_billing_type),
        LPN_ENTRY_MAX_CONDITION_NOT_MET("lpn_entry_max_condition_not_met", R.string.rate_error_lpn_entry_max),
        LPN_ENTRY_MIN_CONDITION_NOT_MET("lpn_entry_min_condition_not_met", R.string.rate_error_lpn_entry_min),
        VEHICLE_FUEL_TYPE_CONDITION_NOT_MET("vehicle_fuel_type_condition_not_met", R.string.rate_error_vehicle_fuel_type),
        VEHICLE_YEAR_CONDITION_NOT_MET("vehicle_year_condition_not_met", R.string.rate_error_vehicle_year),
        RATE_CONDITION_NOT_MET("rate_condition_not_met", R.string.rate_error_rate_condition),
        NO_ACTIVE_RATE_FOUND("no_active_rate_found", R.string.rate_error_no_active_rate)
    }
}
