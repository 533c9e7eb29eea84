/*
 * Lists every region that libphonenumber supports as a single-choice list, sorted by country name
 * in the default locale, with each calling code shown. The ISO code passed to newInstance marks
 * the row that starts checked. A tap writes that region's code into the activity-scoped
 * CountryViewModel and pops this fragment off the back stack.
 */
package country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** The country picked in [CountrySelectionFragment], for the activity's screens. */
class CountryViewModel : ViewModel() {
    val country = MutableLiveData<String>()
}

/** Picks the country of a phone number, which goes to the activity's [CountryViewModel]; then the fragment goes. */
class CountrySelectionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = ListView(requireContext()).apply {
        val phoneUtil = PhoneNumberUtil.getInstance()
        // A Locale with an empty language still names the country, so "DE" sorts under its display
        // name, for example "Germany".
        val isos = phoneUtil.supportedRegions.sortedBy { Locale("", it).displayCountry }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
            isos.map { "${Locale("", it).displayCountry} (+${phoneUtil.getCountryCodeForRegion(it)})" })
        choiceMode = ListView.CHOICE_MODE_SINGLE
        // indexOf gives -1 when the ISO argument is null or is not a supported region.
        setItemChecked(isos.indexOf(arguments?.getString(ISO)), true)
        setOnItemClickListener { _, _, position, _ ->
            ViewModelProvider(requireActivity()).get(CountryViewModel::class.java).country.value = isos[position]
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val ISO = "iso"

        fun newInstance(iso: String?) = CountrySelectionFragment().apply { arguments = bundleOf(ISO to iso) }
    }
}
