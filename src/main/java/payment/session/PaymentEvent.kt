/*
 * Groups the payment list's event types. PaymentSelection pairs the kind of row tapped with its
 * payload.
 */
package payment.session

/** What happens in a payment list. */
class PaymentEvent {
    /** A tapped row: [payload] is a Card (CARD), a Wallet (WALLET), the PayPal account id (PAYPAL) or nothing (GOOGLEPAY). */
    class PaymentSelection(val type: SelectionType, val payload: Any?) {
        enum class SelectionType { CARD, WALLET, PAYPAL, GOOGLEPAY }
    }
}
