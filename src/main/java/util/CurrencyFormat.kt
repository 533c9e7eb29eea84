package util

import android.content.Context
import formatting.currentLocale
import java.text.NumberFormat
import java.util.Currency

/** The amount in [currency] (an ISO 4217 code), written as the app's locale writes money. */
fun Float.formatCurrency(currency: String, context: Context): String =
    NumberFormat.getCurrencyInstance(currentLocale(context)).apply { this.currency = Currency.getInstance(currency) }.format(this)
