/*
 * Four constants, one for each camera value that can be animated on its own.
 */
package camera

/** The camera property a map camera animator drives. */
enum class CameraProperty {
  CENTER,
  ZOOM,
  PITCH,
  PADDING,
}
