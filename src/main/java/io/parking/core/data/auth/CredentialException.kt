/*
 * Failures of sign-in code checking form one sealed family, so a when over them can cover every
 * case.
 */
package io.parking.core.data.auth

/** Why a sign-in code was not accepted. */
sealed class CredentialException : Exception()

class WrongCredentialException : CredentialException()

/** The code must have [desiredLength] digits. */
class InvalidInputException(val desiredLength: Int) : CredentialException()

class UnknownErrorException : CredentialException()
