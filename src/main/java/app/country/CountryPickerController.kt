/*
 * Lists every region libphonenumber supports as a single-choice list. Regions are sorted by name
 * in the device language and labelled with their calling code, for example "Canada (+1)". The
 * region passed in is checked. A tap sends the tapped region code to the target controller and
 * closes the picker.
 */
package app.country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import base.PaymentBaseController
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.parking.core.R
import java.util.Locale

/** Picks the country of a phone number; the choice goes back to the [Listener] that opened the picker. */
class CountryPickerController(args: Bundle) : PaymentBaseController(args) {
    interface Listener {
        fun onCountrySelected(iso: String?)
    }

    override val screenName = "country_picker"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.view_country_picker, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        val phoneUtil = PhoneNumberUtil.getInstance()
        val isos = phoneUtil.supportedRegions.sortedBy { Locale("", it).displayCountry }
        val list = view.findViewById<ListView>(R.id.country_list)
        list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_single_choice,
            isos.map { "${Locale("", it).displayCountry} (+${phoneUtil.getCountryCodeForRegion(it)})" })
        list.setItemChecked(isos.indexOf(args.getString(ISO)), true)
        // If the target controller is not a Listener, the choice is dropped, but the picker still
        // closes.
        list.setOnItemClickListener { _, _, position, _ ->
            (targetController as? Listener)?.onCountrySelected(isos[position])
            router.popController(this)
        }
    }

    companion object {
        private const val ISO = "iso"

        /**
         * The iso given here only decides which row starts checked.
         */
        fun newInstance(iso: String) = CountryPickerController(bundleOf(ISO to iso))
    }
}
