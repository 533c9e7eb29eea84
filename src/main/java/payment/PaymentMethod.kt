package payment

/** A way to pay (the payment methods issue adds its kinds). */
interface PaymentMethod {
    companion object {
        /** Whether sessions show side by side in a carousel ([carouselMode] "carousel") rather than in a list. */
        fun isCarouselEnabled(carouselMode: String?) = carouselMode == "carousel"
    }
}
