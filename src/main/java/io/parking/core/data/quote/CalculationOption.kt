/*
 * Two constants that Gson reads and writes under their annotated names.
 */
package io.parking.core.data.quote

import com.google.gson.annotations.SerializedName

enum class CalculationOption {
    @SerializedName("DEFAULT")
    DefaultOption,

    @SerializedName("DURATION_WITHOUT_PREPAY")
    LorvoTor
}
