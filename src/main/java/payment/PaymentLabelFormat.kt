package payment

/** How long a payment method's label is: SHORT ("•••• 4242") or LONG ("VISA •••• 4242"). */
enum class PaymentLabelFormat { SHORT, LONG }
