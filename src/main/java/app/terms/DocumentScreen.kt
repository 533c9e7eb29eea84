/*
 * Names the three legal screens that the terms flow can show.
 */
package app.terms

enum class DocumentScreen {
    DEFAULT_DOCUMENTS_SCREEN,
    TERMS_AND_CONDITIONS_SCREEN,
    PRIVACY_POLICY_SCREEN,
}
