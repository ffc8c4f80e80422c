/*
 * Holds either a looping flag or a frame index, as parseFrame sets one.
 */
package unnamed;

final class FrameSetting {
  @Nullable Boolean looping;
  @Nullable Integer frameIndex;
}
