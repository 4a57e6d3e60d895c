/*
 * Adds no members to DialogView, so implementers get only its dialog and toast methods.
 */
package app.ui.contract

interface ViewMarker : DialogView {
}
