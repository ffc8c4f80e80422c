/*
 * Visibility flag plus a blend speed set from an optional fade label.
 */
package unnamed;

final class VisibilityInfo {
  VisibilityInfo(boolean visible) {
    this.visible = visible;
  }

  boolean visible;
  double blend;
}
