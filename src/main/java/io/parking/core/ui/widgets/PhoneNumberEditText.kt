/*
 * An input for phone numbers tied to a region code, checked and parsed with libphonenumber. The
 * region starts as the device locale's country and changes through setIso, which also refreshes
 * the optional labels set by setFields. The number methods all read the current text against that
 * region, so call setIso before them.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** A phone number typed for a country ([setIso]); its labels show the country and its calling code. */
class PhoneNumberEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    /**
     * A two-letter region such as "US"; libphonenumber gives calling code 0 for a region it does
     * not know.
     */
    private var country = Locale.getDefault().country
    private var phoneNumberLabel: TextView? = null
    private var countryLabel: TextView? = null

    val iso get() = country

    fun setFields(phoneNumberLabel: TextView?, countryLabel: TextView) {
        this.phoneNumberLabel = phoneNumberLabel
        this.countryLabel = countryLabel
        // Re-applies the current region so the new labels are filled at once.
        setIso(country)
    }

    fun setIso(iso: String) {
        country = iso
        // The region's name in the device language, for example "US" becomes "United States".
        phoneNumberLabel?.text = Locale("", iso).displayCountry
        // For example, "US" gives "+1".
        countryLabel?.text = "+${phoneUtil.getCountryCodeForRegion(iso)}"
    }

    /** The hint, shown by the TextInputLayout around the field if there is one. */
    fun setCustomHint(hint: String?) {
        // Walks up through every ancestor, because TextInputLayout puts a frame between itself and
        // the field. The walk ends at the first TextInputLayout, or when a parent is null.
        val layout = generateSequence(parent) { it.parent }.firstOrNull { it is TextInputLayout } as TextInputLayout?
        if (layout != null) layout.hint = hint else setHint(hint)
    }

    /** Calls back with the number as typed, led by the country's calling code unless it has one ("" when empty). */
    fun withPhoneNumber(callback: (String) -> Unit) {
        val typed = text.toString().trim()
        // For example, with region "DE", typed "1701234567" becomes "+491701234567", while
        // "+44..." is passed unchanged.
        callback(if (typed.isEmpty() || typed.startsWith("+")) typed else "+${phoneUtil.getCountryCodeForRegion(country)}$typed")
    }

    /** What is written before a country calling code. */
    val prePreFix = "+"

    /** Gives [listener] the country's calling code ("1" for US). */
    fun setOnPhoneCodeResolved(listener: (String) -> Unit) = listener(phoneUtil.getCountryCodeForRegion(country).toString())

    /** Gives [listener] the number typed as a national number of the country, if it reads as one. */
    fun setOnPhoneNationalResolved(listener: (String) -> Unit) {
        // nationalNumber is a long, so the result carries no leading zeros or formatting; for
        // example, "+1 650 253 0000" gives "6502530000".
        val national = try {
            phoneUtil.parse(text.toString(), country).nationalNumber
        } catch (e: NumberParseException) {
            // An unparsable text leaves the listener uncalled.
            return
        }
        listener(national.toString())
    }

    /** A number is typed that is not a valid one for the country. */
    fun hasInvalidNumber(): Boolean {
        val typed = text.toString()
        // An empty or blank field is not reported as invalid, so optional inputs pass.
        if (typed.isBlank()) return false
        return try {
            !phoneUtil.isValidNumber(phoneUtil.parse(typed, country))
        } catch (e: NumberParseException) {
            // Text libphonenumber cannot parse counts as invalid.
            true
        }
    }
}
