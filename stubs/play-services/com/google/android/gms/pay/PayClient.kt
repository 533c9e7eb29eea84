// Stands in for Google Wallet's pay client (com.google.android.gms.pay.PayClient, play-services-pay, not served):
// the app only injects it.
package com.google.android.gms.pay

/**
 * No members, unlike Google's PayClient, which saves passes.
 */
class PayClient
