/*
 * Locale-aware text helpers built on currentLocale: the language code, first-letter
 * capitalisation, currency amounts and short times of day.
 */
package formatting

import android.content.Context
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The language of the resources' first locale, for example "fr" for fr-CA.
 */
fun currentLanguage(context: Context): String = currentLocale(context).language

/**
 * Only the first character changes, so "zone a" becomes "Zone a", and an empty string stays empty.
 */
fun String.capitalizeFirst() = replaceFirstChar { it.titlecase() }

/** [amount] in [currency] (none: a plain number) as written in [language] and [country]. */
fun formatPrice(amount: Float, currency: String, language: String, country: String): String =
    NumberFormat.getCurrencyInstance(Locale(language, country)).apply {
        // With an empty code, the locale's own default currency stays in place.
        if (currency.isNotEmpty()) this.currency = Currency.getInstance(currency)
    }.format(amount)

/** The time of day in [zone]. */
fun OffsetDateTime.formatTime(context: Context, zone: ZoneId): String =
    atZoneSameInstant(zone).format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(currentLocale(context)))
