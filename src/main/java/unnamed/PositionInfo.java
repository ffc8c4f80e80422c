/*
 * Optional offsets, duration and enabled flag parsed from V2, X or Y values.
 */
package unnamed;

final class PositionInfo {
  @Nullable Float offsetX;
  @Nullable Float offsetY;
  @Nullable Double duration;
  @Nullable Boolean enabled;
}
