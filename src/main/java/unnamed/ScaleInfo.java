/*
 * Scale factor, duration and anchor center for a scaling change.
 */
package unnamed;

import android.graphics.PointF;

final class ScaleInfo {
  double scale;
  double duration;
  PointF center;
}
