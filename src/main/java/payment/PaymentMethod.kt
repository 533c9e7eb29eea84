/*
 * Defines what every payment method has in common. Subclasses supply the type, the label, the
 * back-end id and any wallet offer, and the base class derives the metadata and the icon from
 * them. Parcelling writes the concrete class name and then the Gson JSON of the object. CREATOR
 * reads both back in that order, finds the class by reflection and lets Gson rebuild its fields.
 * Every subclass must therefore be loadable by its name and representable as JSON.
 */
package payment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.wallet.WalletPurchaseData

/** A way to pay: a card, a wallet, PayPal or Google Pay. Parcelled as its class name and its JSON. */
abstract class PaymentMethod : Parcelable {
    enum class Type { CARD, WALLET, PAYPAL, GOOGLEPAY }

    class Metadata(val cardId: Long?)

    abstract fun getType(): Type

    /** The id the back end knows the method by (card, wallet or PayPal account); null for Google Pay. */
    open val paymentMethodId: Long? get() = null

    /**
     * Only card methods put their id in the metadata; a wallet id or a PayPal id becomes null
     * here.
     */
    fun getMetadata() = Metadata(paymentMethodId.takeIf { getType() == Type.CARD })

    abstract fun getLabel(format: PaymentLabelFormat, context: Context): CharSequence?

    fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_payment_method)

    /** The wallet offer this method buys, if it is a wallet purchase. */
    open val paymentData: WalletPurchaseData? get() = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The class name must be written first, because createFromParcel reads it to decide which
        // subclass Gson builds from the JSON that follows.
        dest.writeString(javaClass.name)
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        /** Whether sessions show side by side in a carousel ([carouselMode] "carousel") rather than in a list. */
        fun isCarouselEnabled(carouselMode: String?) = carouselMode == "carousel"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentMethod> {
            override fun createFromParcel(source: Parcel): PaymentMethod {
                // The non-null assertion throws if the parcel has no class name at this position.
                val type = Class.forName(source.readString()!!)
                return Gson().fromJson(source.readString(), type) as PaymentMethod
            }

            override fun newArray(size: Int) = arrayOfNulls<PaymentMethod>(size)
        }
    }
}
