/*
 * Saves the user's PCI account key in the account preferences; a null key is stored as an empty
 * string.
 */
package io.parking.core.data.auth

import javax.inject.Inject
import preferences.AccountPreferences

/** The user's PCI token: [accountKey] lets the tokenizer take the user's cards. */
data class PCIToken(val accountKey: String?)

class PCITokenRepository @Inject constructor(private val preferences: AccountPreferences) {
    fun save(token: PCIToken) = preferences.setAccountKey(token.accountKey ?: "")
}
