/*
 * Builds its list in code from the bundle that newInstance packs: shortcut rows first, then one
 * row per duration, all in the accent colour chosen for commercial zones. A tap writes that row's
 * minutes to selectedDuration, the only thing observers read.
 */
package ratepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fees.RateFeeCalculator
import io.parking.core.data.rate.Rate
import util.ThemeColors

/** The durations of a rate (and its shortcuts) as a list to tap; [selectedDuration] is the one tapped. */
class RatePickerV3Fragment : Fragment() {
    private val duration = MutableLiveData<Long?>()
    val selectedDuration: LiveData<Long?> = duration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws unless arguments were set, as newInstance does.
        val args = requireArguments()
        val color = ThemeColors.accentColor(requireContext(), args.getBoolean(COMMERCIAL))
        // Shortcuts are skipped when SHOW_SHORTCUTS is false or the stored value is not an
        // ArrayList.
        val shortcuts = if (args.getBoolean(SHOW_SHORTCUTS)) args.getSerializable(SHORTCUTS) as? ArrayList<*> else null
        // Shortcuts without a duration are dropped. A shortcut row shows its label, else its name.
        // With a shortcut labelled Day of 1440 minutes and durations 30 and 60, the rows are Day,
        // then the formatted 30 and 60.
        val choices = shortcuts.orEmpty().map { it as Rate.Shortcut }.mapNotNull { s -> s.duration?.let { (s.label ?: s.name).orEmpty() to it.toLong() } } +
            args.getLongArray(DURATIONS)!!.map { RateFeeCalculator.duration(requireContext(), it) to it }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            choices.forEach { (label, minutes) ->
                addView(TextView(context).apply {
                    text = label
                    setTextColor(color)
                    setPadding(0, PADDING, 0, PADDING)
                    // Every tap sets the value again, so observers also hear a repeated choice.
                    setOnClickListener { duration.value = minutes }
                })
            }
        }
    }

    companion object {
        private const val DURATIONS = "DURATIONS"
        private const val SHORTCUTS = "SHORTCUTS"
        private const val COMMERCIAL = "COMMERCIAL"
        private const val SHOW_SHORTCUTS = "SHOW_SHORTCUTS"
        private const val PADDING = 24

        fun newInstance(durations: LongArray, shortcuts: ArrayList<Rate.Shortcut>?, isCommercial: Boolean, showShortcuts: Boolean = true) =
            RatePickerV3Fragment().apply {
                arguments = bundleOf(DURATIONS to durations, SHORTCUTS to shortcuts, COMMERCIAL to isCommercial, SHOW_SHORTCUTS to showShortcuts)
            }
    }
}
