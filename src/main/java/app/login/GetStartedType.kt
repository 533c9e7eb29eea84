package app.login

/** Which get-started screen sign-in opens with: the email, or the phone number. */
enum class GetStartedType { EMAIL, PHONE }
