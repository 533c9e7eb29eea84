/*
 * Shows a list of icon-and-label options in a bottom sheet. The options travel in the fragment
 * arguments as a serializable list, so they are there again when the fragment is recreated. A tap
 * stores the option's label resource id in the activity's BottomSheetOptionsListViewModel and
 * dismisses the sheet, and the host observes that view model.
 */
package app.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.parking.core.R
import java.io.Serializable

/** A sheet of options; the label of the one tapped goes to the activity's [BottomSheetOptionsListViewModel]. */
class BottomSheetOptions : BottomSheetDialogFragment() {
    /**
     * Serializable so that a list of options can be stored in the arguments bundle.
     */
    class Option(@DrawableRes val icon: Int, @StringRes val label: Int) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        @Suppress("UNCHECKED_CAST")
        for (option in requireArguments().getSerializable(OPTIONS) as List<Option>) {
            val row = inflater.inflate(R.layout.bottom_sheet_option, list, false) as TextView
            row.setText(option.label)
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(option.icon, 0, 0, 0)
            row.setOnClickListener {
                // The label resource id is the only result, so two options sharing a label cannot
                // be told apart by the observer.
                ViewModelProvider(requireActivity()).get(BottomSheetOptionsListViewModel::class.java).choose(option.label)
                dismiss()
            }
            list.addView(row)
        }
        return list
    }

    companion object {
        private const val OPTIONS = "options"

        /**
         * Takes an ArrayList, a Serializable list type, as putSerializable requires.
         */
        fun newInstance(options: ArrayList<Option>) = BottomSheetOptions().apply { arguments = Bundle().apply { putSerializable(OPTIONS, options) } }
    }
}

/** The label (a string resource) of the option last chosen in a [BottomSheetOptions] of this activity. */
class BottomSheetOptionsListViewModel : ViewModel() {
    /**
     * Holds the last chosen label, and LiveData hands it to any new observer at once.
     */
    private val chosen = MutableLiveData<Int>()

    fun getOptions(): LiveData<Int> = chosen

    fun choose(@StringRes label: Int) {
        // Sets the value directly, so it must be called on the main thread.
        chosen.value = label
    }
}
