/*
 * Holds rotation in radians alongside scale, mirroring and origin.
 */
package unnamed;

import android.graphics.PointF;

final class RotationInfo {
  @Nullable Float rotation;
  @Nullable Double scale;
  @Nullable Boolean mirrored;
  @Nullable PointF origin;

  // "multiply by 180/PI"
  public Double getRotationDegrees() {
    return rotation != null ? rotation * 180.0 / Math.PI : null;
  }

  /**
   * Stores degrees as radians, so 180 becomes about 3.1416; null clears the rotation.
   */
  public void setRotationDegrees(Double rotation) {
    if (rotation != null) {
      this.rotation = (float) (rotation * Math.PI / 180);
    }
    else {
      this.rotation = null;
    }
  }
}
