package country

import android.content.Context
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
import flags.CountryFlags
import java.util.Locale

/** The countries a phone number can be of, by name, each with its flag and calling code; [selected] first. */
fun countryList(context: Context, selected: String?, onPick: (String) -> Unit): ListView {
    val util = PhoneNumberUtil.getInstance()
    val regions = util.supportedRegions.sortedBy { Locale("", it).displayCountry }.sortedBy { it != selected }
    return ListView(context).apply {
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, regions.map {
            "${CountryFlags.emoji(it)}  ${Locale("", it).displayCountry} +${util.getCountryCodeForRegion(it)}"
        })
        setOnItemClickListener { _, _, position, _ -> onPick(regions[position]) }
    }
}

/** The country picked in [CountrySelectionFragment], for the activity's screens. */
class CountryViewModel : ViewModel() {
    val country = MutableLiveData<String>()
}

/** Picks a country, which goes to the activity's [CountryViewModel]; then the fragment goes. */
class CountrySelectionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        countryList(requireContext(), arguments?.getString(ISO)) {
            ViewModelProvider(requireActivity()).get(CountryViewModel::class.java).country.value = it
            parentFragmentManager.popBackStack()
        }

    companion object {
        private const val ISO = "iso"

        fun newInstance(iso: String?) = CountrySelectionFragment().apply { arguments = bundleOf(ISO to iso) }
    }
}
