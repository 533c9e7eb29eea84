package countrypicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import base.PaymentBaseController
import com.bluelinelabs.conductor.Controller
import country.countryList

/** Picks a country for a phone number; the target controller hears of it, then the picker goes. */
class CountryPickerController(args: Bundle) : PaymentBaseController(args) {
    interface CountryPickerListener {
        fun onCountrySelected(countryIso: String?)
    }

    override val screenName = "country_picker"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) = countryList(container.context, args.getString(ISO)) {
        (targetController as? CountryPickerListener)?.onCountrySelected(it)
        close()
    }

    companion object {
        private const val ISO = "iso"

        fun newInstance(listener: Controller, iso: String?) = CountryPickerController(bundleOf(ISO to iso)).apply { targetController = listener }
    }
}
